/*
 * Turns a bind response into feedback for a BindPhonePresenterImpl, reaching its view through the
 * presenter's package-visible field.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultBindPhone.ResultBindPhoneBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

import okhttp3.ResponseBody;

/**
 * Handles bind responses for BindPhonePresenterImpl, ending in onBindSuccess or a message on its
 * view.
 */
class BindPhoneObserver extends WyObserver {

    final BindPhonePresenterImpl presenter;

    BindPhoneObserver(BindPhonePresenterImpl presenter, String tag) {
        super(tag);
        this.presenter = presenter;
    }

    public void onComplete() {
        super.onComplete();
    }

    public void onError(Throwable e) {
        super.onError(e);
        // A transport failure shows the generic bind-failed message after the base class has
        // handled the error.
        presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_bind_phone_faild", "string")));
    }

    /**
     * The base observer is used without a type argument, so onNext takes an Object and the body is
     * cast here.
     */
    public void onNext(Object responseBody) {
        handleResponse((ResponseBody) responseBody);
    }

    public void onSubscribe(Disposable d) {
    }

    public void handleResponse(ResponseBody body) {
        // The base class receives the body first; getBody is then asked for the parsed
        // ResultBindPhoneBody.
        super.onNext(body);
        try {
            ResultBindPhoneBody resultBody = (ResultBindPhoneBody) getBody(ResultBindPhoneBody.class);
            if (resultBody != null) {
                // A null status throws here and lands in the catch, which shows the
                // verification-code error. "ok" shows the success text before onBindSuccess, which
                // may replace the page.
                if (resultBody.getStatus().equals("ok")) {
                    presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_bind_phone_succcess", "string")));
                    presenter.view.onBindSuccess();
                } else {
                    // Any other status logs and shows the server's own errmsg.
                    LogUtils.log(resultBody.getErrmsg());
                    presenter.view.showMsg(resultBody.getErrmsg());
                }
            } else {
                presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_bind_phone_faild", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_error", "string")));
        }
    }

}
