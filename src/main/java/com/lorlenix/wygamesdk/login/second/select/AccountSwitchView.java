/*
 * Callbacks the account-switch presenter uses to show saved accounts, messages and the follow-up
 * after a login. The presenter is attached through BaseView's setPresenter.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

/**
 * 账号切换UI接口
 */
public interface AccountSwitchView extends BaseView<SwitchAccountPresenter> {

    void showAccounts(List<AccountInfo> list);

    void showAccountState(AccountInfo info, boolean isCoerce);

    void onLoginSuccess(AccountInfo info,String type);

    void onLoginResult(boolean isSuccess, AccountInfo accountInfo, String msg);

    void showMsg(String msg);

    void dismissLoading();

}
