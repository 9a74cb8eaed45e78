/*
 * Validates input read from a BindPhoneView, forwards it to a BindPhoneModel and turns each server
 * reply into view calls. The constructor wires itself into the view, so the instance must exist
 * before the user taps anything. The view field is package-visible for the observer classes in
 * this package. SMS replies lead to showCountDown and bind replies to onBindSuccess. Every failure
 * path ends in showMsg except a transport error on the SMS request.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultBindPhone.ResultBindPhoneBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import okhttp3.ResponseBody;

public class BindPhonePresenterImpl implements BindPhonePresenter {

    BindPhoneView view;
    private BindPhoneModel model;

    public BindPhonePresenterImpl(BindPhoneView view, BindPhoneModel model) {
        this.view = view;
        this.model = model;
        // Registering here means the caller only has to construct this object; the view keeps the
        // reference.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {

    }


    @Override
    public void requestVerificationCode() {
        final String phoneNum = view.getPhoneNumber();
        // An invalid number stops before any request is sent, so no countdown starts.
        if (!ResourceUtils.isPhoneNumber(phoneNum)) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        model.requestVerificationCode(phoneNum, new WyObserver<ResponseBody>(
                "") {
            @Override
            public void onNext(ResponseBody body) {
                super.onNext(body);
                try {
                    ResultSmsCodeBody resultBody = getBody(ResultSmsCodeBody.class);
                    if (resultBody != null) {
                        // Only "ok" starts the countdown, and the sent message follows it. A null
                        // status throws and is caught below as a send error.
                        if (resultBody.getStatus().equals("ok")) {//获取验证码成功
                            view.showCountDown();
                            view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_sent", "string")));
                        } else {
                            LogUtils.log(resultBody.getErrmsg());
                            // A rejected request shows the server's errmsg, and the get-code
                            // button stays enabled for another try.
                            view.showMsg(resultBody.getErrmsg());
                            return;
                        }
                    } else {
                        // A null parsed body shows the generic send-error text.
                        view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_send_error", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_send_error", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only the base class handles transport errors here, so a failed SMS request shows
                // no message.
                super.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    @Override
    public void bindPhone(String uid) {
        String phone = view.getPhoneNumber();
        // The checks run in order, phone first and then code, so each tap shows at most one
        // message, and the request is sent only when both checks pass.
        if (!ResourceUtils.isPhoneNumber(phone)) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        String code = view.getVerificationCode();
        // TextUtils.isEmpty is true for null and "", and getVerificationCode trims its text, so "
        // " also fails.
        if (TextUtils.isEmpty(code)) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_please_enter_verification_code", "string")));
            return;
        }
        model.bindPhone(uid, phone, code, new WyObserver<ResponseBody>(
                "") {

            @Override
            public void onNext(ResponseBody body) {
                super.onNext(body);
                try {
                    ResultBindPhoneBody resultBody = getBody(ResultBindPhoneBody.class);
                    if (resultBody != null) {
                        if (resultBody.getStatus().equals("ok")) {
                            view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_bind_phone_succcess", "string")));
                            // onBindSuccess can replace the fragment, so the success toast is
                            // shown first.
                            view.onBindSuccess();
                            return;
                        } else {
                            LogUtils.log(resultBody.getErrmsg());
                            view.showMsg(resultBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_bind_phone_faild", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures and a null status end here with the verification-code error
                    // text rather than the bind-failed one.
                    view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_error", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Unlike on the SMS request, a transport failure here shows the bind-failed
                // message.
                view.showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_bind_phone_faild", "string")));
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

}
