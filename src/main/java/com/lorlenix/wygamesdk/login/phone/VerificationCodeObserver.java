/*
 * Handles an SMS-code response the same way as the anonymous observer in
 * PhoneLoginPresenterImpl.sendVerificationCode, except that server errors go to LogUtils.debug. It
 * holds the presenter and reaches the view through the static getView. onNext casts the raw object
 * to ResponseBody and hands it to handleResponse.
 */
package com.lorlenix.wygamesdk.login.phone;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

import okhttp3.ResponseBody;

/**
 * Variant SMS observer that sends its messages through the view returned by
 * PhoneLoginPresenterImpl.getView.
 */
class VerificationCodeObserver extends WyObserver {
    /**
     * Held only to reach its view through PhoneLoginPresenterImpl.getView.
     */
    final PhoneLoginPresenterImpl presenter;

    VerificationCodeObserver(PhoneLoginPresenterImpl presenter, String tag) {
        super(tag);
        this.presenter = presenter;
    }

    public void onSubscribe(Disposable disposable) {
    }

    /**
     * Calls super.onNext itself, so a direct call to this method still passes the body to
     * WyObserver before getBody runs.
     */
    public void handleResponse(ResponseBody responseBody) {
        super.onNext(responseBody);
        try {
            ResultSmsCodeBody json = (ResultSmsCodeBody) getBody(ResultSmsCodeBody.class);
            if (json != null) {
                if (json.getStatus().equals("ok")) {
                    PhoneLoginPresenterImpl.getView(this.presenter).startCountDown();
                    PhoneLoginPresenterImpl.getView(this.presenter).showMsg(ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_sent", "string")));
                } else {
                    // On a server error the message is shown twice, through LogUtils and
                    // through the view.
                    LogUtils.debug(json.getErrmsg());
                    PhoneLoginPresenterImpl.getView(this.presenter).showMsg(json.getErrmsg());
                }
            } else {
                PhoneLoginPresenterImpl.getView(this.presenter).showMsg(ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_send_error", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            PhoneLoginPresenterImpl.getView(this.presenter).showMsg(ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_send_error", "string")));
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
    }

    @Override
    public void onNext(Object obj) {
        // The cast runs before handleResponse's try block, so a value that is not a ResponseBody
        // throws here instead of showing the send error.
        handleResponse((ResponseBody) obj);
    }
}
