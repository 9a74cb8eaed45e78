/*
 * Stores switchable accounts locally through AccountDao and sends the account login request,
 * acting as the model behind the account-switch presenter. Reads copy every cursor row into a new
 * list, saves pass the account fields straight to the DAO, deletes match on uid, and login reports
 * its outcome only through the supplied observer.
 */
package com.lorlenix.wygamesdk.login.second.select;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class AccountStoreModel implements SwitchAccountPresenter.AccountModel {

    @Override
    public List<AccountInfo> queryAccounts() {
        List<AccountInfo> results = new ArrayList<>();
        AccountCursor cursor = new AccountCursor(AccountDao.query());
        try {
            // Rows are read until the cursor reports it is past the last one, and the finally
            // block closes the cursor even if reading a row throws.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                results.add(cursor.getAccountInfo());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return results;
    }

    @Override
    public void saveAccount(AccountInfo info) {
        AccountDao.save(info.getUid(), info.getAccount(), info.getPwd(), info.getToken(), info.getLoginType(), info.getPhone());
    }

    @Override
    public void deleteAccount(String uid) {
        AccountDao.delete("uid = ?", new String[]{uid});
    }

    @Override
    public void login(String username, String password, String loginType, Observer<ResponseBody> observer) {
        String body = RequestUtils.getInstance().createLoginBody("", "", username, password, loginType, "", "", "", "", null);
        RetrofitUtils.getInstance().login(body, loginType, observer);
    }
}
