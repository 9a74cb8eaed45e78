/*
 * Declares what the account presenter can ask of the account screen: read the typed credentials,
 * show loading and messages, close the account popup, and open the bind-phone, real-name or
 * privacy steps.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * 帐号登录View接口
 *
 */

public interface WyAccountView extends BaseView<AccountLoginPresenter> {
    void showBindPhone(AccountInfo accountInfo, String action);

    void showRealName(AccountInfo accountInfo, boolean force);

    void handlePrivacyCheck(boolean needsVerification, AccountInfo accountInfo, String action);

    void showLoading();//显示载入圈

    void hideLoading();//隐藏载入圈

    String getAccount();

    String getPassword();

    void showMsg(String s);

    void onPopupHide();

    interface AccountSelectListener {
        void onAccountSelected(int position);
    }
}
