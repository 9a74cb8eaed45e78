/*
 * Turns the server's reply to a one-click login request into an outcome on the owning
 * OneClickUtils. onNext casts each item and hands it to handleResponse, which parses it with
 * getBody. A usable user goes to handleLoginSuccess, and every other path ends in
 * finishLogin(false, …). An account the server marks as newly created is also reported to
 * FusionUtil and to any WyGame register listener before the success handling runs. Transport
 * errors arrive at onError and get the same failure toast and result as an unreadable body.
 */
package com.lorlenix.wygamesdk.login.fast;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import okhttp3.ResponseBody;

class LoginObserver extends WyObserver {
    final OneClickUtils owner;

    LoginObserver(OneClickUtils owner, String tag) {
        super(tag);
        this.owner = owner;
    }

    /**
     * Left empty: the Disposable is not kept, so this observer holds no handle to the request.
     */
    public void onSubscribe(Disposable d) {
    }

    public void handleResponse(ResponseBody responseBody) {
        // Lets WyObserver see the raw body before getBody parses it into a ResultLoginBody.
        super.onNext(responseBody);
        try {
            ResultLoginBody resultLoginBody = (ResultLoginBody) getBody(ResultLoginBody.class);

            if (resultLoginBody != null) {
                // If the status differs from the compared value, login fails with the server's
                // errmsg. This path shows no toast and builds no AccountInfo.
                if (!resultLoginBody.getStatus().equals("")) {
                    LogUtils.log(resultLoginBody.getErrmsg());
                    owner.finishLogin(false, null, resultLoginBody.getErrmsg());
                    return;
                }

                if (resultLoginBody.getUser() == null) {
                    owner.finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                } else {
                    // A new account is reported to FusionUtil and to the register listener before
                    // handleLoginSuccess applies the login actions.
                    if (resultLoginBody.getUser().getCreated().equals("1")) {//注册
                        FusionUtil.getInstance().fusionRegister("oneclick", resultLoginBody.getUser().getId());
                        if (WyGame.sRegisterAccountListener != null) {
                            LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                            WyGame.sRegisterAccountListener.onRegister(loginInfo);
                        }
                    }

                    final AccountInfo accountInfo = new AccountInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), resultLoginBody.getUser().getPassword(), resultLoginBody.getUser().getToken(), ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_fast", "string")), "", System.currentTimeMillis());
                    owner.handleLoginSuccess(accountInfo, resultLoginBody);

                }
            } else {
                owner.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                owner.finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
            }
        } catch (Exception e) {
            // Any exception here ends as the generic failure with a toast, including a null
            // status, user field or created value reaching equals.
            e.printStackTrace();
            owner.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
            owner.finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        owner.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
        owner.finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
    }

    @Override
    public void onNext(Object o) {
        // Each item is cast to ResponseBody, so an item of any other type throws
        // ClassCastException before handleResponse runs.
        handleResponse((ResponseBody) o);
    }
}
