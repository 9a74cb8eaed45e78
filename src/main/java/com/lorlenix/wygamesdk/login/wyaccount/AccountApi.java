package com.lorlenix.wygamesdk.login.wyaccount;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

/**
 * Network calls for account login and register; results come back through the given callback.
 */
public interface AccountApi {

    void login(String userName, String password, Observer<ResponseBody> callback);

    void reportLogin(String projectId, String channelId, String appId, String eventType, String username, String accountId);

    void register(String userName, String password, Observer<ResponseBody> callback);
}
