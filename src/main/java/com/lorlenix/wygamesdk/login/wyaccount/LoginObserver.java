/*
 * Handles a login response on behalf of an AccountLoginPresenter, using the account and password
 * it was built with. For an "ok" status with a user, it builds an AccountInfo and calls the
 * presenter's handleLoginResult, then saveAccountAndLogin. Every other outcome shows a message on
 * the presenter's view and hides loading. The logic matches the presenter's inline login observer.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

import okhttp3.ResponseBody;

/**
 * 登录订阅者
 */
class LoginObserver extends WyObserver<ResponseBody> {
    final AccountLoginPresenter presenter;
    final String account;
    /**
     * Used unchanged in the AccountInfo and in the saved login, so it should be in the same form
     * the presenter stores.
     */
    final String password;

    LoginObserver(AccountLoginPresenter presenter, String loginType,
                  String account, String password) {
        // The login type is handed to the WyObserver constructor.
        super(loginType);
        this.presenter = presenter;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onError(Throwable e) {
        // Transport errors show the network-failure message and stop loading.
        super.onError(e);
        this.presenter.view.showMsg(ResourceUtils.getString(
                ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
        this.presenter.view.hideLoading();
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        // All the work is done in handleLoginResponse. Because it calls super.onNext itself,
        // calling it directly also runs the base handling.
        this.handleLoginResponse(responseBody);
    }

    /**
     * 处理登录响应
     */
    public void handleLoginResponse(ResponseBody responseBody) {
        super.onNext(responseBody);
        try {
            ResultLoginBody loginResult = this.getBody(ResultLoginBody.class);
            if (loginResult != null) {
                // A null status throws on equals. The catch below handles it and shows the
                // network-failure message.
                if (loginResult.getStatus().equals("ok")) {
                    if (loginResult.getUser() != null) {
                        AccountInfo accountInfo = new AccountInfo(
                                loginResult.getUser().getId(),
                                this.account,
                                this.password,
                                loginResult.getUser().getToken(),
                                ResourceUtils.getString(
                                        ResourceUtils.getId("wy_login_type_wk_account", "string")),
                                "",
                                System.currentTimeMillis()
                        );
                        // Order matters: prompts and any auto-login callback run before
                        // saveAccountAndLogin sets the token in AppConfig.
                        this.presenter.handleLoginResult(accountInfo, loginResult);
                        this.presenter.saveAccountAndLogin(
                                loginResult.getUser().getId(), this.account,
                                this.password, loginResult.getUser().getToken(), "");
                    } else {
                        this.presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId(
                                "wy_login_fail_please_check_network", "string")));
                        this.presenter.view.hideLoading();
                    }
                } else {
                    // On a non-ok status, the server's error text is logged and shown unchanged.
                    LogUtils.log(loginResult.getErrmsg());
                    this.presenter.view.showMsg(loginResult.getErrmsg());
                    this.presenter.view.hideLoading();
                }
            } else {
                this.presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId(
                        "wy_login_fail_please_check_network", "string")));
                this.presenter.view.hideLoading();
            }
        } catch (Exception e) {
            // Any exception, including a body that fails to parse, ends in the same
            // network-failure message.
            e.printStackTrace();
            this.presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId(
                    "wy_login_fail_please_check_network", "string")));
            this.presenter.view.hideLoading();
        }
    }
}
