/*
 * Handles the login response for the account-switch presenter as a standalone observer that holds
 * the presenter and the account being logged in. A non-ok status, or a missing body or user, ends
 * with a message and hidden loading. A good response fills in uid and token and hands off to the
 * presenter's handleLoginBody. Parsing errors become a failed login result.
 */
package com.lorlenix.wygamesdk.login.second.select;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

import okhttp3.ResponseBody;

class LoginResponseObserver extends WyObserver<ResponseBody> {
    final AccountSwitchPresenter presenter;
    final AccountInfo info;

    LoginResponseObserver(AccountSwitchPresenter presenter, String loginType, AccountInfo info) {
        // The login type goes to WyObserver's constructor as its string argument.
        super(loginType);
        this.presenter = presenter;
        this.info = info;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(ResponseBody response) {
        // getBody takes no response argument, so it relies on what super.onNext(response) kept,
        // and this call has to come first.
        super.onNext(response);

        try {
            //此处处理结果
            ResultLoginBody body = getBody(ResultLoginBody.class);
            if (null != body) {
                if (!body.getStatus().equals("ok")) {
                    //请求不成功的话
                    presenter.view.showMsg(body.getErrmsg());
                    presenter.view.dismissLoading();
                    LogUtils.log(body.getErrmsg());
                } else {
                    if (null != body.getUser()) {
                        //请求成功
                        info.setUid(body.getUser().getId());

                        info.setToken(body.getUser().getToken());
                        // The phone is set to empty before handleLoginBody saves the account.
                        info.setPhone("");
                        presenter.handleLoginBody(info,body);
                    } else {
                        presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network","string")));
                        presenter.view.dismissLoading();
                    }
                }
            } else {
                presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network","string")));
                presenter.view.dismissLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure result carries a null account, so the view cannot rely on one when
            // isSuccess is false.
            presenter.view.onLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network","string")));
        presenter.view.dismissLoading();
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }
}
