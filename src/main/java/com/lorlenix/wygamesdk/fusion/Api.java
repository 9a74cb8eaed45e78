/*
 * Lazily created singleton that runs the SDK's network login, order and test-report requests. Each
 * request is built by RequestUtils and sent through RetrofitUtils with an anonymous WyObserver.
 * The observer parses the ResponseBody with getBody and reports to static callbacks on WyGame or
 * WyGameHandler. Visitor login picks a locally stored visitor account and sends a token check, or
 * else a new registration. A "relogin" status leads to one reLogin attempt. Successful logins end
 * in resultCpLogin. Login results also write shared AppConfig fields such as token, uid, userName
 * and subscribed.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import sdk.core.app.config.AppConfig;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.db.AccountDao;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthApp;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthUser;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class Api {
    /**
     * volatile is required for the double-checked locking below, so another thread never sees a
     * partly constructed instance.
     */
    private static volatile Api sInstance;

    /**
     * The unlocked first test avoids taking the lock once the instance exists. The second test
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static Api getInstance() {
        if (sInstance == null) {
            synchronized (Api.class) {
                if (sInstance == null) {
                    sInstance = new Api();
                }
            }
        }
        return sInstance;
    }

    //游戏登録
    public void fusionLogin(final String pf, String channelNum, String accessToken, String openId) {
        // Wraps channelNum, accessToken and openId into an OAuth payload with an all-empty user
        // extension, and pf goes into the payload as well. The login body itself carries empty id,
        // token, name and password with login type "0".
        ReqLoginOauthApp app = new ReqLoginOauthApp(channelNum);
        ReqLoginOauthUserExtend userExtend = new ReqLoginOauthUserExtend("", "", "", "");
        ReqLoginOauthUser user = new ReqLoginOauthUser(accessToken, openId, userExtend);
        ReqLoginOauth loginOauth = new ReqLoginOauth(app, user, pf);
        // The login type "0" is given both inside the request body and as login's separate
        // argument.
        RetrofitUtils.getInstance().login(RequestUtils.getBuilder().buildLogin("", "", "", "",
                "0", "", "", "", "", loginOauth), "0", new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    // getBody is called only after super.onNext has received the body, so that
                    // call has to stay first.
                    ResultLoginBody resultLogin = getBody(ResultLoginBody.class);
                    if (resultLogin != null) {
                        // A null status throws here and lands in the catch, which reports the
                        // generic login failure.
                        if (resultLogin.getStatus().equals("ok")) {
                            if (resultLogin.getUser() != null) {
                                LoginInfo loginInfo = new LoginInfo(resultLogin.getUser().getId(), resultLogin.getUser().getToken());
                                // The new token is stored globally before any callback runs, so
                                // code triggered by the callbacks already sees it.
                                AppConfig.token = resultLogin.getUser().getToken();
                                // The account is saved under the visitor login type with an empty
                                // phone. A later visitorLogin can then pick it as its stored
                                // visitor account.
                                AccountDao.save(resultLogin.getUser().getId(), resultLogin.getUser().getName(), resultLogin.getUser().getPassword(), resultLogin.getUser().getToken(), ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_type_visitor", "string")), "");
                                WyMqttService.subscribe(resultLogin);
                                // Success is reported before the first-login check, so the
                                // register listener and register report always come after
                                // onSuccess.
                                if (WyGame.sIResultFusionSdkLogin != null) {
                                    WyGame.sIResultFusionSdkLogin.onSuccess(loginInfo);
                                }
                                // Only a created flag of "1" counts as a new account. In that case
                                // the register listener fires and a register report is sent with
                                // pf as its type.
                                if (resultLogin.getUser().getCreated().equals("1")) {//是否是第一次登录
                                    //注册回调
                                    if (WyGame.sRegisterAccountListener != null) {
                                        WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                    }
                                    //上报注册
                                    FusionUtil.getInstance().fusionRegister(pf, resultLogin.getUser().getId());
                                }
                            } else {
                                // An "ok" status with no user still counts as failure and gets the
                                // localized generic message.
                                if (WyGame.sIResultFusionSdkLogin != null) {
                                    WyGame.sIResultFusionSdkLogin.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_fail", "string")));
                                }
                            }
                        } else {
                            // For a non-ok status, the server's errmsg goes to the callback
                            // unchanged and is also logged.
                            if (WyGame.sIResultFusionSdkLogin != null) {
                                WyGame.sIResultFusionSdkLogin.onFail(resultLogin.getErrmsg());
                            }
                            LogUtils.log(resultLogin.getErrmsg());
                        }
                    } else {
                        if (WyGame.sIResultFusionSdkLogin != null) {
                            WyGame.sIResultFusionSdkLogin.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_fail", "string")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parsing or callback exception becomes the generic login failure.
                    if (WyGame.sIResultFusionSdkLogin != null) {
                        WyGame.sIResultFusionSdkLogin.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_fail", "string")));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                e.printStackTrace();
                // Transport errors are reported the same way as parse failures.
                if (WyGame.sIResultFusionSdkLogin != null) {
                    WyGame.sIResultFusionSdkLogin.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Fusion用户下单请求
     */
    public void fusionPay(String pf, PaymentInfo paymentInfo) {
        // Sends a create-order request built from pf and paymentInfo, and passes the server's
        // order id to the pay callback. This flow does no null check on WyGame.sIResultFusionPay,
        // so that callback must be set before calling.
        RetrofitUtils.getInstance().createOrder(RequestUtils.getBuilder().buildOrder(pf, paymentInfo), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultCreateOrderBody resultCreateOrder = getBody(ResultCreateOrderBody.class);
                    if (resultCreateOrder != null) {
                        if (resultCreateOrder.getStatus().equals("ok")) {
                            if (resultCreateOrder.getOrder() != null) {
                                // An order that comes back with a null id gets neither onSuccess
                                // nor onFail.
                                if (resultCreateOrder.getOrder().getId() != null) {
                                    String orderId = resultCreateOrder.getOrder().getId();
                                    WyGame.sIResultFusionPay.onSuccess(orderId);
                                }
                            } else {
                                WyGame.sIResultFusionPay.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_pay_fail", "string")));
                            }
                        } else {
                            // The server's errmsg is logged and also passed to the callback as the
                            // failure reason.
                            LogUtils.log(resultCreateOrder.getErrmsg());
                            WyGame.sIResultFusionPay.onFail(resultCreateOrder.getErrmsg());
                        }
                    } else {
                        WyGame.sIResultFusionPay.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_pay_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WyGame.sIResultFusionPay.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_pay_fail", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                WyGame.sIResultFusionPay.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_pay_fail", "string")));
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 判断是否是首次登录
     **/
    private boolean isFirstLogin() {
        // Counts the stored accounts and closes the cursor at once, so the cursor is not kept
        // open.
        Cursor cursor = AccountDao.query();
        int size = cursor.getCount();
        cursor.close();
        // An empty account table, count 0, means first login.
        return size <= 0 ? true : false;
    }

    /**
     * 获取当前本地存储已登录的账号列表
     **/
    public List<AccountInfo> getLoggedinAccountList() {
        List<AccountInfo> accountInfoList = new ArrayList<>();
        // The finally closes the wrapped cursor even if reading a row throws. On an empty table
        // moveToFirst fails and isAfterLast is already true, so an empty list is returned, never
        // null.
        AccountCursor accountCursor = new AccountCursor(AccountDao.query());
        try {
            accountCursor.moveToFirst();
            while (!accountCursor.isAfterLast()) {
                accountInfoList.add(accountCursor.getAccountInfo());
                accountCursor.moveToNext();
            }
        } finally {
            accountCursor.close();
        }
        return accountInfoList;
    }

    /**
     * 游戏总登录处理
     */
    public void loginSuccess(final Activity activity, ResultLoginBody resultLogin, String accountType, String pf) {
        // Records the user name globally and refreshes the stored token for this user id. Then it
        // reports through resultCpLogin with flag true.
        AppConfig.userName = resultLogin.getUser().getName();
        // Only the token is written back. Other account fields stay as they are in the database.
        AccountDao.updateToken(resultLogin.getUser().getId(), resultLogin.getUser().getToken());
        resultCpLogin(activity, resultLogin, true, accountType, pf);
    }

    /**
     * 游戏一次注册只打一次
     */
    private void registerSuccess(Activity activity, ResultLoginBody resultLogin, String loginType, boolean flag, String accountType, String name, String phone) {
        // The register report is sent only for a newly created user, created "1", and is typed by
        // loginType.
        if (resultLogin.getUser() != null) {
            if (resultLogin.getUser().getCreated().equals("1")) {//是否是第一次登录
                //上报注册
                FusionUtil.getInstance().fusionRegister(loginType, resultLogin.getUser().getId());
            }
        }
        AppConfig.userName = resultLogin.getUser().getName();
        String visitorType = ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_type_visitor", "string"));
        // The password goes through EncryptUtils.encrypt before saving. The account is stored
        // under the visitor type whatever loginType is, together with the given phone.
        AccountDao.save(resultLogin.getUser().getId(), resultLogin.getUser().getName(), EncryptUtils.encrypt(resultLogin.getUser().getPassword()), resultLogin.getUser().getToken(), visitorType, phone);
        resultCpLogin(activity, resultLogin, flag, accountType, name);
    }

    /**
     * 处理登录的各种情况返回结果却分
     */
    private void resultCpLogin(Activity activity, ResultLoginBody resultLogin, boolean flag, String accountType, String pwd) {
        // Turns the server's action list into one action string and a subscribe flag. A "mobile"
        // action gives "mobile", or "mobile_must" when force is "1". "real_name" gives "real_name"
        // or "real_name_must" in the same way. A later action of the same type overwrites an
        // earlier one.
        String action = "";
        String mobileForce = "";
        String realNameForce = "";
        boolean subscribe = false;
        if (resultLogin.getActions() != null) {
            if (resultLogin.getActions().size() > 0) {
                for (ResulLoginActions loginActions : resultLogin.getActions()) {
                    if (loginActions.getType().equals("subscribe")) {
                        subscribe = true;
                    }
                    if (loginActions.getType().equals("mobile")) {
                        if (loginActions.getForce().equals("1")) {
                            mobileForce = "mobile_must";
                        } else {
                            mobileForce = "mobile";
                        }
                    } else if (loginActions.getType().equals("real_name")) {
                        if (loginActions.getForce().equals("1")) {
                            realNameForce = "real_name_must";
                        } else {
                            realNameForce = "real_name";
                        }
                    }
                }
                // Both present are joined with "&": a forced mobile action with an optional
                // real-name action gives "mobile_must&real_name". One alone is used as it is, and
                // none leaves "".
                if (!mobileForce.equals("") && !realNameForce.equals("")) {
                    action = mobileForce + "&" + realNameForce;
                } else if (!mobileForce.equals("") || !realNameForce.equals("")) {
                    action = mobileForce + realNameForce;
                }
            }
        }
        // This is written on every call, so a login without a subscribe action resets an earlier
        // true to false.
        AppConfig.subscribed = subscribe;
        // A missing user reports the generic failure instead of a LoginInfo.
        if (resultLogin.getUser() != null) {
            LoginInfo loginInfo = new LoginInfo(resultLogin.getUser().getId(), resultLogin.getUser().getToken(), action);
            if (WyGameHandler.loginCallback != null) {
                WyGameHandler.loginCallback.onSuccess(loginInfo);
            }
        } else {
            if (WyGameHandler.loginCallback != null) {
                WyGameHandler.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_fail", "string")));
            }
        }
    }

    /**
     * 游戏用户登录和刷新token
     */
    public void visitorLogin(final Activity activity) {
        // Chooses between a token check for a stored visitor account and a fresh visitor
        // registration with login type "0".
        AccountInfo loginAccountInfo = null;
        //判断本地已登录账号列表是否有用户 有就找游客账号登录
        if (!isFirstLogin()) {
            //判断是否存在用户，如果不存在就是首次登录
            List<AccountInfo> list = getLoggedinAccountList();
            if (list != null) {
                if (list.size() > 0) {
                    for (AccountInfo info : list) {
                        // The loop does not stop at a match, so when several visitor accounts are
                        // stored the last one in list order is used.
                        if (info.getLoginType().equals(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_type_visitor", "string")))) {
                            loginAccountInfo = info;
                        }
                    }
                }
            }
        }
        if (loginAccountInfo != null) {
            // This repeats the type test that the loop already used to pick the account, so it
            // holds for any account picked here.
            if (loginAccountInfo.getLoginType().equals(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_type_visitor", "string")))) {
                visitorLoginApi(activity, loginAccountInfo, ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_type_check_token", "string")));
            }
        } else {
            //没有查到游戏账号就去注册
            visitorLoginApi(activity, null, "0");
        }
    }

    /**
     * 游客登录Api
     */
    private void visitorLoginApi(final Activity activity, final AccountInfo accountInfo, final String loginType) {
        // Credentials come from the stored account, or stay empty for a new visitor. With an
        // account, AppConfig.uid and token are set before the request is sent.
        String id = "";
        String token = "";
        String username = "";
        String password = "";
        if (accountInfo != null) {
            id = accountInfo.getUid();
            token = accountInfo.getToken();
            username = accountInfo.getAccount();
            password = accountInfo.getPwd();
            AppConfig.uid = accountInfo.getUid();
            AppConfig.token = accountInfo.getToken();
        }
        // As in fusionLogin, loginType goes both into the body and into login's own argument.
        RetrofitUtils.getInstance().login(RequestUtils.getBuilder().buildLogin(id, token, username, password, loginType, "", "", "", "", null), loginType, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultLoginBody resultLogin = getBody(ResultLoginBody.class);
                    if (resultLogin != null) {
                        if (resultLogin.getStatus().equals("ok")) {
                            if (resultLogin.getUser() != null) {
                                // A stored account gets the returned id and token set on the
                                // object and goes through loginSuccess, which saves the token.
                                // Without one, the response is a new registration handled by
                                // registerSuccess with type "visitor".
                                if (accountInfo != null) {
                                    accountInfo.setUid(resultLogin.getUser().getId());
                                    accountInfo.setToken(resultLogin.getUser().getToken());
                                    loginSuccess(activity, resultLogin, "", "");
                                } else {
                                    registerSuccess(activity, resultLogin, "visitor", true, "", "", "");
                                }
                            } else {
                                if (WyGameHandler.loginCallback != null) {
                                    WyGameHandler.loginCallback.onFail(resultLogin.getErrmsg());
                                }
                            }
                        } else if (resultLogin.getStatus().equals("relogin")) {
                            String tokenType = ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_type_wk_account", "string"));
                            if (accountInfo != null) {
                                reLogin(activity, accountInfo, tokenType);
                            } else {
                                if (WyGameHandler.loginCallback != null) {
                                    WyGameHandler.loginCallback.onFail(resultLogin.getErrmsg());
                                }
                                LogUtils.log(resultLogin.getErrmsg());
                            }
                        } else {
                            if (WyGameHandler.loginCallback != null) {
                                WyGameHandler.loginCallback.onFail(resultLogin.getErrmsg());
                            }
                            LogUtils.log(resultLogin.getErrmsg());
                        }
                    } else {
                        if (WyGameHandler.loginCallback != null) {
                            WyGameHandler.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_fail", "string")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (WyGameHandler.loginCallback != null) {
                        WyGameHandler.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_fail", "string")));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                e.printStackTrace();
                if (WyGameHandler.loginCallback != null) {
                    WyGameHandler.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 刷新token
     */
    private void reLogin(final Activity activity, final AccountInfo accountInfo, final String accountType) {
        // accountInfo must be non-null, since it is read at once. The request is the same as
        // visitorLoginApi's but uses the given accountType.
        String id = accountInfo.getUid();
        String token = accountInfo.getToken();
        String username = accountInfo.getAccount();
        String password = accountInfo.getPwd();
        RetrofitUtils.getInstance().login(RequestUtils.getBuilder().buildLogin(id, token, username, password, accountType, "", "", "", "", null), accountType, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultLoginBody resultLogin = getBody(ResultLoginBody.class);
                    if (resultLogin != null) {
                        // Any status other than "ok", including "relogin", ends in failure here,
                        // so a relogin never repeats more than once.
                        if (resultLogin.getStatus().equals("ok")) {
                            if (resultLogin.getUser() != null) {
                                accountInfo.setUid(resultLogin.getUser().getId());
                                accountInfo.setToken(resultLogin.getUser().getToken());
                                // The phone is cleared only on the account object. loginSuccess
                                // writes back only the token.
                                accountInfo.setPhone("");
                                loginSuccess(activity, resultLogin, "", "");
                            } else {
                                if (WyGameHandler.loginCallback != null) {
                                    WyGameHandler.loginCallback.onFail(resultLogin.getErrmsg());
                                }
                            }
                        } else {
                            if (WyGameHandler.loginCallback != null) {
                                WyGameHandler.loginCallback.onFail(resultLogin.getErrmsg());
                            }
                            LogUtils.log(resultLogin.getErrmsg());
                        }
                    } else {
                        if (WyGameHandler.loginCallback != null) {
                            WyGameHandler.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_fail", "string")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (WyGameHandler.loginCallback != null) {
                        WyGameHandler.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_fail", "string")));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                e.printStackTrace();
                if (WyGameHandler.loginCallback != null) {
                    WyGameHandler.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });

    }

    /**
     * 上报APP测试日志
     **/
    public void testReport(String title, String content) {
        // The request is sent only when a test-report URL is set, either in
        // AppConfig.testReportUrl or in the "BaseUrlTestReport" preference. Otherwise the call
        // does nothing.
        if (!TextUtils.isEmpty(AppConfig.testReportUrl) || !TextUtils.isEmpty(SpUtils.getInstance().getString("BaseUrlTestReport"))) {
            RetrofitUtils.getInstance().testReport(RequestUtils.getBuilder().buildTestReport(title, content), new WyObserver<ResponseBody>() {

                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    super.onNext(responseBody);
                    try {
                        ResultPublicBody publicBody = getBody(ResultPublicBody.class);
                        if (publicBody != null) {
                            // The status value is ignored either way. Only a body that could not
                            // be parsed shows the network-error toast.
                            if (publicBody.getStatus().equals("ok")) {
                            } else {
                            }
                        } else {
                            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_net_work_error", "string")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        }
    }

    /**
     * 上报APP测试日志
     **/
    public void testReportApi(String title, String content) {
        // Delegates to the singleton, so the result is the same whichever instance this is called
        // on.
        getInstance().testReport(title, content);
    }

}
