package com.lorlenix.wygamesdk.login.wyaccount;

import sdk.core.app.config.AppConfig;

/**
 * 账号选择监听器
 */
class AccountTypeSelectListener implements AccountListAdapter.AccountItemClickListener {

    final WyAccountRegisterOrLoginFragment fragment;

    AccountTypeSelectListener(WyAccountRegisterOrLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int index) {
        // The index is a position in AppConfig.accountList, so the list must not change while
        // the popup is shown.
        this.fragment.mEdtAccount.setText(AppConfig.accountList.get(index));
        this.fragment.dismissPopupWindow();
    }
}
