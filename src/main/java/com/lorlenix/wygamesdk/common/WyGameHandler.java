/*
 * Coordinates the SDK's lifecycle through static state: initialization, login, payment, logout and
 * relogin, plus overlay views such as the float ball, marquee, popups and test frame. Because
 * every field is static, the class acts as one process-wide state shared by callers and by its own
 * callbacks. initSdk moves iInit to the in-progress state and starts InitUtil; when initCallback
 * is invoked with the result it records success, runs fast-login setup and replays a login that
 * startLogin deferred through sHandler. loginCallback stores the uid and token and sets sIsLogin,
 * which showAds, sendRoleInfo2, reportEvent and pay check before acting.
 */
package com.lorlenix.wygamesdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.ball.TestEnv.TestFrameView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.result.ResultSendRoleInfo.ResultSendRoleInfoBody;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.fast.OneClickUtils;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.subscribe.Marquee.MarqueeFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.DeviceInfo;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.UriUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;

import okhttp3.ResponseBody;
import sdk.core.app.config.AppConfig;

public final class WyGameHandler {
    /**
     * iInit moves among these three values: initSdk sets 1, initCallback success sets 2, and
     * initCallback failure sets 0 again.
     */
    private static final int STATE_INIT_ING = 1;
    static final int STATE_INIT_SUCCESS = 2;
    static final int STATE_INIT_UN = 0;
    private static LoginViewDialogFrame sLoginViewDialogFrame;
    /**
     * Set by startLogin when init has not finished, so initCallback.onSuccess knows to replay the
     * login with the saved activity, flag and mode.
     */
    static boolean sHandler;
    public static int iInit;
    /**
     * Last activity passed to initSdk or startLogin; login dialogs, fusion logins and the deferred
     * login replay all use it.
     */
    public static Activity sActivity;
    /**
     * Remembered from initSdk so startLogin can restart InitUtil with the same splash choice when
     * iInit is back at 0.
     */
    private static boolean sIsShowSplash = true;
    static boolean sIsLogin;
    /**
     * Set by logout so the next startLogin takes the relogin path instead of the login-mode
     * switch.
     */
    private static boolean sIsReLogin;
    /**
     * Only read in this class: pay refuses a new payment while it is true, and
     * showPayDialogDelayed reopens the dialog only while it is true.
     */
    public static boolean isPaying;
    public static String payExtra = "";
    private static PayDialogFrame sPayDialogFrame;
    private static PopupDialogFrame sPopupDialogFrame;
    /**
     * When true, login mode "0" opens the login dialog directly instead of first setting up
     * OneClickUtils.
     */
    public static boolean fastLoginDisabled;
    /**
     * onLoginResult forwards results to loginCallback only when this is false.
     */
    public static boolean isAutoLogin;
    static String sLoginMode = "0";
    /**
     * Set by pay before anything else, so payCallback routes its result to the coin-pay listener
     * or the regular pay listener.
     */
    public static boolean coinPayFlag;
    static int sFastLoginRetryCount;
    @SuppressLint("StaticFieldLeak")
    private static FloatingView sFloatingView;
    @SuppressLint("StaticFieldLeak")
    private static TestFrameView sTestFrameView;
    @SuppressLint("StaticFieldLeak")
    private static MarqueeFrameView sMarqueeFrameView;
    @SuppressLint("StaticFieldLeak")
    private static PopupFrameView sPopupFrameView;

    public static ICallBack<String> initCallback = new ICallBack<String>() {
        @Override
        public void onSuccess(String result) {
            // iInit is set to success before the replay below, so the replayed startLogin proceeds
            // instead of deferring again.
            iInit = STATE_INIT_SUCCESS;

            if (WyGame.sIResultInit != null) {
                WyGame.sIResultInit.onSuccess(result);
            }

            // Fast-login setup runs only when it is enabled and a key is configured.
            if ((AppConfig.fastLoginEnabled) && (!TextUtils.isEmpty(AppConfig.fastLoginKey))) {
                initFastLogin();
            }

            if (sHandler) {
                // The flag is cleared before replaying so a later init success does not start the
                // login a second time.
                sHandler = false;
                // The deferred login is dropped if a login dialog is already up or no activity was
                // recorded.
                if ((!LoginViewDialogFrame.isShowing) && (sActivity != null)) {
                    startLogin(sActivity, isAutoLogin, sLoginMode);
                }
            }
            LogUtils.debug("初始化成功");
        }

        @Override
        public void onFail(String error) {
            // Going back to 0 makes the next startLogin restart InitUtil; sHandler is left as it
            // was, so a later success still replays the pending login.
            iInit = STATE_INIT_UN;
            ToastUtils.showLong(error);
            LogUtils.debug(error);
            if (WyGame.sIResultInit != null) {
                WyGame.sIResultInit.onFail(error);
            }
        }
    };

    public static ICallBack<LoginInfo> loginCallback = new ICallBack<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo info) {
            // Credentials go into AppConfig, where clearLoginInfo later empties them on logout or
            // relogin.
            AppConfig.uid = info.getUid();
            AppConfig.token = info.getToken();
            sIsLogin = true;
            // The float ball appears only when a channel number is set and it is not "3".
            if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3")) {
                showFloatBall();
            }
            FusionUtil.getInstance().fusionLogin();
            if (AppConfig.mqttEnabled) {
                WyMqttService.subscribe(info.getUid(), info.getToken());
            }

            if (WyGame.sIResultLoginInfo != null) {
                WyGame.sIResultLoginInfo.onSuccess(info);
            }
            // Counts successful logins for the whole process; the count is only logged.
            WyGame.sLoginSuccessTimes++;
            Log.i("WkGameTimes", "登录成功次数: " + WyGame.sLoginSuccessTimes);
            // The test frame overlay is shown only in the "test" environment and when an activity
            // is known.
            if (((sActivity != null)) && (AppConfig.environment.equals("test"))) {
                showTestFrame();
            }
        }

        @Override
        public void onFail(String msg) {
            sIsLogin = false;
            LogUtils.debug(msg);
            if (WyGame.sIResultLoginInfo != null) {
                WyGame.sIResultLoginInfo.onFail(msg);
            }
        }
    };

    public static ICallBack<String> payCallback = new ICallBack<String>() {
        @Override
        public void onSuccess(String result) {
            // Routes by coinPayFlag as last set by pay; for example pay(activity, info, true)
            // followed by success reaches sIResultCoinPay. A null listener means the result is
            // dropped.
            if (coinPayFlag) {           //金币支付
                if (WyGame.sIResultCoinPay != null) {
                    WyGame.sIResultCoinPay.onSuccess(result);
                }
            } else {
                if (WyGame.sIResultPay != null) {
                    WyGame.sIResultPay.onSuccess(result);
                }
            }

        }

        @Override
        public void onFail(String msg) {
            if (coinPayFlag) {           //金币支付
                if (WyGame.sIResultCoinPay != null) {
                    WyGame.sIResultCoinPay.onFail(msg);
                }
            } else {
                if (WyGame.sIResultPay != null) {
                    WyGame.sIResultPay.onFail(msg);
                }
            }
        }
    };

    public static void showPopupView(int width, int height, String url, boolean shadeClose, boolean showExit, boolean showEffect, String showBackground, boolean mustConfirm) {
        // An empty url is ignored; otherwise the first call creates and caches the popup view and
        // later calls add to the same instance.
        if (!TextUtils.isEmpty(url)) {
            if (sPopupFrameView == null) {
                sPopupFrameView = PopupFrameView.get().add(width, height, url, shadeClose, showExit, showEffect, showBackground, mustConfirm);
            } else {
                sPopupFrameView.add(width, height, url, shadeClose, showExit, showEffect, showBackground, mustConfirm);
            }
        }
    }

    protected static void showExitDialog(Activity activity) {
        // With a channel number other than "3" the player confirms through a dialog handled by
        // ExitCloseListener; with no channel or "3" the exit goes straight to FusionUtil without
        // asking.
        if ((!TextUtils.isEmpty(FusionUtil.getInstance().channelNum)) && (!FusionUtil.getInstance().channelNum.equals("3"))) {
            new CommonDialog(activity, true, ResourceUtils.getId("wy_my_dialog", "style"), ResourceUtils.getString(ResourceUtils.getId("wy_are_you_sure_quit_game", "string")), new ExitCloseListener(activity)).setPositiveButton(ResourceUtils.getString(ResourceUtils.getId("wy_game_confirm", "string"))).setNegativeButton(ResourceUtils.getString(ResourceUtils.getId("wy_game_cancel", "string"))).setTitle(ResourceUtils.getString(ResourceUtils.getId("wy_warm_prompt", "string"))).show();
        } else {
            FusionUtil.getInstance().exitGame(activity);
        }
    }

    public static void showPopupDialog2(Activity activity, int width, int height, String url, boolean shadeClose, boolean showExit, boolean showEffect, String showBackground, String designWorh, IResult<String> callBack) {
        // Each call builds a new PopupDialogFrame; the float ball is hidden while it shows, and
        // removePopupDialog brings it back. mustConfirm is always passed as false here.
        sPopupDialogFrame = new PopupDialogFrame();
        sPopupDialogFrame.showPopupDialog(activity, width, height, url, shadeClose, showExit, showEffect, showBackground, false, designWorh, callBack);
        InitUtil.isShowFloatBall = false;
        hideFloatBall();
    }

    public static void showAds(Activity activity, String adsId, String adsType) {
        // Ads need a logged-in user; otherwise failure goes to sShowAdsListener if one is set.
        if (sIsLogin) {
            FusionUtil.getInstance().fusionShowAds(activity, adsId, adsType);
        } else {
            if (WyGame.sShowAdsListener != null) {
                WyGame.sShowAdsListener.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_please_login_first", "string")));
            }
        }
    }

    public static void showPayDialogDelayed(final Activity activity, final boolean isCoinPay) {
        // Reopens the pay dialog with no PaymentInfo after 700 ms, only while a payment is in
        // progress and payExtra holds data. new Handler() binds to the calling thread's Looper, so
        // this must run on a thread that has one.
        if (isPaying && !TextUtils.isEmpty(payExtra)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPayDialog(activity, null, isCoinPay);
                }
            }, 700L);
        }
    }

    protected static void startLogin(Activity activity, boolean autoLogin, String loginMode) {
        // The arguments are saved first so a deferred login replayed by initCallback uses them.
        sActivity = activity;
        isAutoLogin = autoLogin;
        sLoginMode = loginMode;
        if (iInit != STATE_INIT_SUCCESS) {
            if (iInit == STATE_INIT_ING) {
                sHandler = true;
                LogUtils.debug("wait for initialization to complete");
            } else if (iInit == STATE_INIT_UN) {
                sHandler = true;
                InitUtil.getInstance().onCreate(activity, sIsShowSplash);
            } else {
                // Reached only when iInit holds a value outside the three states.
                ToastUtils.showLong(ResourceUtils.getString(ResourceUtils.getId("wy_un_init", "string")));
            }
        } else if (sIsReLogin) {
            relogin();
            sIsReLogin = false;
        } else {
            // Only modes "0" and "1" start a login here; for example startLogin(a, false, "2")
            // reports wy_login_fail, while loginMode2 opens mode "2" directly.
            switch (loginMode) {
                case "0":
                    // No channel number, or channel "3", hands the login to FusionUtil instead of
                    // the SDK's own dialog.
                    if (TextUtils.isEmpty(FusionUtil.getInstance().channelNum) || FusionUtil.getInstance().channelNum.equals("3")) {
                        FusionUtil.getInstance().fusionLogin(sActivity);
                    } else {
                        if (TextUtils.isEmpty(AppConfig.fastLoginKey) || fastLoginDisabled) {
                            showLoginDialog("0");
                        } else {
                            // The dialog opens only after one-click setup finishes, whether it
                            // succeeded or failed.
                            OneClickUtils.getInstance().init(new IResult<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    showLoginDialog("0");
                                }

                                @Override
                                public void onFail(String errorMsg) {
                                    showLoginDialog("0");
                                }
                            });
                        }
                    }
                    break;
                case "1":
                    Api.getInstance().visitorLogin(sActivity);
                    break;
                default:
                    if (WyGame.sIResultLoginInfo != null) {
                        WyGame.sIResultLoginInfo.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail", "string")));
                    }
                    break;
            }
        }
    }

    public static void showMarqueeView(Context context, String content, String height, String fontSize, String fontColor, String backgroundColor, String alpha, String time, String times, boolean showExit, String intervals, String designWorh) {
        // Same create-once-then-add caching as the other overlays; all size, color and timing
        // values are passed on as strings unparsed.
        if (sMarqueeFrameView == null) {
            sMarqueeFrameView = MarqueeFrameView.get().add(context, content, height, fontSize, fontColor, backgroundColor, alpha, time, times, showExit, intervals, designWorh);
        } else {
            sMarqueeFrameView.add(context, content, height, fontSize, fontColor, backgroundColor, alpha, time, times, showExit, intervals, designWorh);
        }
    }

    private static void notifyLoginSuccess(AccountInfo info) {
        if (WyGameHandler.loginCallback != null) {
            // A null AccountInfo produces neither success nor failure.
            if (info != null) {
                WyGameHandler.loginCallback.onSuccess(new LoginInfo(info.getUid(), info.getToken()));
            }
        }

    }

    protected static void fusionLogin2(String pf, String channelNum, String accessToken, String openId) {
        Api.getInstance().fusionLogin(pf, channelNum, accessToken, openId);
    }

    protected static void fusionPay2(String channelNum, PaymentInfo info) {
        Api.getInstance().fusionPay(channelNum, info);
    }

    protected static void sendRoleInfo2(RoleInfo info) {
        // These checks only log; the role report below is still sent. info itself must not be
        // null, or the first getter throws.
        if ((TextUtils.isEmpty(info.getGameServerId())) || (TextUtils.isEmpty(info.getRoleLev())) || (TextUtils.isEmpty(info.getRoleName())) || (TextUtils.isEmpty(info.getUid())) || (TextUtils.isEmpty(info.getRoleId()))
                || (info.getGameServerId().equals("0")) || (info.getRoleLev().equals("0")) || (info.getUid().equals("0")) || (info.getRoleId().equals("0"))) {
            LogUtils.debug("角色上报接口参数异常");
        }
        if ((info.getIsCreateRole() != null) && (info.getIsCreateRole().equals("1"))) {
            LogUtils.debug("创角");
        }
        // A final copy lets the observer forward the role after the request completes.
        final RoleInfo roleInfo = info;
        // Roles are reported only while logged in; otherwise the user gets a please-login toast.
        if (sIsLogin) {
            RetrofitUtils.getInstance().sendRoleInfo(
                    RequestUtils.getInstance().roleInfoParams(info),
                    new WyObserver<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onNext(okhttp3.ResponseBody value) {
                            // The superclass handler runs before getBody is read.
                            super.onNext(value);
                            try {
                                ResultSendRoleInfoBody body = getBody(ResultSendRoleInfoBody.class);
                                // Only an "ok" body forwards the role to the channel when one is
                                // set, and in the test environment stores a summary such as
                                // "name:Hero; id:42; Lev:10"; a missing status throws and is
                                // caught below.
                                if ((body != null) &&
                                        (body.getStatus().equals("ok"))) {
                                    if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum)) {
                                        FusionUtil.getInstance().fusionSendRoleInfo(roleInfo);
                                    }

                                    if (AppConfig.environment.equals("test")) {
                                        AppConfig.testRoleInfo = ("name:" + roleInfo.getRoleName() + "; id:" + roleInfo.getRoleId() + "; Lev:" + roleInfo.getRoleLev());
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            ToastUtils.showShort(ResourceUtils.getString(ResourceUtils.getId("wy_please_login_first", "string")));
        }
    }

    protected static void initSdk(String appId, String appSecret, Activity activity, boolean isShowSplash) {
        sActivity = activity;
        sIsShowSplash = isShowSplash;
        // Calls during an in-progress init are ignored; a call after success starts init again
        // because only state 1 is checked.
        if (iInit != STATE_INIT_ING) {
            if ((TextUtils.isEmpty(appId)) || (TextUtils.isEmpty(appSecret))) {
                // The message shows only whether each value is present, e.g. appId set and secret
                // empty gives ":true  false", never the values themselves.
                ToastUtils.showLong(ResourceUtils.getString(ResourceUtils.getId("wy_init_parameter_error", "string")) + ":" + !TextUtils.isEmpty(appId) + "  " + !TextUtils.isEmpty(appSecret));
                LogUtils.error("Failed init, passed parameter exception:appId is " + !TextUtils.isEmpty(appId) + "  appSecret is " + !TextUtils.isEmpty(appSecret));

            } else {
                // The state is marked in progress before InitUtil starts, so repeated initSdk
                // calls meanwhile are ignored.
                iInit = STATE_INIT_ING;
                AppConfig.appId = appId;
                // Both values are also saved to SpUtils under WY_APP_ID and WY_APP_SECRET
                // alongside AppConfig.
                SpUtils.getInstance().putString("WY_APP_ID", appId);
                AppConfig.appSecret = appSecret;
                SpUtils.getInstance().putString("WY_APP_SECRET", appSecret);
                InitUtil.getInstance().onCreate(activity, isShowSplash);
                LogUtils.debug("WyGameHandler", "init: startActivity");
            }
        } else {
            LogUtils.debug("init loading");
        }

    }

    protected static void reportEvent(String type, String sn, String orderId, String payAmount, String account) {
        // Events are dropped silently when no user is logged in.
        if (sIsLogin) {
            DeviceInfo.reportEvent(type, sn, orderId, payAmount, account);
        }
    }

    public static void onLoginResult(boolean resultStatus, AccountInfo info, String errMsg) {
        // The login dialog is torn down and the float ball allowed again whatever the result.
        if (sLoginViewDialogFrame != null) {
            sLoginViewDialogFrame.onRemove();
            sLoginViewDialogFrame = null;
        }
        InitUtil.isShowFloatBall = true;
        showFloatBallIfAllowed();
        // Results reach loginCallback only when callbacks are enabled, the login was not automatic
        // and the dialog was marked showing; a failure with an empty message is not reported.
        if ((LoginViewDialogFrame.callbackEnabled) && (!isAutoLogin)) {
            if (LoginViewDialogFrame.isShowing) {
                if (resultStatus) {
                    notifyLoginSuccess(info);
                } else if (!TextUtils.isEmpty(errMsg)) {
                    if (loginCallback != null) {
                        loginCallback.onFail(errMsg);
                    }
                }
            }
        } else {
            // A skipped result turns callbacks back on, so only the login that disabled them is
            // muted.
            LoginViewDialogFrame.callbackEnabled = true;
        }
        // Clearing the flag lets showLoginDialog open a dialog again.
        LoginViewDialogFrame.isShowing = false;
    }

    static void showPayDialog(Activity activity, PaymentInfo info, boolean isCoinPay) {
        // removePayDialog shows the float ball again, so hiding it below must come after this step
        // to leave it hidden.
        if (sPayDialogFrame != null) {
            removePayDialog();
            sPayDialogFrame = null;
        }
        sPayDialogFrame = PayDialogFrame.get();
        sPayDialogFrame.show(activity, info, payExtra, isCoinPay);
        InitUtil.isShowFloatBall = false;
        hideFloatBall();
    }

    public static void openPopupFromUrl(String wyUrl) {
        Uri uri = Uri.parse(wyUrl);
        String url = UriUtils.getQueryParameter(uri, "url");
        String action = UriUtils.getQueryParameter(uri, "action");
        String showBackground = UriUtils.getQueryParameter(uri, "landscape");
        // The flags are true only when their query value is exactly "1".
        boolean showEffect = UriUtils.getQueryParameter(uri, "is_alpha").equals("1");
        boolean showExit = UriUtils.getQueryParameter(uri, "close_button").equals("1");
        // "close" hides the popup but keeps the cached view for reuse.
        if (action.equals("close")) {
            removePopupView(false);
        } else {
            int width = 0;
            int height = 0;
            try {
                // Sizes are given in dp and converted to pixels; an empty value means 0. A
                // non-numeric value is caught below, so width=300&height=abc keeps dp2px(300) for
                // width and leaves height at 0.
                width = TextUtils.isEmpty(UriUtils.getQueryParameter(uri, "width")) ? 0 : DeviceInfo.dp2px(Integer.parseInt(UriUtils.getQueryParameter(uri, "width")));
                height = TextUtils.isEmpty(UriUtils.getQueryParameter(uri, "height")) ? 0 : DeviceInfo.dp2px(Integer.parseInt(UriUtils.getQueryParameter(uri, "height")));
            } catch (Exception e) {
                LogUtils.error("popup宽度异常，重置为0");
            }
            boolean shadeClose = (!TextUtils.isEmpty(UriUtils.getQueryParameter(uri, "shade_close"))) && (UriUtils.getQueryParameter(uri, "shade_close").equals("1"));
            boolean mustConfirm = (!TextUtils.isEmpty(UriUtils.getQueryParameter(uri, "close_docker"))) && (UriUtils.getQueryParameter(uri, "close_docker").equals("1"));
            if (!TextUtils.isEmpty(url)) {
                showPopupView(width, height, ResourceUtils.formatUrl(url), shadeClose, showExit, showEffect, showBackground, mustConfirm);
            }
        }
    }

    protected static void pay(Activity activity, PaymentInfo info, boolean isCoinPay) {
        // Set first so the failure below reaches the listener that matches this payment type.
        coinPayFlag = isCoinPay;
        // A non-numeric amount fails at once without checking the login or payment state.
        if (!ResourceUtils.isNumber(info.getOrderAmount())) {
            if (payCallback != null) {
                payCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_fill_in_completely", "string")));
                LogUtils.debug("pay fail:The amount is not a number");
            }
        } else if ((sIsLogin) && (!isPaying)) {
            // No channel or channel "3" pays through FusionUtil; other channels show the SDK's pay
            // dialog.
            if ((TextUtils.isEmpty(FusionUtil.getInstance().channelNum)) || (FusionUtil.getInstance().channelNum.equals("3"))) {
                FusionUtil.getInstance().fusionPayAction(activity, info);
            } else {
                showPayDialog(activity, info, isCoinPay);
            }
        } else {
            // The payment-in-progress message wins: a logged-out user with a payment running sees
            // wy_paying_please_retry.
            ToastUtils.showShort(ResourceUtils.getString(ResourceUtils.getId(isPaying ? "wy_paying_please_retry" : "wy_please_login_first", "string")));
        }
    }

    static void showLoginDialog(String mode) {
        // The showing flag is set before the dialog opens so a second call while it is up only
        // shows a retry toast; onLoginResult clears it.
        if (!LoginViewDialogFrame.isShowing) {
            LoginViewDialogFrame.isShowing = true;
            if (sLoginViewDialogFrame != null) {
                sLoginViewDialogFrame = null;
            }
            sLoginViewDialogFrame = LoginViewDialogFrame.get();
            sLoginViewDialogFrame.show(sActivity, mode);
            InitUtil.isShowFloatBall = false;
            hideFloatBall();
        } else {
            ToastUtils.showShort(ResourceUtils.getString(ResourceUtils.getId("wy_logging_please_retry", "string")));
        }
    }

    public static void removeMarqueeView(boolean destroy) {
        // With destroy false the view is removed but kept, so the next showMarqueeView reuses it
        // through add.
        if (sMarqueeFrameView != null) {
            sMarqueeFrameView.remove();
            if (destroy) {
                sMarqueeFrameView = null;
            }
        }
    }

    public static void removePopupView(boolean destroy) {
        // The destroy flag is passed on to the view, and the cached reference is dropped only when
        // it is true.
        if (sPopupFrameView != null) {
            sPopupFrameView.remove(destroy);
            if (destroy) {
                sPopupFrameView = null;
            }
        }
    }

    private static void clearLoginInfo() {
        AppConfig.token = "";
        AppConfig.userName = "";
        AppConfig.uid = "";
    }

    // Retries the one-click login setup up to three times, one second apart.
    static void initFastLogin() {
        OneClickUtils.getInstance().init(new IResult<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFail(String errorMsg) {
                sFastLoginRetryCount++;
                if (sFastLoginRetryCount > 3) {
                    sFastLoginRetryCount = 0;
                    return;
                }
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.error("fast login init:重试" + sFastLoginRetryCount + "次");
                        initFastLogin();
                    }
                }, 1000L);
            }
        });
    }

    public static IWXAPI getWxApi() {
        // The WeChat app id falls back to the value in SpUtils and is cached into AppConfig; with
        // neither set the result is null. Each call creates and registers a new IWXAPI.
        if (TextUtils.isEmpty(AppConfig.wxAppId)) {
            if (TextUtils.isEmpty(SpUtils.getInstance().getString("wxAppId"))) {
                return null;
            }
            AppConfig.wxAppId = SpUtils.getInstance().getString("wxAppId");
        }
        IWXAPI wxApi = WXAPIFactory.createWXAPI(
                ResourceUtils.getContext(), AppConfig.wxAppId, false);
        wxApi.registerApp(AppConfig.wxAppId);
        return wxApi;
    }

    public static void hideFloatBall() {
        // Only visibility changes; the view stays cached, unlike removeFloatBall.
        if (sFloatingView != null) {
            sFloatingView.setVisibility(false);
        }
    }

    private static void showFloatBall() {
        // A hidden-ball config stops the ball from being created or re-added.
        if (AppConfig.floatBallHidden) {
            return;
        }
        if (sFloatingView == null) {
            sFloatingView = FloatingView.get().add();
        } else {
            sFloatingView.add();
        }
    }

    public static void showFloatNotification(String text, String imgUrl) {
        // Does nothing until the float ball has been created.
        if (sFloatingView != null) {
            sFloatingView.floatBallNotification(text, imgUrl);
        }
    }

    public static void showTestFrame() {
        if (sTestFrameView == null) {
            sTestFrameView = TestFrameView.get().add();
        } else {
            sTestFrameView.add();
        }
    }

    protected static void logout() {
        String msg;
        // Logout marks sIsReLogin so the next startLogin goes through relogin; the float ball is
        // hidden, not destroyed.
        if (sIsLogin) {
            sIsLogin = false;
            sIsReLogin = true;
            clearLoginInfo();
            WyMqttService.getInstance().disconnect();
            hideFloatBall();
            FusionUtil.getInstance().fusionLogout();
            // The toast key depends on whether a user was logged in.
            msg = "wy_please_login_exit";
        } else {
            msg = "wy_please_login_first";
        }

        ToastUtils.showShort(ResourceUtils.getString(ResourceUtils.getId(msg, "string")));
    }

    public static void removeFloatBall() {
        // Drops the view so the next showFloatBall creates a fresh one.
        if (sFloatingView != null) {
            sFloatingView.remove();
            sFloatingView = null;
        }
    }

    public static void removePayDialog() {
        if (sPayDialogFrame != null) {
            sPayDialogFrame.onRemove();
            sPayDialogFrame = null;
        }
        // The float ball is allowed again even when no pay dialog existed.
        InitUtil.isShowFloatBall = true;
        showFloatBallIfAllowed();
    }

    public static void removePopupDialog() {
        if (sPopupDialogFrame != null) {
            sPopupDialogFrame.onRemove();
            sPopupDialogFrame = null;
        }
        InitUtil.isShowFloatBall = true;
        showFloatBallIfAllowed();
    }

    public static void removeTestFrame() {
        if (sTestFrameView != null) {
            sTestFrameView.remove();
            sTestFrameView = null;
        }
    }

    /**
     * Login modes 2 to 4 open the dialog directly, bypassing startLogin's mode switch, which only
     * accepts "0" and "1".
     */
    public static void loginMode3() {
        showLoginDialog("3");
    }

    public static void loginMode2() {
        showLoginDialog("2");
    }

    public static void showFloatBallIfAllowed() {
        if (!AppConfig.floatBallHidden) {
            if (sFloatingView != null) {
                sFloatingView.setVisibility(true);
            }
        }

    }

    public static void loginMode4() {
        showLoginDialog("4");
    }

    /**
     * Used only by relogin to open the dialog in mode "1".
     */
    private static void loginMode1() {
        showLoginDialog("1");
    }

    protected static void relogin() {
        // Auto-login is turned off so the new login needs user action.
        AppConfig.autoLogin = false;
        // After logout the credentials are already cleared; this branch only disconnects MQTT and
        // starts a new login.
        if (sIsReLogin) {
            sIsReLogin = false;
            WyMqttService.getInstance().disconnect();
            if (TextUtils.isEmpty(FusionUtil.getInstance().channelNum) || (FusionUtil.getInstance().channelNum.equals("3"))) {
                FusionUtil.getInstance().fusionLogin(sActivity);
            } else {
                loginMode1();
            }
            //一键登入状态重置
            if (!TextUtils.isEmpty(AppConfig.fastLoginKey)) {
                OneClickUtils.getInstance().reset();
            }
        } else if (sIsLogin) {
            sIsLogin = false;
            clearLoginInfo();
            WyMqttService.getInstance().disconnect();
            if (TextUtils.isEmpty(FusionUtil.getInstance().channelNum) || (FusionUtil.getInstance().channelNum.equals("3"))) {
                FusionUtil.getInstance().fusionLogin(sActivity);
            } else {
                loginMode1();
            }
            //一键登入状态重置
            if (!TextUtils.isEmpty(AppConfig.fastLoginKey)) {
                OneClickUtils.getInstance().reset();
            }
        } else {
            ToastUtils.showShort(ResourceUtils.getString(ResourceUtils.getId("wy_please_login_first", "string")));
        }
    }
}
