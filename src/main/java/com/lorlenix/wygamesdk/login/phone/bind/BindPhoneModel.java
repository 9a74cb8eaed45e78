package com.lorlenix.wygamesdk.login.phone.bind;

import com.lorlenix.io.reactivex.j;

import okhttp3.ResponseBody;

/**
 * Network side of phone binding; results reach the given observer as raw response bodies.
 */
public interface BindPhoneModel {
    void requestVerificationCode(String phoneNum, j<ResponseBody> observer);

    void bindPhone2(String uid, String phone, String code, j<ResponseBody> observer);
}
