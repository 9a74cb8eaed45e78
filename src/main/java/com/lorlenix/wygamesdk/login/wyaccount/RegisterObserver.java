/*
 * Handles a registration response for an AccountLoginPresenter, then continues as a login. A
 * non-ok status shows the server's error. An "ok" status with a user first reports a newly created
 * account to FusionUtil and to the game's register listener. It then builds an AccountInfo and
 * calls handleLoginResult, then saveAccountAndLogin, in that order. A missing body, a missing user
 * or any exception shows the register-exception message. Transport errors show the
 * register-failure message instead.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

import okhttp3.ResponseBody;

/**
 * 注册订阅者
 */
class RegisterObserver extends WyObserver<ResponseBody> {
    final AccountLoginPresenter presenter;
    final String account;
    final String password;

    /**
     * The register type is handed to the WyObserver constructor.
     */
    RegisterObserver(AccountLoginPresenter presenter, String registerType,
                     String account, String password) {
        super(registerType);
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
        // Transport errors use wy_register_fail. A bad or unparseable response below uses
        // wy_register_exception instead.
        super.onError(e);
        this.presenter.view.showMsg(ResourceUtils.getString(
                ResourceUtils.getId("wy_register_fail", "string")));
        this.presenter.view.hideLoading();
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        // All the work is done in handleRegisterResponse, which calls super.onNext itself before
        // reading the body.
        this.handleRegisterResponse(responseBody);
    }

    /**
     * 处理注册响应
     */
    public void handleRegisterResponse(ResponseBody responseBody) {
        super.onNext(responseBody);
        try {
            ResultLoginBody registerResult = this.getBody(ResultLoginBody.class);
            if (registerResult != null) {
                // A non-ok status is checked first here, while the login flow checks for ok first.
                // The outcome is the same. The server's error is shown, loading stops, and the
                // error is logged.
                if (!registerResult.getStatus().equals("ok")) {
                    this.presenter.view.showMsg(registerResult.getErrmsg());
                    this.presenter.view.hideLoading();
                    LogUtils.log(registerResult.getErrmsg());
                } else if (registerResult.getUser() != null) {
                    // Only a "created" value of "1", meaning a new account, triggers the
                    // registration reports. An existing account goes straight to the login
                    // handling.
                    if (registerResult.getUser().getCreated().equals("1")) {
                        // Reports the new uid to the fusion layer under the fixed channel name
                        // "WyAccount".
                        FusionUtil.getInstance().fusionRegister(
                                "WyAccount", registerResult.getUser().getId());
                        // The register listener is optional. When it is null, only the fusion
                        // report is made.
                        if (WyGame.sRegisterAccountListener != null) {
                            LoginInfo loginInfo = new LoginInfo(
                                    registerResult.getUser().getId(),
                                    registerResult.getUser().getToken());
                            WyGame.sRegisterAccountListener.onRegister(loginInfo);
                        }
                    }
                    // From here on, registration follows the login path with the same AccountInfo
                    // fields.
                    AccountInfo accountInfo = new AccountInfo(
                            registerResult.getUser().getId(),
                            this.account,
                            this.password,
                            registerResult.getUser().getToken(),
                            ResourceUtils.getString(
                                    ResourceUtils.getId("wy_login_type_wk_account", "string")),
                            "",
                            System.currentTimeMillis()
                    );
                    // As with login, prompts and any auto-login callback run before the token is
                    // saved to AppConfig.
                    this.presenter.handleLoginResult(accountInfo, registerResult);
                    this.presenter.saveAccountAndLogin(
                            registerResult.getUser().getId(), this.account,
                            this.password, registerResult.getUser().getToken(), "");
                } else {
                    // An "ok" status without a user counts as a register exception, not as a
                    // server error.
                    this.presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId(
                            "wy_register_exception", "string")));
                    this.presenter.view.hideLoading();
                }
            } else {
                this.presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId(
                        "wy_register_exception", "string")));
                this.presenter.view.hideLoading();
            }
        } catch (Exception e) {
            // Any exception, including a null status or created value, shows the
            // register-exception message and stops loading.
            e.printStackTrace();
            this.presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId(
                    "wy_register_exception", "string")));
            this.presenter.view.hideLoading();
        }
    }
}
