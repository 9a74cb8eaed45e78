/*
 * Turns the server's reply to a Weixin login into account state and login-view updates, following
 * the same parse-and-branch path as the visitor observer. onNext casts each value to a
 * ResponseBody for handleLoginResponse, which parses a ResultLoginBody. For a newly created
 * account it registers the id with the fusion registry under "weixin" and notifies any registered
 * WyGame listener. It then builds an AccountInfo labelled with the Weixin login type and hands it
 * to the presenter's notifyLoginSuccess. Failures are reported through onLoginResult(false, null,
 * message) rather than by hiding a loading indicator.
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

public class WeixinLoginObserver extends WyObserver
{
    final FirstLoginPresenter presenter;

    public WeixinLoginObserver(FirstLoginPresenter presenter, String reqName)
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
                // A null status or created flag throws inside the try, so the catch reports the
                // generic failure.
                if (resultLoginBody.getStatus().equals("ok"))
                {
                    if (resultLoginBody.getUser() != null)
                    {
                        // 区分首次注册还是登录
                        if (resultLoginBody.getUser().getCreated().equals("1"))
                        {
                            // 保存至融合系统
                            FusionUtil.getInstance().fusionRegister("weixin", resultLoginBody.getUser().getId());
                            // The listener is optional; the fusion registration above runs for new
                            // accounts whether or not a game listener is set.
                            if (WyGame.sRegisterAccountListener != null)
                            {
                                LoginInfo info = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                WyGame.sRegisterAccountListener.onRegister(info);
                            }
                        }

                        // Fields come straight from the reply user; the login-type label is the
                        // localized Weixin string and the last argument is the current time in
                        // milliseconds.
                        AccountInfo accountInfo = new AccountInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), resultLoginBody.getUser().getPassword(), resultLoginBody.getUser().getToken(), ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_wx", "string")), "", System.currentTimeMillis());
                        presenter.notifyLoginSuccess(accountInfo, resultLoginBody);
                    }
                    else
                    {
                        // An ok status without a user object still counts as a failed login, using
                        // the generic text.
                        FirstLoginPresenter.getLoginView(presenter).onLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                    }
                }
                else
                {
                    // Non-ok statuses, relogin included, toast the server message and report that
                    // same message as the failure reason.
                    ToastUtils.showToast(resultLoginBody.getErrmsg());
                    FirstLoginPresenter.getLoginView(presenter).onLoginResult(false, null, resultLoginBody.getErrmsg());
                }
            } else {
                FirstLoginPresenter.getLoginView(presenter).onLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Parse and cast errors end like a null body, with the generic failure text.
            FirstLoginPresenter.getLoginView(presenter).onLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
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

        // Transport errors report the same generic failure as an unparsable reply.
        FirstLoginPresenter.getLoginView(presenter).onLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
    }

    @Override
    public void onComplete()
    {
        super.onComplete();
    }
}
