/*
 * Turns an SMS-code response into feedback for a BindPhonePresenterImpl through its
 * package-visible view field, in the same way as the anonymous observer in
 * requestVerificationCode.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

import okhttp3.ResponseBody;

/**
 * Handles SMS-code responses for BindPhonePresenterImpl, showing the countdown or a message on its
 * view.
 */
class SmsCodeObserver extends WyObserver {

    final BindPhonePresenterImpl presenter;

    SmsCodeObserver(BindPhonePresenterImpl presenter, String tag) {
        super(tag);
        this.presenter = presenter;
    }

    public void onComplete() {
        super.onComplete();
    }

    public void onError(Throwable e) {
        // Transport errors reach only the base class, so no message is shown.
        super.onError(e);
    }

    /**
     * The base type is raw, so the body arrives as an Object and is cast.
     */
    public void onNext(Object responseBody) {
        handleResponse((ResponseBody) responseBody);
    }

    public void onSubscribe(Disposable d) {
    }

    public void handleResponse(ResponseBody body) {
        // The base class receives the body before getBody parses it into a ResultSmsCodeBody.
        super.onNext(body);
        try {
            ResultSmsCodeBody resultBody = (ResultSmsCodeBody) getBody(ResultSmsCodeBody.class);
            if (resultBody != null) {
                // Only "ok" starts the countdown and then shows the sent message. A null status
                // throws and is caught below as a send error.
                if (resultBody.getStatus().equals("ok")) {//获取验证码成功
                    presenter.view.showCountDown();
                    presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_sent", "string")));
                } else {
                    LogUtils.log(resultBody.getErrmsg());
                    // Any other status shows the server's errmsg, leaving the button enabled for
                    // another try.
                    presenter.view.showMsg(resultBody.getErrmsg());
                    return;
                }
            } else {
                presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_send_error", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_send_error", "string")));
        }
    }
}
