/*
 * Declares the phone-login data contract. Sending an SMS code and logging in give back raw
 * ResponseBody objects asynchronously through an RxJava Observer. fusionLogin takes plain values
 * and returns nothing. Three nested interfaces add a presenter and view pair built on
 * BasePresenter and BaseView, plus a second model interface with the same three methods as the
 * outer one.
 */
package com.lorlenix.wygamesdk.login.phone;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import okhttp3.ResponseBody;

/**
 * Network side of phone login.
 */
public interface PhoneLoginModel {
    void sendVerificationCode(String phoneNum, Observer<ResponseBody> observer);
    void login(String phone, String verifyCode, Observer<ResponseBody> observer);
    /**
     * In PhoneLoginModelImpl this stores the account locally. The presenter passes pwd already run
     * through EncryptUtils.encrypt.
     */
    void fusionLogin(String uid, String name, String pwd, String token, String type, String phone);

    interface PhoneLoginController extends BasePresenter {
        void login();

        void sendVerificationCode();
    }

    interface PhoneLoginViewContract extends BaseView<PhoneLoginController> {

        void showMessage(String msg);

        void showErrorMessage(String errorMessage);

        String getVerifyCode();

        String getPhoneNum();

        void handleLoginResult(boolean isSuccess, AccountInfo accountInfo, String result);

        void startCountDown();

        void openRealName(AccountInfo accountInfo,boolean isCoerce);

        void openAskBindPhone(AccountInfo accountInfo, String actionType);

    }

    interface PhoneLoginRxModel {
        void sendVerificationCode(String phoneNum, Observer<ResponseBody> observer);
        void login(String phone, String verifyCode, Observer<ResponseBody> observer);
        void fusionLogin(String uid, String name, String pwd, String token, String type, String phone);
    }
}
