/*
 * Runs one-click phone-number login as a process-wide singleton built around the auth SDK's
 * PhoneNumberAuthHelper. init stores the caller's callback, builds the token listener, and creates
 * and configures the helper: SDK key, environment check, custom title layout and dialog styling.
 * startLogin does nothing while authHelper is null, so init must run first. A token from the SDK
 * goes through loginWithToken to the server. handleLoginSuccess then puts the token into
 * AppConfig, saves the account through AccountDao and applies the server's follow-up actions, and
 * finishLogin reports the result to WyGameHandler. The tokenSucceeded and loginInProgress flags
 * are shared with the package's listener classes, and reset clears them.
 */
package com.lorlenix.wygamesdk.login.fast;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import java.util.List;

import okhttp3.ResponseBody;

import sdk.core.app.config.AppConfig;
import com.lorlenix.wygamesdk.db.AccountDao;

public class OneClickUtils {

    /**
     * volatile so that the double-checked locking in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile OneClickUtils instance;
    /**
     * Set true by a token success, and false by a token failure or by reset; it holds only the
     * latest token outcome.
     */
    public boolean tokenSucceeded = false;
    /**
     * startLogin sets this, and the first error toast clears it, so each attempt shows at most one
     * such toast.
     */
    boolean showErrorToast = false;
    /**
     * Stays null until init runs. checkEnvironment, accelerateLogin, startLogin, finishLogin and
     * dismissLoginPage all skip their helper calls while it is null.
     */
    PhoneNumberAuthHelper authHelper;
    /**
     * The host fragment passed to startLogin. openRealNameAuth uses its FragmentManager, or
     * reports login directly when it is null.
     */
    private Fragment fragment;
    /**
     * Holds at most one dialog, because showLoadingDialog dismisses the previous one before
     * replacing it.
     */
    private ProgressDialog loadingDialog;
    private TokenResultListener tokenListener;
    /**
     * One-shot callback: the first token result settles it and then nulls it.
     */
    IResult<String> loginCallback;
    boolean loginInProgress;
    /**
     * The token callbacks settle and clear this, but only while LoginViewDialogFrame.isShowing is
     * true.
     */
    IResult<String> pendingCallback;

    /**
     * The unlocked check avoids locking once the instance exists. The second check inside the lock
     * stops two racing threads from each creating an instance.
     */
    public static OneClickUtils getInstance() {
        if (instance == null) {
            synchronized (OneClickUtils.class) {
                if (instance == null) {
                    instance = new OneClickUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Repeats the environment check with the same argument init uses; it does nothing before init.
     */
    public void checkEnvironment() {
        if (authHelper != null) {
            authHelper.checkEnvAvailable(2);
        }
    }

    /**
     * 预加载授权页
     *
     * @param timeOut 超时时间 ms
     */
    public void accelerateLogin(int timeOut) {
        if (authHelper != null) {
            // On success the vendor is only logged, and on failure nothing happens, so a failed
            // preload reaches no caller.
            authHelper.accelerateLoginPage(timeOut, new PreLoginResultListener() {
                @Override
                public void onTokenFailed(String vendor, String msg) {
                }

                @Override
                public void onTokenSuccess(String vendor) {
                    LogUtils.log(vendor + "");
                }
            });
        }
    }

    /**
     * The fragment is stored even when authHelper is null; in that case nothing else happens and
     * no dialog appears. Otherwise a token is requested with a 5000 ms timeout.
     */
    public void startLogin(Activity activity, Fragment fragment) {
        this.fragment = fragment;
        if (authHelper != null) {
            showErrorToast = true;
            authHelper = PhoneNumberAuthHelper.getInstance(ResourceUtils.getContext(), tokenListener);
            authHelper.getLoginToken(ResourceUtils.getContext(), 5000);
            // The spinner is shown after the token request is issued, and both token callbacks
            // hide it through dismissLoadingDialog.
            showLoadingDialog(activity, ResourceUtils.getString(ResourceUtils.getResId("wy_fast_login_loading_hide", "string")));
        }
    }

    public void showLoadingDialog(Context context, String message) {
        // The previous dialog is dismissed first so that repeated calls never leave an earlier
        // spinner on screen.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = new ProgressDialog(context);
        this.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.loadingDialog.setMessage(message);
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.show();
    }

    /**
     * Folds the server's action list into a subscription flag and one combined action key, then
     * routes on that key to real-name verification, to nothing further, or to a successful
     * finishLogin.
     */
    public void handleLoginActions(AccountInfo accountInfo, ResultLoginBody resultLoginBody) {
        List<ResulLoginActions> actions = resultLoginBody.getActions();
        boolean subscribed = false;
        String combinedAction = "";
        // A null or empty list leaves subscribed false and the key empty, so login finishes as a
        // success right away.
        if (actions != null && actions.size() > 0) {
            String mobileAction = "";
            String realNameAction = "";
            for (ResulLoginActions resulLoginActions : actions) {
                // Any "subscribe" entry sets the flag, and no later entry clears it.
                if (resulLoginActions.getType().equals("subscribe")) {
                    subscribed = true;
                }
                if (resulLoginActions.getType().equals("mobile")) {
                    if (resulLoginActions.getForce().equals("1")) {
                        mobileAction = "";
                    } else {
                        mobileAction = "";
                    }
                }
                if (resulLoginActions.getType().equals("real_name")) {
                    if (resulLoginActions.getForce().equals("1")) {
                        realNameAction = "";
                    } else {
                        realNameAction = "";
                    }
                }
            }
            if (!mobileAction.equals("") && !realNameAction.equals("")) {
                combinedAction = mobileAction + "" + realNameAction;
            } else if (mobileAction.equals("") && realNameAction.equals("")) {
                combinedAction = "";
            } else {
                combinedAction = mobileAction + realNameAction;
            }
        }
        // This is written before routing, so AppConfig.subscribed is updated even when login stops
        // at real-name verification.
        AppConfig.subscribed = subscribed;
        // With auto-login on, the game's login callback hears of success here, before any
        // real-name page and before finishLogin.
        if (WyGameHandler.isAutoLogin) {
            notifyLoginSuccess(accountInfo);
        }
        if (!combinedAction.equals("")) {
            // real_name opens verification as optional and real_name_must opens it as forced. The
            // mobile&real_name variants open it only under the time check below. The other listed
            // keys do nothing more, and an unlisted key finishes login as a success.
            switch (combinedAction) {
                case "real_name":
                    openRealNameAuth(accountInfo, false);
                    break;
                case "real_name_must":
                    openRealNameAuth(accountInfo, true);
                    break;
                case "mobile_must":
                    break;
                case "mobile":
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_key_no_remind_again", "string")), false)) {
                        SpUtils.getInstance().getLong("key_no_remind_again_time").longValue();
                    }
                    break;
                case "mobile&real_name":
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_key_no_remind_again", "string")), false)) {
                        long remindTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        // Verification opens only if the no-remind flag is set and less than
                        // 86,400,000 ms (24 h) has passed since the stored time. For example, a
                        // time saved 10 h ago gives 36,000,000 < 86,400,000, so the page opens; 30
                        // h gives 108,000,000, so it does not.
                        if (System.currentTimeMillis() - remindTime < 24 * 60 * 60 * 1000) {
                            openRealNameAuth(accountInfo, false);
                        }
                    }
                    break;
                case "mobile&real_name_must":
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_key_no_remind_again", "string")), false)) {
                        long remindTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - remindTime < 24 * 60 * 60 * 1000) {
                            openRealNameAuth(accountInfo, true);
                        }
                    }
                    break;
                case "mobile_must&real_name":
                    break;
                case "mobile_must&real_name_must":
                    break;
                default:
                    finishLogin(true, accountInfo, "");
                    break;
            }
            // Every non-empty key quits the auth page here, including the default branch, which
            // has already quit it through finishLogin.
            dismissLoginPage();
        } else {
            finishLogin(true, accountInfo, "");
        }
    }

    public void openRealNameAuth(AccountInfo accountInfo, boolean isCoerce) {
        RealNameFragment f = new RealNameFragment();
        Bundle bundle = new Bundle();
        // The account and the forced flag travel as fragment arguments under keys read from string
        // resources, so RealNameFragment has to read them with the same keys.
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_is_coerce", "string")), isCoerce);
        f.setArguments(bundle);
        if (fragment != null) {
            FragmentUtils.showFragment(fragment.getFragmentManager(), f, ResourceUtils.getResId("wy_content_fl", ""));
        } else {
            // Without a host fragment, verification is skipped and login is reported straight to
            // WyGameHandler as a success.
            WyGameHandler.onLoginResult(true, accountInfo, "");
        }
    }

    /**
     * init is the only place tokenListener is assigned and where a null authHelper becomes
     * non-null, so it must run before startLogin can do anything.
     */
    public void init(IResult<String> callback) {
        this.loginCallback = callback;
        // This inline listener follows the same steps as OneClickTokenListener, except that its
        // error toast uses showLong.
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                if (loginCallback != null) {
                    loginCallback.onSuccess("");
                    loginCallback = null;
                }
                tokenSucceeded = true;

                // Hiding the spinner and disabling fast login happen before the try block, so both
                // take effect even when ret cannot be parsed.
                dismissLoadingDialog();
                WyGameHandler.fastLoginDisabled = true;
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    if ("".equals(tokenRet.getCode())) {
                    }

                    if ("".equals(tokenRet.getCode())) {
                        accelerateLogin(5000);
                    }

                    if ("".equals(tokenRet.getCode())) {
                        // 一键登录成功
                        authHelper.setAuthListener(null);
                        loginInProgress = false;
                        loginWithToken(tokenRet.getToken());
                    }
                } catch (
                        Exception e) {
                    // A parse failure is only printed; the pending-callback step below still runs.
                    e.printStackTrace();
                }

                if (pendingCallback != null && LoginViewDialogFrame.isShowing) {
                    { 
                        pendingCallback.onSuccess("");
                        pendingCallback = null;
                    }
                }
            }


            @Override
            public void onTokenFailed(final String ret) {
                if (loginCallback != null) {
                    loginCallback.onFail("");
                    loginCallback = null;
                }
                // A failure clears tokenSucceeded and settles both callbacks as failed. It then
                // always clears loginInProgress and quits the auth page.
                tokenSucceeded = false;
                dismissLoadingDialog();
                if (pendingCallback != null && LoginViewDialogFrame.isShowing) {
                    pendingCallback.onFail("");
                    pendingCallback = null;
                }


                if (!ret.contains("")) {
                    WyGameHandler.fastLoginDisabled = false;
                    String[] split = ret.split("\",");
                    for (String s : split) {
                        if (s.contains("msg")) {
                            if (showErrorToast) {
                                ToastUtils.showLong(s + "" + ResourceUtils.getString(ResourceUtils.getResId("wy_fast_login_fail_hide", "string")));
                                showErrorToast = false;
                            }
                        }
                    }
                }
                loginInProgress = false;
                dismissLoginPage();
            }
        };
        // The helper is obtained with the listener built above, which is why the listener has to
        // be created first.
        authHelper = PhoneNumberAuthHelper.getInstance(ResourceUtils.getContext(), tokenListener);
        authHelper.getReporter().setLoggerEnable(true);
        // 设置认证 SDK 密钥
        authHelper.setAuthSDKInfo(AppConfig.fastLoginKey);
        authHelper.checkEnvAvailable(2);
        // Clearing first means a repeated init starts with no registered layouts or views before
        // the title layout is added.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResourceUtils.getResId("wy_include_title", "layout"), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // 标题栏关闭按钮，点击退出授权页
                        View closeBtn = findViewById(ResourceUtils.getResId("", ""));

                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                authHelper.quitLoginPage();
                            }
                        });
                    }
                })
                .build());
        // Builds a dialog-style auth page 350 by 240 in size, not anchored to the bottom, with the
        // nav bar, checkbox, logo and account switch hidden and the slogan shown. A null
        // AppConfig.agreementUrl becomes an empty link, so the builder never receives null.
        authHelper.setAuthUIConfig(
                new AuthUIConfig.Builder()
                        .setAppPrivacyOne(ResourceUtils.getString(ResourceUtils.getResId("wy_user_agreement", "string")), AppConfig.agreementUrl == null ? "" : AppConfig.agreementUrl)
                        .setAppPrivacyColor(Color.GRAY, Color.RED)
                        .setNavHidden(true)
                        .setCheckboxHidden(true)
                        .setLogoHidden(true)
                        .setSloganHidden(false)
                        .setSwitchAccHidden(true)
                        .setNumberFieldOffsetX(0)
                        .setNumberLayoutGravity(Gravity.CENTER)
                        .setNumberSize(24)
                        .setNumFieldOffsetY(0)
                        .setPrivacyOffsetY(130)
                        .setPrivacyBefore(ResourceUtils.getString(ResourceUtils.getResId("wy_fast_login_hit", "string")))
                        .setPageBackgroundPath("dialog_page_background")
                        .setLogBtnOffsetY(60)
                        .setNavText(ResourceUtils.getString(ResourceUtils.getResId("wy_fast_login_btn_tv", "string")))
                        .setNavTextSize(15)
                        .setSloganOffsetY(33)
                        .setSloganTextSize(12)
                        .setLogBtnMarginLeftAndRight(0)
                        .setLogBtnWidth(290)
                        .setLogBtnLayoutGravity(Gravity.CENTER)
                        .setLogBtnHeight(51)
                        .setLogBtnBackgroundPath("")
                        .setDialogWidth(350)
                        .setDialogHeight(240)
                        .setDialogBottom(false)
                        .setAuthPageActIn("in_activity", "out_activity")
                        .setAuthPageActOut("in_activity", "out_activity")
                        .setVendorPrivacyPrefix("")
                        .setVendorPrivacySuffix("")
                        .setProtocolGravity(Gravity.CENTER_VERTICAL)
                        .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                        .create()
        );

    }

    /**
     * Sends the SDK token to the server as a fast-type login request. Every failure path calls
     * finishLogin(false, …), and all of them except the server-status and missing-user paths also
     * show a toast.
     */
    protected void loginWithToken(String token) {
        RetrofitUtils.getInstance().login(RequestUtils.getInstance().buildLoginParams("", "", "", "", ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_fast", "string")), "", "", "", token, null), ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_fast", "string")),
                new WyObserver<ResponseBody>("") {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                        finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        super.onNext(responseBody);
                        try {
                            ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);

                            if (resultLoginBody != null) {
                                // A null status throws inside equals and lands in the catch, which
                                // shows the generic failure toast.
                                if (!resultLoginBody.getStatus().equals("")) {
                                    LogUtils.log(resultLoginBody.getErrmsg());
                                    finishLogin(false, null, resultLoginBody.getErrmsg());
                                    return;
                                }

                                if (resultLoginBody.getUser() == null) {
                                    finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                                } else {
                                    // The registration hooks run before handleLoginSuccess, so
                                    // FusionUtil and the register listener learn of the new
                                    // account before the login actions apply.
                                    if (resultLoginBody.getUser().getCreated().equals("1")) {//注册
                                        FusionUtil.getInstance().fusionRegister("oneclick", resultLoginBody.getUser().getId());
                                        if (WyGame.sRegisterAccountListener != null) {
                                            LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                            WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                        }
                                    }

                                    // The account is stamped with the current time and holds the
                                    // password as received; the copy saved through AccountDao is
                                    // encrypted.
                                    final AccountInfo accountInfo = new AccountInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), resultLoginBody.getUser().getPassword(), resultLoginBody.getUser().getToken(), ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_fast", "string")), "", System.currentTimeMillis());
                                    handleLoginSuccess(accountInfo, resultLoginBody);
                                }
                            } else {
                                showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                                finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                            finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                        }
                    }

                    // The Disposable is dropped, so no handle to the request is kept.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });

    }

    /**
     * Order matters: the token is placed in AppConfig and the account is saved before
     * handleLoginActions, which may already report success to the game.
     */
    void handleLoginSuccess(final AccountInfo accountInfo, ResultLoginBody resultLoginBody) {
        AppConfig.token = resultLoginBody.getUser().getToken();

        String name = resultLoginBody.getUser().getName();
        String encryptPwd = EncryptUtils.encrypt(resultLoginBody.getUser().getPassword());
        reportLoginEvent(resultLoginBody.getUser().getId(), name, encryptPwd, resultLoginBody.getUser().getToken(), "6", "");

        handleLoginActions(accountInfo, resultLoginBody);
    }

    void showToast(String message) {
        ToastUtils.showShort(message);
    }

    /**
     * Forwards all arguments unchanged to AccountDao.save.
     */
    private void reportLoginEvent(String id, String name, String encryptPwd, String token, String type, String extra) {
        AccountDao.save(id, name, encryptPwd, token, type, extra);
    }

    /**
     * Quits the auth page when a helper exists, then always reports to WyGameHandler, so a result
     * is delivered even before init.
     */
    void finishLogin(boolean success, AccountInfo accountInfo, String message) {
        if (authHelper != null) {
            authHelper.quitLoginPage();
        }
        WyGameHandler.onLoginResult(success, accountInfo, message);
    }

    /**
     * Quits the auth page without reporting any login result.
     */
    void dismissLoginPage() {
        if (authHelper != null) {
            authHelper.quitLoginPage();
        }
    }

    /**
     * Does nothing when no game login callback is registered; only the uid and token are passed
     * on.
     */
    private void notifyLoginSuccess(AccountInfo accountInfo) {
        if (WyGameHandler.loginCallback != null) {
            LoginInfo loginInfo = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            WyGameHandler.loginCallback.onSuccess(loginInfo);
        }
    }

    public void dismissLoadingDialog() {
        // The reference is kept after dismissing, so a later call dismisses the same dialog again.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * 一键登入状态重置: forgets the env-check result, so the next login sets one-click up again.
     */
    public void reset() {
        // Only the flags are cleared; authHelper, tokenListener, both callbacks and the loading
        // dialog are left as they are.
        tokenSucceeded = false;
        loginInProgress = false;
        WyGameHandler.fastLoginDisabled = false;
    }
}
