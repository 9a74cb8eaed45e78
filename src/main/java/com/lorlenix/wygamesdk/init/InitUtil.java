/*
 * Drives SDK start-up. onCreate picks the saved base URL index; init points the global Retrofit
 * domain at that URL and sends the init request; the observers then call back into handleInitData,
 * redirectInit or initFail through the package-level fields and methods. handleInitData copies the
 * returned settings into FusionUtil and AppConfig, using empty strings for nulls. It then sends
 * the apl request and either opens the splash page or reports success to
 * WyGameHandler.initCallback.
 */
package com.lorlenix.wygamesdk.init;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import sdk.core.app.config.AppConfig;

/**
 * Runs the init request (retries and base-URL failover in InitObserver, redirect in
 * RedirectInitObserver), applies the settings it returns and reports to WyGameHandler.initCallback.
 */
public class InitUtil {

    /**
     * getInstance creates this on first use without any locking.
     */
    private static InitUtil sInstance;
    /** False while a login, pay or popup dialog is up; the float ball shows only when true. */
    public static boolean isShowFloatBall = true;

    /**
     * Index into RetrofitUtils.BaseUrlLists of the URL that init points the global domain at.
     */
    int baseUrlIndex;
    /**
     * Attempts made so far; onCreate resets it to 0 before each start-up.
     */
    int connectTimes;
    /** Retries on one base URL before moving to the next. */
    int initRetryTimes = 2;
    /**
     * Replaced on every onCreate and initOnResume, so the splash page starts from the most recent
     * activity.
     */
    private Activity activity;
    private boolean isShowSplash;

    public static InitUtil getInstance() {
        if (sInstance == null) {
            sInstance = new InitUtil();
        }
        return sInstance;
    }

    public void onCreate(Activity activity, boolean isShowSplash) {
        this.activity = activity;
        this.isShowSplash = isShowSplash;
        connectTimes = 0;
        String savedIndex = SpUtils.getInstance().getString("base_url_index");
        // A saved value that fails isDigits falls back to index 0.
        baseUrlIndex = ResourceUtils.isDigits(savedIndex) ? Integer.parseInt(savedIndex) : 0;
        // Example: with three URLs, a saved index of 3 exceeds the last index 2 and resets to 0,
        // so a shortened list is never indexed past its end.
        if (baseUrlIndex > RetrofitUtils.BaseUrlLists.size() - 1) {
            baseUrlIndex = 0;
        }
        init();
    }

    public void initOnResume(Activity activity) {
        this.activity = activity;
    }

    public void initOnStop() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    void init() {
        // The domain is set before the request is sent, so the request goes to the chosen URL.
        RetrofitUrlManager.getInstance().setGlobalDomain(RetrofitUtils.BaseUrlLists.get(baseUrlIndex));
        RetrofitUtils.getInstance().init(RequestUtils.getInstance().buildInit(), new InitObserver(this, "init"));
    }

    void redirectInit() {
        // Sends the same init body to AppConfig.redirectUrl instead of a URL from the base list.
        RetrofitUtils.getInstance().redirectInit(AppConfig.redirectUrl, RequestUtils.getInstance().buildInit(), new RedirectInitObserver(this, "redirectInit"));
    }

    void handleInitData(ResultInitBody body) {
        // Without a data block every setting keeps its previous value, but the apl request and the
        // success report below still follow.
        ResultInitBody.Data data = body.getData();
        if (data != null) {
            // nonNull turns each missing string into "". For channelNum this means a missing
            // channel is read by FusionUtil as a channel that owns the account and billing.
            FusionUtil.getInstance().channelNum = nonNull(data.getChannel());
            FusionUtil.getInstance().appId = nonNull(data.getFusionAppId());
            AppConfig.wxAppId = nonNull(data.getWxAppId());
            sharedPrefPutString("wxAppId", AppConfig.wxAppId);
            AppConfig.fastLoginKey = nonNull(data.getFastLoginKey());
            AppConfig.fastLoginEnabled = data.isFastLoginEnabled();
            AppConfig.floatBallHidden = data.isFloatBallHidden();
            AppConfig.mqttEnabled = data.isMqttEnabled();
            AppConfig.mqttBroker = nonNull(data.getMqttBroker());
            AppConfig.customerQq = nonNull(data.getCustomerQq());
            AppConfig.agreementUrl = nonNull(data.getAgreementUrl());
            AppConfig.privacyUrl = nonNull(data.getPrivacyUrl());
            AppConfig.h5GameUrl = nonNull(data.getH5GameUrl());
            AppConfig.defaultGameUrl = nonNull(data.getDefaultGameUrl());
            AppConfig.fallbackGameUrl = nonNull(data.getFallbackGameUrl());
            AppConfig.campaignId = nonNull(data.getCampaignId());
            AppConfig.boostLengthLimit = nonNull(data.getBoostLengthLimit());
            AppConfig.logoImageUrl = nonNull(data.getLogoImageUrl());
            // An empty or missing showGameIcon defaults to "1"; an empty or missing environment
            // defaults to "release".
            AppConfig.showGameIcon = TextUtils.isEmpty(data.getShowGameIcon()) ? "1" : data.getShowGameIcon();
            AppConfig.registerDisabled = data.isRegisterDisabled();
            AppConfig.notifyInitOnClose = data.isNotifyInitOnClose();
            AppConfig.autoLogin = data.isAutoLogin();
            AppConfig.environment = TextUtils.isEmpty(data.getEnvironment()) ? "release" : data.getEnvironment();
            AppConfig.testReportUrl = nonNull(data.getTestReportUrl());
            sharedPrefPutString("BaseUrlTestReport", AppConfig.testReportUrl);
            AppConfig.fusionOneFirstParam = nonNull(data.getFusionOneFirstParam());
            AppConfig.fusionOneSecondParam = nonNull(data.getFusionOneSecondParam());
            AppConfig.fusionTwoFirstParam = nonNull(data.getFusionTwoFirstParam());
            AppConfig.fusionTwoSecondParam = nonNull(data.getFusionTwoSecondParam());
            AppConfig.fusionFourParam = nonNull(data.getFusionFourParam());
            AppConfig.fusionFiveParam = nonNull(data.getFusionFiveParam());
            AppConfig.fusionSixParam = nonNull(data.getFusionSixParam());
            AppConfig.fusionPayParam = nonNull(data.getFusionPayParam());
        }
        // Sent on every successful init, whether or not the answer had data.
        RetrofitUtils.getInstance().sendApl(RequestUtils.getInstance().buildApl(), new SendAplObserver(this));
        // With a splash page, init is reported when the page closes (WebGameActivity.finishWithSuccess
        // or its wy_close_splash url).
        if (isShowSplash && AppConfig.notifyInitOnClose
                && (!TextUtils.isEmpty(AppConfig.defaultGameUrl) || !TextUtils.isEmpty(AppConfig.fallbackGameUrl))) {
            // Example: with isShowSplash and notifyInitOnClose true and only fallbackGameUrl set,
            // the splash page still opens, and initCallback is not called here.
            activity.startActivity(new Intent(activity, WebGameActivity.class));
        } else if (WyGameHandler.initCallback != null) {
            WyGameHandler.initCallback.onSuccess(ResourceUtils.getString(ResourceUtils.getId("wy_init_success", "string")));
        }
    }

    /**
     * Does nothing when the game has registered no init callback.
     */
    void initFail(String msg) {
        if (WyGameHandler.initCallback != null) {
            WyGameHandler.initCallback.onFail(msg);
        }
    }

    void sharedPrefPutString(String key, String value) {
        SpUtils.getInstance().putString(key, value);
    }

    /**
     * Null becomes ""; any other value, including "", is returned unchanged.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
