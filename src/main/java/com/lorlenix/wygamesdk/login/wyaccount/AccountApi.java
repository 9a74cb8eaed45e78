/*
 * Account operations: login and register deliver the raw HTTP response to an RxJava Observer,
 * while reportLogin takes no callback.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

public interface AccountApi {

    void login(String userName, String password, Observer<ResponseBody> callback);

    void reportLogin(String uid, String account, String pwd, String token, String loginType, String phone);

    void register(String userName, String password, Observer<ResponseBody> callback);
}
