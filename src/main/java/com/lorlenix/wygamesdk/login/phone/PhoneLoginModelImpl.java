/*
 * Implements PhoneLoginModel. It builds request parameters with RequestUtils and hands them,
 * together with the caller's observer, to RetrofitUtils, so every response arrives in that
 * observer. fusionLogin instead writes the account through AccountDao and makes no request.
 */
package com.lorlenix.wygamesdk.login.phone;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

import com.lorlenix.wygamesdk.db.AccountDao;

public class PhoneLoginModelImpl implements PhoneLoginModel {

    @Override
    public void sendVerificationCode(String phoneNum, Observer<ResponseBody> observer) {
        // Tags the SMS request with the wy_verification_code_login purpose string.
        String params = RequestUtils.getInstance().smsRequest(phoneNum, ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_login", "string")));
        RetrofitUtils.getInstance().getVerificationCode(params, observer);
    }

    @Override
    public void login(String phone, String verifyCode, Observer<ResponseBody> observer) {
        String loginType = ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_type_phone_verification_code", "string"));
        // The login type goes into the request body and is also passed on its own to
        // RetrofitUtils.login. Only type, phone and code are filled; the other loginRequest
        // parameters get empty strings and null.
        RetrofitUtils.getInstance().login(
                RequestUtils.getInstance().loginRequest("", "", "", "",
                        loginType, "", phone, verifyCode, "", null), loginType, observer);
    }

    @Override
    public void fusionLogin(String uid, String userName, String pwd, String token, String loginType, String phone) {
        AccountDao.save(uid,userName,pwd,token,loginType,phone);
    }
}
