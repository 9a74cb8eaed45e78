/*
 * Handles login results. On success it stores the uid and token in AppConfig and sets
 * WyGameHandler.sIsLogin. It then calls relogin when the fusion channel number is set and is not
 * "3", runs the fusion login, and subscribes to MQTT when that is enabled. Finally it notifies the
 * game's login callback and counts the successful login. On failure it clears sIsLogin and
 * forwards the message.
 */
package com.lorlenix.wygamesdk.common;

import android.text.TextUtils;
import android.util.Log;

import sdk.core.app.config.AppConfig;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.LogUtils;

final class LoginCallback implements ICallBack {
    public void handleLoginSuccess(LoginInfo loginInfo) {
        AppConfig.uid = loginInfo.getUid();
        AppConfig.token = loginInfo.getToken();
        WyGameHandler.sIsLogin = true;

        if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3")) {
            WyGameHandler.relogin();
        }
        FusionUtil.getInstance().fusionLogin();
        if (AppConfig.mqttEnabled) {
            WyMqttService.subscribe(loginInfo.getUid(), loginInfo.getToken());
        }
        if (WyGame.sIResultLoginInfo != null) {
            WyGame.sIResultLoginInfo.onSuccess(loginInfo);
        }
        WyGame.sLoginSuccessTimes++;
        Log.i("WkGameTimes", "登录成功次数: " + WyGame.sLoginSuccessTimes);
        // The test frame is shown only in the "test" environment and only when an activity is
        // remembered; AppConfig.environment must be non-null here, or equals throws.
        if (WyGameHandler.sActivity != null && AppConfig.environment.equals("test")) {
            WyGameHandler.showTestFrame();
        }
    }

    @Override
    public void onFail(String result) {
        WyGameHandler.sIsLogin = false;
        LogUtils.debug(result);
        if (WyGame.sIResultLoginInfo != null) {
            WyGame.sIResultLoginInfo.onFail(result);
        }
    }

    @Override
    public void onSuccess(Object args) {
        handleLoginSuccess((LoginInfo) args);
    }
}
