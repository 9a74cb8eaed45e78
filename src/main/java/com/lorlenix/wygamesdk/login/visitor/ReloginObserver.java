package com.lorlenix.wygamesdk.login.visitor;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.AppContext;
import com.lorlenix.wygamesdk.utils.MessageUtils;

import okhttp3.ResponseBody;

/**
 * Refreshes an existing account: on "ok" the same AccountInfo object is updated in place and
 * saved, on "relogin" the user is asked to log in again, and any other status fails the login.
 */
class ReloginObserver extends WyObserver
{
    final LoginPresenter loginView;
    final AccountInfo accountInfo;

    ReloginObserver(LoginPresenter loginView, String reqName, AccountInfo accountInfo)
    {
        super(reqName);

        this.loginView = loginView;
        this.accountInfo = accountInfo;
    }

    public void handleLoginResponse(ResponseBody value)
    {
        // This call has to come first so that getBody has a response to read.
        super.onNext(value);

        try
        {
            ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
            if (resultLoginBody != null)
            {
                if (resultLoginBody.getStatus().equals("ok"))
                {
                    if (resultLoginBody.getUser() != null)
                    {
                        // The caller's AccountInfo is changed directly, so any other holder of
                        // that object sees the new uid and token.
                        accountInfo.setUid(resultLoginBody.getUser().getId());
                        accountInfo.setToken(resultLoginBody.getUser().getToken());
                        accountInfo.setPhone("");

                        // Unlike the other failure paths, a reply with no user only shows an error
                        // and does not call onLoginResult.
                        loginView.saveLoginResult(accountInfo, resultLoginBody);
                    }
                    else
                    {
                        LoginPresenter.getLoginView(loginView).showError(AppContext.getString(AppContext.getResId("wy_login_fail", "string")));
                    }
                }
                else if (resultLoginBody.getStatus().equals("relogin"))
                {
                    LoginPresenter.getLoginView(loginView).showError(resultLoginBody.getErrmsg());
                    MessageUtils.showToast(resultLoginBody.getErrmsg());
                    LoginPresenter.getLoginView(loginView).showReloginDialog(accountInfo);
                }
                else
                {
                    MessageUtils.showToast(resultLoginBody.getErrmsg());
                    LoginPresenter.getLoginView(loginView).onLoginResult(false, null, resultLoginBody.getErrmsg());
                }
            } else {
                LoginPresenter.getLoginView(loginView).onLoginResult(false, null, AppContext.getString(AppContext.getResId("wy_login_fail", "string")));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LoginPresenter.getLoginView(loginView).onLoginResult(false, null, AppContext.getString(AppContext.getResId("wy_login_fail", "string")));
        }
    }

    public void onSubscribe(Disposable disposable)
    {

    }

    @Override
    public void onNext(Object value)
    {
        handleLoginResponse((ResponseBody) value);
    }

    @Override
    public void onError(Throwable throwM)
    {
        super.onError(throwM);

        LoginPresenter.getLoginView(loginView).onLoginResult(false, null, AppContext.getString(AppContext.getResId("wy_login_fail", "string")));
    }

    @Override
    public void onComplete()
    {
        super.onComplete();
    }
}
