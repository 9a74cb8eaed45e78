/*
 * Declares the calls for the forgot-password flow. The outer interface's two methods are the ones
 * RecoverPwdModelImpl and RecoverPwdPresenterImpl use; each sends a request and reports the raw
 * ResponseBody to the given Observer. The nested model, view and presenter interfaces repeat that
 * split in a second shape.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;

import okhttp3.ResponseBody;

/**
 * 统一行为sdk 忘记密码Contract
 */

public interface RecoverPwdContract {

    /**
     * Calls made by the model, taking an Observer<ResponseBody> observer. RecoverPwdModelImpl implements
     * this outer interface, not RecoverPwdContractModel.
     */
    void sendCode(String phone, Observer<ResponseBody> observer);

    /**
     * RecoverPwdPresenterImpl passes the phone number as account here, and the password it passes
     * is already encrypted.
     */
    void resetPassword(String account, String code, String password, Observer<ResponseBody> observer);


    interface RecoverPwdContractModel {

        void sendCode(String phone, Observer<ResponseBody> observer);

        void resetPassword(String account, String code, String password, Observer<ResponseBody> observer);

    }

    interface RecoverPwdContractView extends BaseView<RecoverPwdContractPresenter> {

        String getAccount();

        String getCode();

        String getPassword();

        void startCountDown();

        void showAccount(String account, String password);

        void showMessage(String message);

    }

    interface RecoverPwdContractPresenter extends BasePresenter {

        void sendCode();

        void resetPassword();

    }

}
