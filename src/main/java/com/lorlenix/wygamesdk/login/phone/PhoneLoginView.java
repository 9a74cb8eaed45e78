/*
 * Lists the operations the presenter calls on the screen, which PhoneLoginFragment implements.
 * They read the two inputs, show toasts, start the countdown, and route to the final result or a
 * follow-up screen.
 */
package com.lorlenix.wygamesdk.login.phone;

import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

public interface PhoneLoginView extends BaseView<PhoneLoginPresenter> {
    void showMsg(String message);

    String getPhoneNum();

    String getVerifyCode();

    void handleLoginResult(boolean isSuccess, AccountInfo accountInfo, String result);

    void openRealName(AccountInfo accountInfo, boolean isCoerce);

    void openAskBindPhone(AccountInfo accountInfo, String actionType);

    void showTip(String tip);

    void startCountDown();
}
