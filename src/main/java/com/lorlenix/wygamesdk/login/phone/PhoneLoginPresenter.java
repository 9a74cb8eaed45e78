/*
 * Actions the phone-login screen's two buttons trigger.
 */
package com.lorlenix.wygamesdk.login.phone;

import com.lorlenix.wygamesdk.base.BasePresenter;

public interface PhoneLoginPresenter extends BasePresenter{
    void login();
    void sendVerificationCode();
}
