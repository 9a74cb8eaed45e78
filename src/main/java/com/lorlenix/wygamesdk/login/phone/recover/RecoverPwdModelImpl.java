/*
 * Turns the forgot-password calls into network requests. RequestUtils builds each request body and
 * RetrofitUtils sends it; results come back only through the given Observer, not as return values.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import okhttp3.ResponseBody;

/**
 * 统一行为sdk 忘记密码Model
 */

public class RecoverPwdModelImpl implements RecoverPwdContract {

    @Override
    public void sendCode(String phone, Observer<ResponseBody> observer) {
        // The SMS request carries the forget-password purpose string from resources alongside the
        // phone number.
        RetrofitUtils.getInstance().getVerificationCode(RequestUtils.getInstance().buildSmsCode(phone, ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_forget_pwd", "string"))), observer);
    }

    @Override
    public void resetPassword(String account, String code, String password, Observer<ResponseBody> observer) {
        RetrofitUtils.getInstance().recoverPwd(RequestUtils.getInstance().buildRecoverPwd(account, code, password), observer);
    }

}
