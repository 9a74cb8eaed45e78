/*
 * Routes lifecycle events, login, payment, reports, ads and exit to the channel SDK, deciding per
 * call from channelNum, which InitUtil fills from the init answer. Lifecycle events and most
 * reports go out only when a channel is present, and logout goes only to channels that own the
 * account. Channel login and channel pay always call the channel SDK and answer through the game's
 * callbacks in WyGameHandler; ads answer through WyGame.sShowAdsListener. One shared instance
 * holds the channel number and app id.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import channel.ChannelSdk;
import sdk.core.app.config.AppConfig;

/**
 * 融合渠道层: 把登录、支付、上报和广告转给渠道SDK.
 * channelNum comes from the init settings: "0" is the SDK on its own (no channel SDK), "" and "3"
 * let the channel own sign-in, billing and exit, "1".."6" are channels that only get reports.
 */
public class FusionUtil {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FusionUtil sInstance;
    //渠道编号
    public String channelNum = "";
    //渠道应用id
    public String appId = "";

    public static FusionUtil getInstance() {
        if (sInstance == null) {
            synchronized (FusionUtil.class) {
                if (sInstance == null) {
                    sInstance = new FusionUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Any channel other than "0" has a channel SDK beside this one.
     */
    private boolean hasChannel() {
        // An empty channelNum counts as having a channel, because "" is not "0". Until init sets
        // "0", every guarded path calls the channel SDK.
        return !channelNum.equals("0");
    }

    /**
     * "" and "3": the channel owns the account, the billing and the exit.
     */
    private boolean ownsAccount() {
        // Example: "3" and "" return true, while "0" and "5" return false, so fusionLogout does
        // nothing for the latter two.
        return TextUtils.isEmpty(channelNum) || channelNum.equals("3");
    }

    /**
     * Every fusionOn* method funnels through here with just its event name. The activity, intents
     * and result codes are not passed to the channel.
     */
    private void lifecycle(String event) {
        if (hasChannel()) {
            ChannelSdk.onLifecycle(event);
        }
    }

    public void fusionOnCreate(Activity activity) {
        lifecycle("onCreate");
    }

    public void fusionOnStart(Activity activity) {
        lifecycle("onStart");
    }

    public void fusionOnResume(Activity activity) {
        lifecycle("onResume");
    }

    public void fusionOnPause(Activity activity) {
        lifecycle("onPause");
    }

    public void fusionOnStop(Activity activity) {
        lifecycle("onStop");
    }

    public void fusionOnDestroy(Activity activity) {
        lifecycle("onDestroy");
    }

    public void fusionOnRestart(Activity activity) {
        lifecycle("onRestart");
    }

    public void fusionOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lifecycle("onActivityResult");
    }

    public void fusionOnNewIntent(Activity activity, Intent intent) {
        lifecycle("onNewIntent");
    }

    public void fusionOnConfigurationChanged(Activity activity, Configuration newConfig) {
        lifecycle("onConfigurationChanged");
    }

    public void fusionOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        lifecycle("onRequestPermissionsResult");
    }

    public void fusionOnWindowFocusChanged(Activity activity, boolean hasFocus) {
        lifecycle("onWindowFocusChanged");
    }

    public void setOaid(String oaid) {
        // Passed to the channel SDK whatever the channel number is.
        ChannelSdk.setOaid(oaid);
    }

    /**
     * 渠道登录: the channel account goes to the game through the login callback; the game then
     * hands it to WyGame.fusionSdkLogin.
     */
    public void fusionLogin(Activity activity) {
        // openId and accessToken become the LoginInfo. The result reaches the game only through
        // WyGameHandler.loginCallback, and only when one is set.
        ChannelSdk.login(activity, new ChannelSdk.LoginListener() {
            @Override
            public void onLogin(String openId, String accessToken) {
                if (WyGameHandler.loginCallback != null) {
                    WyGameHandler.loginCallback.onSuccess(new LoginInfo(openId, accessToken));
                }
            }
        });
    }

    /**
     * 登录成功后通知渠道
     */
    public void fusionLogin() {
        if (hasChannel()) {
            // Reports the uid held in AppConfig, so call this after login has stored it.
            ChannelSdk.report("login", AppConfig.uid);
        }
    }

    public void fusionLogout() {
        if (ownsAccount()) {
            ChannelSdk.logout();
        }
    }

    /**
     * 渠道支付: the channel's billing answers through the game's pay callback.
     */
    public void fusionPayAction(Activity activity, PaymentInfo info) {
        // Sends the game's bill number and amount. The outcome is mapped to the localized
        // wy_pay_success or wy_pay_fail text rather than the channel's msg, and payCallback is
        // used without a null check, so it must be set before paying.
        ChannelSdk.pay(activity, info.getCpBillNo(), info.getOrderAmount(), new ChannelSdk.ResultListener() {
            @Override
            public void onResult(boolean ok, String msg) {
                if (ok) {
                    WyGameHandler.payCallback.onSuccess(ResourceUtils.getString(ResourceUtils.getId("wy_pay_success", "string")));
                } else {
                    WyGameHandler.payCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_pay_fail", "string")));
                }
            }
        });
    }

    /**
     * 通知渠道订单已支付
     */
    public void fusionPayAction(String orderId, String param) {
        // Unlike the other reports, this one is sent whatever channelNum is.
        ChannelSdk.report("paid", orderId, param);
    }

    public void fusionRegister(String type, String uid) {
        if (hasChannel()) {
            ChannelSdk.report("register", type, uid);
        }
    }

    public void fusionSendRoleInfo(RoleInfo info) {
        if (hasChannel()) {
            // Sends server id, role id, role name and level, in that order.
            ChannelSdk.report("role", info.getGameServerId(), info.getRoleId(), info.getRoleName(), info.getRoleLev());
        }
    }

    public void fusionShowAds(Activity activity, String adsId, String adsType) {
        // With channel "0" the ads listener is told at once that there are no ads, and the channel
        // SDK is never called.
        if (!hasChannel()) {
            if (WyGame.sShowAdsListener != null) {
                WyGame.sShowAdsListener.onFail("no channel ads");
            }
            return;
        }
        // On both success and failure, the channel's own message goes to the listener unchanged.
        ChannelSdk.showAd(activity, adsId, adsType, new ChannelSdk.ResultListener() {
            @Override
            public void onResult(boolean ok, String msg) {
                if (WyGame.sShowAdsListener != null) {
                    if (ok) {
                        WyGame.sShowAdsListener.onSuccess(msg);
                    } else {
                        WyGame.sShowAdsListener.onFail(msg);
                    }
                }
            }
        });
    }

    public void exitGame(Activity activity) {
        if (hasChannel()) {
            // Only reports the exit; the activity is not finished here.
            ChannelSdk.report("exit");
        }
    }
}
