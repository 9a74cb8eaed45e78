/*
 * Sends the SMS-code and bind requests through the RetrofitUtils singleton, building each request
 * with RequestUtils and passing the caller's observer straight through.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class BindPhoneModelImpl implements BindPhoneModel {
    @Override
    public void requestVerificationCode(String phoneNum, Observer<ResponseBody> observer) {
        RetrofitUtils.getInstance().getVerificationCode(RequestUtils.getInstance().buildSmsCodeRequest(phoneNum, ResourceUtils.
                getString(ResourceUtils.getResId("wy_verification_code_bind_phone", "string"))), observer);
    }

    @Override
    public void bindPhone(String uid, String phone, String code, Observer<ResponseBody> observer) {
        // No checks happen here; the presenter validates the phone and code before calling.
        RetrofitUtils.getInstance().bindPhone(RequestUtils.getInstance().buildBindPhoneRequest(uid, phone, code), observer);
    }
}
