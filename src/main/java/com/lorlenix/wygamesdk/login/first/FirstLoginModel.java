/*
 * Serves the first-login screen from two sources. login builds a request with RequestUtils, sends
 * it through RetrofitUtils and hands the raw response to the caller's observer. queryAccounts and
 * saveAccount read and write the local account table through AccountDao.
 */
package com.lorlenix.wygamesdk.login.first;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 首页登录的数据层：登录请求和本地账号表
 */
public class FirstLoginModel {

    /**
     * 登录请求；wxCode只有微信登录才有
     */
    public void login(String uid, String token, String account, String pwd, String loginType, String wxCode, Observer<ResponseBody> observer) {
        // The four trailing empty strings and the null fill build parameters this screen never
        // sets. loginType goes into the request body and is also passed to the Retrofit call.
        RetrofitUtils.getInstance().login(RequestUtils.getInstance().buildLogin(uid, token, account, pwd, loginType, wxCode, "", "", "", null), loginType, observer);
    }

    /**
     * 本地已登录过的账号，最近登录的在前
     */
    public List<AccountInfo> queryAccounts() {
        List<AccountInfo> accounts = new ArrayList<>();
        AccountCursor cursor = AccountDao.query();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                accounts.add(cursor.getAccountInfo());
                cursor.moveToNext();
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws, and the
            // exception still reaches the caller.
            cursor.close();
        }
        return accounts;
    }

    public void saveAccount(String uid, String account, String pwd, String token, String loginType, String phone) {
        AccountDao.save(uid, account, pwd, token, loginType, phone);
    }
}
