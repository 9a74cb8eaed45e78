package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.storage.AccountStore;
import com.lorlenix.wygamesdk.utils.AppContext;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

/**
 * Network side of account auth. Calls go through the shared Retrofit and parameter builder
 * singletons.
 */
public class AccountApiImpl2 implements AccountAuthContract.AccountApiCallback{

    @Override
    public void register(String account, String pwd, Observer<ResponseBody> observer) {
        RetrofitUtils.getInstance().register(RequestParamsBuilder.getInstance().buildRegisterParams(account,pwd),observer);
    }

    @Override
    public void reportLogin(String userId, String account, String pwd, String token, String agreementUrl, String currentTab) {
        // This only stores the account locally. No request is made.
        AccountStore.saveAccount(userId, account, pwd, token, agreementUrl, currentTab);
    }

    @Override
    public void login(String account, String pwd, Observer<ResponseBody> observer) {
        // The login type is sent twice, once as a parameter and once as the type argument of the
        // call. Only account and password vary.
        RetrofitUtils.getInstance().login(
                RequestParamsBuilder.getInstance().buildLoginParams(
                        "",
                        "",
                        account,
                        pwd,
                        AppContext.getString(AppContext.getId("wy_login_type_wk_account", "string")),   // 登录类型
                        "",
                        "",
                        "",
                        "",
                        null
                ),
                AppContext.getString(AppContext.getId("wy_login_type_wk_account", "string")),
                observer
        );
    }
}
