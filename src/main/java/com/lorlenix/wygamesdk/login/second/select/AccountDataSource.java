/*
 * Contract for the saved-account store: it lists accounts, removes them by uid and saves them. It
 * also sends a login request whose ResponseBody is delivered to the given RxJava observer.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

import okhttp3.ResponseBody;

public interface AccountDataSource {
    List<AccountInfo> getAccounts();

    void removeAccount(String uid);

    void saveAccount(AccountInfo accountInfo);

    void requestLogin(String account, String pwd, String registeredWay, io.reactivex.Observer<ResponseBody> observer);

}
