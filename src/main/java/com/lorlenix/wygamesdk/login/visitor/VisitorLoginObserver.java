/*
 * Turns the server's reply to a visitor login into account state and login-view updates. onNext
 * casts each value to a ResponseBody for handleLoginResponse, which parses a ResultLoginBody. An
 * ok reply with a user is handled in two steps. When the created flag is "1", the new account is
 * first reported to the fusion registry and to any registered WyGame listener. A fresh AccountInfo
 * labelled as a visitor login is then built and passed to the presenter's handleLoginResult. Every
 * failure path, onError included, shows an error on the login view and then hides its loading
 * indicator.
 */
package com.lorlenix.wygamesdk.login.visitor;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenter;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import okhttp3.ResponseBody;

public class VisitorLoginObserver extends WyObserver
{
    final FirstLoginPresenter presenter;

    public VisitorLoginObserver(FirstLoginPresenter presenter, String reqName)
    {
        super(reqName);

        this.presenter = presenter;
    }

    public void handleLoginResponse(ResponseBody value)
    {
        // The raw body goes to the base observer's onNext before getBody parses it below.
        super.onNext(value);

        try
        {
            ResultLoginBody resultLoginBody = (ResultLoginBody) getBody(ResultLoginBody.class);
            if (resultLoginBody != null)
            {
                // A null status, or a null created flag further down, throws inside the try and
                // falls through to the generic failure branch.
                if (resultLoginBody.getStatus().equals("ok"))
                {
                    if (resultLoginBody.getUser() != null)
                    {
                        // 区分首次注册还是登录
                        if (resultLoginBody.getUser().getCreated().equals("1"))
                        {
                            // 保存至融合系统
                            FusionUtil.getInstance().fusionRegister("visitor", resultLoginBody.getUser().getId());
                            // The register callback fires only for new accounts, and before
                            // handleLoginResult, so a game listener hears of the registration
                            // ahead of the login.
                            if (WyGame.sRegisterAccountListener != null)
                            {
                                LoginInfo info = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                WyGame.sRegisterAccountListener.onRegister(info);
                            }
                        }

                        // Unlike the relogin path, a new AccountInfo is built from the reply. The
                        // login-type label comes from a localized string, the sixth argument is
                        // left empty and the last is the current time in milliseconds.
                        AccountInfo accountInfo = new AccountInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), resultLoginBody.getUser().getPassword(), resultLoginBody.getUser().getToken(), ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_visitor", "string")), "", System.currentTimeMillis());
                        presenter.handleLoginResult(accountInfo, resultLoginBody);
                    }
                    else
                    {
                        FirstLoginPresenter.getLoginView(presenter).showError(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                        FirstLoginPresenter.getLoginView(presenter).hideLoading();
                    }
                }
                else
                {
                    // Any status other than ok, relogin included, is shown as a plain error with
                    // the server message; no relogin dialog is offered here.
                    FirstLoginPresenter.getLoginView(presenter).showError(resultLoginBody.getErrmsg());
                    ToastUtils.showToast(resultLoginBody.getErrmsg());
                    // Every failure branch ends with hideLoading; the success path does not call
                    // it here.
                    FirstLoginPresenter.getLoginView(presenter).hideLoading();
                }
            } else {
                FirstLoginPresenter.getLoginView(presenter).showError(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                FirstLoginPresenter.getLoginView(presenter).hideLoading();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Parse and cast errors get the generic failure text, like a null body.
            FirstLoginPresenter.getLoginView(presenter).showError(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
            FirstLoginPresenter.getLoginView(presenter).hideLoading();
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
    public void onError(Throwable e)
    {
        super.onError(e);

        // Transport errors use the same generic text and also hide the loading indicator.
        FirstLoginPresenter.getLoginView(presenter).showError(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
        FirstLoginPresenter.getLoginView(presenter).hideLoading();
    }

    @Override
    public void onComplete()
    {
        super.onComplete();
    }
}
