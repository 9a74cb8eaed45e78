package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import java.util.ArrayList;
import java.util.List;

import compat.sdk.core.db.LegacyAccountCursor;
import compat.sdk.core.db.LegacyAccountDao;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class LegacyAccountModel implements AccountDataSource {

    @Override
    public List<AccountInfo> queryAccounts() {
        List<AccountInfo> results = new ArrayList<>();
        LegacyAccountCursor cursor = new LegacyAccountCursor(LegacyAccountDao.query());
        try {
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
        LegacyAccountDao.save(info.getUid(), info.getAccount(), info.getPwd(), info.getToken(), info.getLoginType(), info.getPhone());
    }

    @Override
    public void deleteAccount(String account) {
        LegacyAccountDao.delete("uid = ?", new String[]{account});
    }

    @Override
    public void login(String account, String password, String loginType, Observer<ResponseBody> observer) {
        RequestBody body = RequestUtils.getInstance().createLoginBody("", "", account, password, loginType, "", "", "", "", null);
        RetrofitUtils.getInstance().login(body, loginType, observer);
    }
}
