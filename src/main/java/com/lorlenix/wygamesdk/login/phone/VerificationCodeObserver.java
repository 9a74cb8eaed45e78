package com.lorlenix.wygamesdk.login.phone;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.AppContext;
import com.lorlenix.wygamesdk.utils.MessageUtils;

import okhttp3.ResponseBody;

/**
 * Variant SMS observer that sends its messages through the view returned by
 * PhoneLoginModelImpl.getView.
 */
class VerificationCodeObserver extends WyObserver {
    final PhoneLoginModelImpl model;

    VerificationCodeObserver(PhoneLoginModelImpl model, String s) {
        super(s);
        this.model = model;
    }

    public void onSubscribe(Disposable disposable) {
    }

    public void handleResponse(ResponseBody responseBody) {
        // Lets the base observer take the body, so getBody can parse it.
        super.onNext(responseBody);
        try {
            ResultSmsCodeBody json = getBody(ResultSmsCodeBody.class);
            if (json != null) {
                if (json.getStatus().equals("ok")) {
                    PhoneLoginModelImpl.getView(this.model).startCountDown();
                    PhoneLoginModelImpl.getView(this.model).showMessage(AppContext.getString(AppContext.getResourceId("wy_verification_code_sent", "string")));
                } else {
                    // On a server error the message is shown twice, through MessageUtils and
                    // through the view.
                    MessageUtils.showMessage(json.getErrmsg());
                    PhoneLoginModelImpl.getView(this.model).showMessage(json.getErrmsg());
                }
            } else {
                PhoneLoginModelImpl.getView(this.model).showMessage(AppContext.getString(AppContext.getResourceId("wy_verification_code_send_error", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            PhoneLoginModelImpl.getView(this.model).showMessage(AppContext.getString(AppContext.getResourceId("wy_verification_code_send_error", "string")));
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

    /**
     * Raw-type observer, so the value is cast. Anything that isn't a ResponseBody throws
     * ClassCastException here, outside the try.
     */
    @Override
    public void onNext(Object obj) {
        handleResponse((ResponseBody) obj);
    }
}
