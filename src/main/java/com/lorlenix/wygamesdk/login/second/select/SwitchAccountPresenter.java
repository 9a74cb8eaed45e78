/*
 * Contracts for account switching: the presenter's actions, the model that stores accounts and
 * sends login requests, and a second pairing of view and callback.
 */
package com.lorlenix.wygamesdk.login.second.select;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * 账号切换相关接口
 */
public interface SwitchAccountPresenter extends BasePresenter {

    void deleteAccount(String uid);

    void switchAccount(AccountInfo info);

    void loadAccounts();

    interface AccountModel {
        List<AccountInfo> queryAccounts();
        void saveAccount(AccountInfo info);
        void deleteAccount(String uid);
        /**
         * Login returns nothing, and the response and any error reach the caller only through
         * observer.
         */
        void login(String username,String password,String loginType, Observer<ResponseBody> observer);
    }

    /**
     * Unlike AccountSwitchView, this view reports problems through showError and is bound to
     * AccountCallback, not to the presenter.
     */
    interface AccountListView extends BaseView<AccountCallback> {

        void showAccounts(List<AccountInfo> list);

        void showAccountState(AccountInfo info,boolean isCoerce);

        void onLoginSuccess(AccountInfo info,String type);

        void onLoginResult(boolean isSuccess, AccountInfo accountInfo, String msg);

        void showError(String msg);

        void dismissLoading();

    }

    interface AccountCallback extends BasePresenter{


        void onAccountDeleted(String account);

        void onAccountSwitched(AccountInfo info);

        void onAccountsReady();

    }


}
