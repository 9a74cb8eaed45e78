/*
 * Sends account registration and login requests through the RetrofitUtils singleton, with request
 * parameters built by RequestUtils, and the caller's Observer receives the raw response.
 * reportLogin makes no network call and only stores the finished login through AccountDao.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class AccountApiImpl2 implements AccountApi{

    @Override
    public void register(String account, String pwd, Observer<ResponseBody> observer) {
        RetrofitUtils.getInstance().register(RequestUtils.getInstance().buildRegisterParams(account,pwd),observer);
    }

    @Override
    public void reportLogin(String uid, String account, String pwd, String token, String loginType, String phone) {
        AccountDao.save(uid, account, pwd, token, loginType, phone);
    }

    @Override
    public void login(String account, String pwd, Observer<ResponseBody> observer) {
        // The account-login type string is read from resources twice: once as a field of the
        // request parameters and once as a separate argument to login. The other parameter slots
        // are filled with empty strings or null for a plain account-and-password login.
        RetrofitUtils.getInstance().login(
                RequestUtils.getInstance().buildLoginParams(
                        "",
                        "",
                        account,
                        pwd,
                        ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")),   // 登录类型
                        "",
                        "",
                        "",
                        "",
                        null
                ),
                ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")),
                observer
        );
    }
}
