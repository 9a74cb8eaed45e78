/*
 * Implements the account operations by passing request bodies to the shared RetrofitUtils client
 * and by storing login records locally through AccountDao. It also declares the view and presenter
 * contracts for a login screen, and a callback interface that repeats the same three methods.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import com.lorlenix.wygamesdk.db.AccountDao;

import okhttp3.ResponseBody;

public class AccountApiImpl implements AccountApi {

    /**
     * Exposes the typed account and password, plus the loading, message, bind-phone, real-name and
     * privacy steps that a LoginPresenter can drive.
     */
    public interface LoginView extends BaseView<LoginPresenter> {
        String getAccount();

        String getPassword();

        void showLoading();//显示载入圈

        void hideLoading();//隐藏载入圈

        void showMessage(String msg);

        void showBindPhone(AccountInfo accountInfo, String action);

        void showRealName(AccountInfo accountInfo, boolean force);

        void handlePrivacyCheck(boolean needsVerification, AccountInfo accountInfo, String action);
    }

    public interface LoginPresenter extends BasePresenter{
        void submit();

        void switchMode(boolean isLoginView);
    }

    @Override
    public void login(String userName, String password, Observer<ResponseBody> callback) {
        // The request body and the second argument carry the same account login type, read from a
        // string resource. The empty strings and null fill the body's remaining fields, which this
        // account flow leaves unset.
        RetrofitUtils.getInstance().login(RequestUtils.getInstance().buildLoginBody("", "", userName, password,
                ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")), "", "", "", "", null), ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")), callback);
    }

    @Override
    public void reportLogin(String uid, String account, String pwd, String token, String loginType, String phone) {
        // Writes the values to the local account store through AccountDao. No network request is
        // made here, so nothing is passed back to a callback.
        AccountDao.save(uid, account, pwd, token, loginType, phone);
    }

    @Override
    public void register(String userName, String password, Observer<ResponseBody> callback) {
        RetrofitUtils.getInstance().register(RequestUtils.getInstance().buildRegisterBody(userName, password), callback);
    }

    public interface AccountApiCallback {
        /**
         * 登录帐号
         */
        void login(String userName, String password, Observer<ResponseBody> callback);

        /**
         * 登录上报
         */
        void reportLogin(String uid, String account, String pwd, String token, String loginType, String phone);

        /**
         * 注册帐号
         */
        void register(String userName, String password, Observer<ResponseBody> callback);
    }
}
