/*
 * Declares the two actions a binding view triggers, plus nested view and API contracts whose
 * methods mirror BindPhoneView and BindPhoneModel.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;

import okhttp3.ResponseBody;

public interface BindPhonePresenter extends BasePresenter {

    void requestVerificationCode();

    /**
     * Takes the account uid; the implementation reads the phone and code from the view.
     */
    void bindPhone(String uid);

    /**
     * These nested interfaces are used by the observer classes through BindPhonePresenterImpl.
     */
    public interface BindPhoneMainView extends BaseView<BindPhoneSmsView> {

        String getPhoneNumber();

        void showCountDown();

        void showMessage(String msg);

        String getVerificationCode();

        void onBindSuccess();
    }

    /**
     * Has the same two calls, with the same arguments, as BindPhoneModel.
     */
    public interface BindPhoneApi {

        void requestVerificationCode(String phoneNum, Observer<ResponseBody> observer);

        void bindPhone(String uid, String phone, String code, Observer<ResponseBody> observer);
    }

    public interface BindPhoneSmsView extends BasePresenter {

        void showMessage(String msg);

        void showCountDown();
    }

}
