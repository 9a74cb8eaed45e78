package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.wygamesdk.config.SdkConfig;

/**
 * 账号选择监听器
 */
class AccountTypeSelectListener implements WyAccountView.AccountSelectListener {

    final WyAccountRegisterOrLoginFragment fragment;

    AccountTypeSelectListener(WyAccountRegisterOrLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(int index) {
        // The index is a position in SdkConfig.savedAccounts, so the list must not change while
        // the popup is shown.
        this.fragment.accountEt.setText(SdkConfig.savedAccounts.get(index));
        this.fragment.dismissAccountPopup();
    }
}
