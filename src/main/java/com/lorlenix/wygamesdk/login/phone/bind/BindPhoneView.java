/*
 * Lets the presenter read the phone and code inputs and drive the countdown, messages and success.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import com.lorlenix.wygamesdk.base.BaseView;

public interface BindPhoneView extends BaseView<BindPhonePresenter> {

    String getPhoneNumber();

    void showCountDown();

    void showMsg(String msg);

    String getVerificationCode();

    void onBindSuccess();
}
