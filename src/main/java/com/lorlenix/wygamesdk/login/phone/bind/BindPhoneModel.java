/*
 * Declares the two network calls used for binding, each delivering the raw response body to the
 * caller's observer.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

public interface BindPhoneModel {
    void requestVerificationCode(String phoneNum, Observer<ResponseBody> observer);

    void bindPhone(String uid, String phone, String code, Observer<ResponseBody> observer);
}
