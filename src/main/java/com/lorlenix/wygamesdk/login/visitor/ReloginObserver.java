/*
 * Turns the server's reply to a repeat login for an account already held in an AccountInfo into
 * presenter and login-view calls. onNext casts each emitted value to a ResponseBody and hands it
 * to handleLoginResponse, which parses a ResultLoginBody and branches on its status. On success
 * the shared AccountInfo is updated in place and passed to the presenter to save. A "relogin"
 * status reopens the relogin dialog with that same object. An ok reply without a user only shows
 * an error, and the remaining outcomes, including onError, report a failed login result.
 */
package com.lorlenix.wygamesdk.login.visitor;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenter;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import okhttp3.ResponseBody;

public class ReloginObserver extends WyObserver
{
    final FirstLoginPresenter presenter;
    /**
     * Changed on success: uid and token are overwritten and phone cleared, and since this is the
     * caller's reference, the caller sees those changes.
     */
    final AccountInfo accountInfo;

    public ReloginObserver(FirstLoginPresenter presenter, String reqName, AccountInfo accountInfo)
    {
        super(reqName);

        this.presenter = presenter;
        this.accountInfo = accountInfo;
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
                // A null status makes equals throw, which lands in the catch block and reports the
                // generic failure text.
                if (resultLoginBody.getStatus().equals("ok"))
                {
                    if (resultLoginBody.getUser() != null)
                    {
                        accountInfo.setUid(resultLoginBody.getUser().getId());
                        accountInfo.setToken(resultLoginBody.getUser().getToken());
                        // Phone is blanked rather than kept from the stored account before the
                        // result is saved.
                        accountInfo.setPhone("");

                        presenter.saveLoginResult(accountInfo, resultLoginBody);
                    }
                    else
                    {
                        FirstLoginPresenter.getLoginView(presenter).showError(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                    }
                }
                else if (resultLoginBody.getStatus().equals("relogin"))
                {
                    // A relogin status shows the server message twice, inline and as a toast, then
                    // opens the relogin dialog for the same AccountInfo.
                    FirstLoginPresenter.getLoginView(presenter).showError(resultLoginBody.getErrmsg());
                    ToastUtils.showToast(resultLoginBody.getErrmsg());
                    FirstLoginPresenter.getLoginView(presenter).showReloginDialog(accountInfo);
                }
                else
                {
                    // Any other status is reported as a failed login carrying the server's own
                    // message.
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
            // Parse errors and cast failures end in the same failure result as an empty reply.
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

        // Transport errors get the same generic failure text as an unparsable reply.
        FirstLoginPresenter.getLoginView(presenter).onLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
    }

    @Override
    public void onComplete()
    {
        super.onComplete();
    }
}
