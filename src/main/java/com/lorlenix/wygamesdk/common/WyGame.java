/*
 * Static public entry point for a game. It stores the game's callbacks in static fields, forwards
 * each request to WyGameHandler, and relays activity lifecycle events to FusionUtil and the other
 * subsystems. Call order matters: onCreate must run before init, and onResume before login, or the
 * call only shows an integration-error toast. The result classes in this package, such as
 * InitCallback, LoginCallback and PayCallback, read the static callback fields later, so each new
 * request replaces the previous caller's callback. Moves between background and foreground are
 * tracked through isForeground, which onStop sets and onResume restores.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.lorlenix.wygamesdk.app.WyApplication;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.RegisterAccountListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.DeviceInfo;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.view.WyActivityManager;
import sdk.core.app.config.AppConfig;

public class WyGame {

    /**
     * Game's init callback. Every init call replaces it, and InitCallback reads it when the SDK
     * reports its result.
     */
    public static IResult<String> sIResultInit;
    /**
     * LoginCallback delivers normal login results to sIResultLoginInfo; fusionSdkLogin sets
     * sIResultFusionSdkLogin.
     */
    public static IResult<LoginInfo> sIResultLoginInfo, sIResultFusionSdkLogin;
    public static IResult<RealNameInfo> sIResultRealName;
    public static OnExitListener sOnExitListener;
    public static SwitchAccountListener sSwitchAccountListener;
    public static RegisterAccountListener sRegisterAccountListener;
    public static IResult<String> sShowAdsListener;
    /**
     * LoginCallback increments this on each successful login and logs it; nothing here resets it.
     */
    public static int sLoginSuccessTimes;
    /**
     * Counts login calls accepted on the main thread after onResume; it is used only in log
     * output.
     */
    private static int sInvokeLoginTimes;
    /**
     * pay sets sIResultPay and h5CoinPay sets sIResultCoinPay, and PayCallback chooses between
     * them by WyGameHandler.coinPayFlag. fusionSdkPayInit sets sIResultFusionPay.
     */
    public static IResult<String> sIResultPay, sIResultCoinPay, sIResultFusionPay;

    /**
     * Starts true. onStop sets it from ResourceUtils.isAppForeground, and onResume sets it back to
     * true only after it has been false.
     */
    public static boolean isForeground = true;
    /**
     * onCreate and onResume each set one of these once, and nothing here clears them; they gate
     * init and login.
     */
    private static boolean isOnCreate, isOnResume;
    /**
     * Retry counter shared by both init overloads while they wait for an OAID on Android 10 and
     * later. It is reset to 0 when the fourth attempt stops waiting.
     */
    private static int connectTimes = 0;
    /**
     * 微信api
     */
    public static IWXAPI iwxapi;

    /**
     * 获取微信api
     */
    public static IWXAPI getWyApi() {
        // A cached api takes priority; otherwise WyGameHandler supplies one, and this method does
        // not store that result in iwxapi.
        if (iwxapi != null) {
            return iwxapi;
        }
        return WyGameHandler.getWxApi();
    }

    /**
     * 获取H5游戏地址
     *
     * @return H5游戏地址
     */
    public static String getH5GameUrl() {
        return AppConfig.h5GameUrl;
    }

    /**
     * 获取活动id
     *
     * @return 活动id
     */
    public static String getWyCampaignId() {
        LogUtils.log("getWyCampaignId");
        return AppConfig.campaignId;
    }

    /**
     * 获取包id
     *
     * @return 包id
     */
    public static String getWyPackageId() {
        LogUtils.log("getWyPackageId");
        return AppConfig.campaignId;
    }

    /**
     * 获取SDK版本号
     */
    public static String getWySdkVersion() {
        return ResourceUtils.sdkVersion;
    }

    /**
     * @return true:支持广告，false:不支持广告
     */
    public static boolean isSurportAds() {
        LogUtils.log("isSurportAds");
        // Ads support is always reported as false here.
        return false;
    }

    public static void wyShowAds(Activity activity, String adsId, String showAdsType, IResult<String> callback) {
        LogUtils.log("wyShowAds adType:" + showAdsType);
        // The callback is stored before validation, so the parameter-error failure below can go
        // through sShowAdsListener.
        sShowAdsListener = callback;
        // A null activity or an empty ad id fails at once, and WyGameHandler is not called.
        if (activity == null || TextUtils.isEmpty(adsId)) {
            if (sShowAdsListener != null) {
                sShowAdsListener.onFail("广告接口传入参数异常");
            }
            return;
        }
        WyGameHandler.showAds(activity, adsId, showAdsType);
    }

    public static void adView(String eventType, String eventCode, String tcId, String dspId, String adType) {
        LogUtils.log("adView");
        WyGameHandler.reportEvent(eventType, eventCode, tcId, dspId, adType);
    }

    public static void commitRoleInfo(RoleInfo roleInfo) {
        LogUtils.log("commitRoleInfo");
        WyGameHandler.sendRoleInfo2(roleInfo);
    }

    /**
     * 初始化函数
     *
     * @param appId    游戏Id
     * @param appKey   游戏Key
     * @param activity 当前Activity
     * @param callBack 初始化结果回调
     */
    public static void init(String appId, String appKey, Activity activity, IResult<String> callBack) {
        // Enforces call order: without onCreate, this shows a toast and returns without storing
        // the callback or starting init.
        if (!isOnCreate) {
            ToastUtils.showToast("接入错误，WyGame.onCreate()方法未调用");
            LogUtils.log("接入错误，WyGame.onCreate()方法未调用");
            return;
        }

        if (activity == null) {
            ToastUtils.showErrorToast(
                    ResourceUtils.getString(
                            ResourceUtils.getResourceId(
                                    "wy_init_parameter_error", "string"))
            );
            return;
        }

        LogUtils.log("init: " + activity.toString());
        // Replaces any earlier init callback. The delayed retries call init again and set it to
        // the same value.
        sIResultInit = callBack;

        // Below Android 10, init starts at once with showTestFrame true. From Android 10 on, init
        // starts at once only when OAID is supported and the OAID is non-empty; in every other
        // case it waits for the OAID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WyGameHandler.initSdk(appId, appKey, activity, true);
        } else {
            if (WyApplication.isSupportOaid() && !TextUtils.isEmpty(WyApplication.getOaid())) {
                WyGameHandler.initSdk(appId, appKey, activity, true);
            } else {
                // Example with no OAID: calls 1 to 3 each repost init after 500 ms. On the fourth
                // call connectTimes becomes 4, is reset to 0, and init goes ahead without the
                // OAID, about 1.5 s after the first call.
                connectTimes++;
                if (connectTimes <= 3) {
                    // new Handler() binds to the calling thread's Looper, so init must be called
                    // on a thread that has one, normally the main thread.
                    new Handler().postDelayed(() -> init(appId, appKey, activity, callBack), 500);
                } else {
                    connectTimes = 0;
                    WyGameHandler.initSdk(appId, appKey, activity, true);
                }
            }
        }
    }

    /**
     * Same flow as the four-argument init, except that showTestFrame is passed through to initSdk
     * instead of true, and retries call this overload.
     */
    public static void init(String appId, String appKey, Activity activity, boolean showTestFrame, IResult<String> callBack) {
        if (!isOnCreate) {
            ToastUtils.showToast("接入错误，WyGame.onCreate()方法未调用");
            LogUtils.log("接入错误，WyGame.onCreate()方法未调用");
            return;
        }

        if (activity == null) {
            ToastUtils.showErrorToast(
                    ResourceUtils.getString(
                            ResourceUtils.getResourceId(
                                    "wy_init_parameter_error", "string"))
            );
            return;
        }

        LogUtils.log("init: " + activity.toString());
        sIResultInit = callBack;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WyGameHandler.initSdk(appId, appKey, activity, showTestFrame);
        } else {
            if (WyApplication.isSupportOaid() && !TextUtils.isEmpty(WyApplication.getOaid())) {
                WyGameHandler.initSdk(appId, appKey, activity, showTestFrame);
            } else {
                // Shares connectTimes with the other overload, so calls to both overloads count
                // toward the same three retries.
                connectTimes++;
                if (connectTimes <= 3) {
                    new Handler().postDelayed(() -> init(appId, appKey, activity, showTestFrame, callBack), 500);
                } else {
                    connectTimes = 0;
                    WyGameHandler.initSdk(appId, appKey, activity, showTestFrame);
                }
            }
        }
    }

    /**
     * 获取oaid，去掉"-"后为全0时返回空字符串
     */
    public static String getWyOaid() {
        // DeviceInfo.getOaid must return non-null here, or the replace call throws
        // NullPointerException.
        String oaid = DeviceInfo.getOaid();
        if (ResourceUtils.isSameString(oaid.replace("-", ""), "0")) {
            return "";
        }
        return oaid;
    }

    /**
     * 登录 注：函数是在mainThread中执行
     *
     * @param activity 当前Activity
     */
    public static void login(Activity activity, IResult<LoginInfo> callBack) {
        // Login is refused with a toast until onResume has run at least once.
        if (isOnResume) {
            if (activity == null) {
                ToastUtils.showErrorToast(
                        ResourceUtils.getString(
                                ResourceUtils.getResourceId(
                                        "wy_login_parameter_error", "string"))
                );
                return;
            }
            // Only the main thread may start login; a call from another thread gets an error toast
            // and its callback is not stored.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                sInvokeLoginTimes++;
                LogUtils.log("login总次数: " + sInvokeLoginTimes + "  activity:" + activity.toString());
                sIResultLoginInfo = callBack;
                // This overload always passes false and login mode "0"; use the four-argument
                // overload to pass other values.
                WyGameHandler.startLogin(activity, false, "0");
            } else {
                ToastUtils.showErrorToast("未在主线程调用接口");
            }
        } else {
            ToastUtils.showToast("WyGame.onResume()接口未调用");
            LogUtils.log("接入错误，WyGame.onResume()接口未调用");
        }
    }

    /**
     * 登录 注：函数是在mainThread中执行
     *
     * @param activity  当前Activity
     * @param loginType 登录类型，为空时使用"0"
     */
    public static void login(Activity activity, boolean showTestFrame, String loginType, IResult<LoginInfo> callBack) {
        if (isOnResume) {
            if (activity == null) {
                ToastUtils.showErrorToast(
                        ResourceUtils.getString(
                                ResourceUtils.getResourceId(
                                        "wy_login_parameter_error", "string"))
                );
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                sInvokeLoginTimes++;
                LogUtils.log("login总次数: " + sInvokeLoginTimes + "  activity:" + activity.toString());
                sIResultLoginInfo = callBack;
                // A null or empty loginType falls back to "0".
                WyGameHandler.startLogin(activity, showTestFrame, TextUtils.isEmpty(loginType) ? "0" : loginType);
            } else {
                ToastUtils.showErrorToast("未在主线程调用接口");
            }
        } else {
            ToastUtils.showToast("WyGame.onResume()接口未调用");
            LogUtils.log("接入错误，WyGame.onResume()接口未调用");
        }
    }

    /**
     * 注销
     */
    public static void logout() {
        LogUtils.log("logout");
        WyGameHandler.logout();
    }

    /**
     * 切换账号
     */
    public static void switchAccount() {
        LogUtils.log("switchAccount");
        // Switching account calls relogin only when invoked on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            WyGameHandler.relogin();
        } else {
            ToastUtils.showErrorToast("未在主线程调用接口");
        }
    }

    /**
     * 支付
     *
     * @param channelNum 渠道编号
     */
    public static void fusionSdkPayInit(String channelNum, PaymentInfo paymentInfo, IResult<String> callBack) {
        // There is no thread or null check here; the channel number and payment info go straight
        // to WyGameHandler.fusionPay2.
        sIResultFusionPay = callBack;
        WyGameHandler.fusionPay2(channelNum, paymentInfo);
    }

    /**
     * 支付
     *
     * @param context     Activity上下文
     * @param paymentInfo 支付信息
     * @param callBack    支付结果回调
     */
    public static void pay(Activity context, PaymentInfo paymentInfo, IResult<String> callBack) {
        LogUtils.log("pay");
        // When ResourceUtils.isBlocked is true, this returns without a message and the callback is
        // never stored or invoked.
        if (ResourceUtils.isBlocked()) {
            return;
        }

        if (context == null) {
            ToastUtils.showErrorToast(
                    ResourceUtils.getString(
                            ResourceUtils.getResourceId(
                                    "wy_create_order_parameter_error", "string"))
            );
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sIResultPay = callBack;
            // The false flag marks a normal payment; PayCallback uses WyGameHandler.coinPayFlag to
            // choose between sIResultPay and sIResultCoinPay.
            WyGameHandler.pay(context, paymentInfo, false);
        } else {
            ToastUtils.showErrorToast("未在主线程调用接口");
        }
    }

    /**
     * H5发起虚拟币支付接口
     */
    public static void h5CoinPay(Activity context, PaymentInfo paymentInfo, IResult<String> callBack) {
        if (ResourceUtils.isBlocked()) {
            return;
        }

        if (context == null) {
            ToastUtils.showErrorToast(
                    ResourceUtils.getString(
                            ResourceUtils.getResourceId(
                                    "wy_create_order_parameter_error", "string"))
            );
            return;
        }
        // Unlike pay, this has no main-thread check. The true flag marks coin pay, so PayCallback
        // routes results to sIResultCoinPay.
        sIResultCoinPay = callBack;
        WyGameHandler.pay(context, paymentInfo, true);
    }

    /**
     * 实名认证接口
     */
    public static void realName(IResult<RealNameInfo> callback) {
        LogUtils.log("realName");
        sIResultRealName = callback;
        WyGameHandler.loginMode4();
    }

    /**
     * 退出
     *
     * @param activity             当前Activity
     * @param onCustomExitListener 退出结果回调
     */
    public static void exit(Activity activity, OnExitListener onCustomExitListener) {
        LogUtils.log("exit");
        sOnExitListener = onCustomExitListener;
        WyGameHandler.showExitDialog(activity);
    }

    /**
     * 设置切换账号回调
     *
     * @param switchAccountListener 设置切换账号回调
     */
    public static void setSwitchAccountListener(SwitchAccountListener switchAccountListener) {
        LogUtils.log("setSwitchAccountListener");
        sSwitchAccountListener = switchAccountListener;
    }

    /**
     * 注册账号
     */
    public static void setRegisterAccountListener(RegisterAccountListener registerAccountListener) {
        LogUtils.log("setRegisterAccountListener");
        sRegisterAccountListener = registerAccountListener;
    }

    /**
     * 当前APP悬浮球通知
     *
     * @param text 通知内容
     * @param sign 标记通知签名
     */
    public static void floatBallNotification(String text, String sign) {
        WyGameHandler.showFloatNotification(text, sign);
    }

    /**
     * 融合sdk登录
     */
    public static void fusionSdkLogin(String aid, String vid, String url, String nick, IResult<LoginInfo> iResultFusionLogin) {
        sIResultFusionSdkLogin = iResultFusionLogin;
        WyGameHandler.fusionLogin2(aid, vid, url, nick);
    }

    /**
     * Must be called before init. It sets isOnCreate, registers the activity with
     * WyActivityManager and passes the current OAID to FusionUtil.
     */
    public static void onCreate(Activity activity) {
        LogUtils.log("onCreate: ");
        isOnCreate = true;
        WyActivityManager.getInstance().addActivity(activity);
        FusionUtil.getInstance().fusionOnCreate(activity);
        FusionUtil.getInstance().setOaid(DeviceInfo.getOaid());
    }

    public static void onStart(Activity activity) {
        LogUtils.log("onStart: ");
        FusionUtil.getInstance().fusionOnStart(activity);
    }

    public static void onResume(Activity activity) {
        LogUtils.log("onResume: ");
        isOnResume = true;
        FusionUtil.getInstance().fusionOnResume(activity);

        // Only a return from the background (isForeground false after onStop) resubscribes MQTT
        // and records the foreground timestamp, which goes in the first argument of
        // saveBackgroundTimes.
        if (!isForeground) {
            WyMqttService.getInstance().resubscribe();
            DeviceInfo.saveBackgroundTimes(String.valueOf(System.currentTimeMillis()), "");
            isForeground = true;
        }

        InitUtil.getInstance().initOnResume(activity);
        // Passes the coinPayFlag left by the most recent payment request.
        WyGameHandler.showPayDialogDelayed(activity, WyGameHandler.coinPayFlag);
        if (activity != null) {
            // Posting to the decor view runs the boost check later on the main thread rather than
            // inside onResume.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    // Same rule as BoostStateTask but reads DeviceInfo.getBoostDataAlt. flag stays
                    // 0 unless the data is parked in preferences, so the stored "boost" value is
                    // cleared in four cases: the data is empty, it is over the limit, the limit is
                    // empty or not digits, or init has succeeded and the data was saved through
                    // DeviceInfo.
                    int flag = 0;
                    // 数据长度不超过上限时保存，否则清空
                    String boostDataAlt = DeviceInfo.getBoostDataAlt();
                    if (!TextUtils.isEmpty(boostDataAlt) && !TextUtils.isEmpty(AppConfig.boostLengthLimit) && ResourceUtils.isDigits(AppConfig.boostLengthLimit)) {
                        // Example: with boostLengthLimit "200", data of 150 characters is kept,
                        // while 250 characters are dropped and the preference is cleared.
                        if (boostDataAlt.length() <= Integer.parseInt(AppConfig.boostLengthLimit)) {
                            if (!TextUtils.isEmpty(boostDataAlt)) {
                                // If init has not succeeded yet, the data is parked under "boost"
                                // in SpUtils instead of being saved through DeviceInfo.
                                if (WyGameHandler.iInit == WyGameHandler.STATE_INIT_SUCCESS) {
                                    flag = 0;
                                    DeviceInfo.saveBoost(boostDataAlt);
                                } else {
                                    flag = 1;
                                    SpUtils.getInstance().putString("boost", boostDataAlt);
                                }
                            }
                        }
                    }
                    if (flag == 0) {
                        SpUtils.getInstance().putString("boost", "");
                    }
                }
            });
        }
    }

    public static void onPause(Activity activity) {
        LogUtils.log("onPause: ");
        FusionUtil.getInstance().fusionOnPause(activity);
    }

    public static void onStop(Activity activity) {
        LogUtils.log("onStop: ");
        // Recomputed on every onStop. Only when the whole app has left the foreground does it
        // unsubscribe MQTT, remove the marquee and the float-ball sidebar, and save the background
        // timestamp in the second argument.
        isForeground = ResourceUtils.isAppForeground();
        if (!isForeground) {
            WyMqttService.getInstance().unsub();
            WyGameHandler.removeMarqueeView(true);
            DeviceInfo.saveBackgroundTimes("", String.valueOf(System.currentTimeMillis()));
            FloatingMagnetView.removeFloatBallSidebar();
        }
        // These two run on every onStop, whether or not the app went to the background.
        InitUtil.getInstance().initOnStop();
        FusionUtil.getInstance().fusionOnStop(activity);
    }

    public static void onDestroy(Activity activity) {
        LogUtils.log("onDestroy: ");
        // Removes the float ball on every activity destroy, before notifying FusionUtil.
        WyGameHandler.removeFloatBall();
        FusionUtil.getInstance().fusionOnDestroy(activity);
    }

    public static void onRestart(Activity activity) {
        LogUtils.log("onRestart: ");
        FusionUtil.getInstance().fusionOnRestart(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtils.log("onActivityResult:  requestCode: " + requestCode + "resultCode: " + resultCode);
        FusionUtil.getInstance().fusionOnActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtils.log("onNewIntent: ");
        FusionUtil.getInstance().fusionOnNewIntent(activity, intent);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LogUtils.log("onConfigurationChanged");
        FusionUtil.getInstance().fusionOnConfigurationChanged(activity, newConfig);
    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions, int[] grantResults) {
        LogUtils.log("onRequestPermissionsResult:requestCode:" + requestCode);
        // Permission results go to InitUtil first and then to FusionUtil.
        InitUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        FusionUtil.getInstance().fusionOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        LogUtils.log("onWindowFocusChanged：" + hasFocus);
        FusionUtil.getInstance().fusionOnWindowFocusChanged(activity, hasFocus);
    }

}
