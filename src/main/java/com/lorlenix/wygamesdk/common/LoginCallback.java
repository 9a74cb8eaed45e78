package com.lorlenix.wygamesdk.common;

import android.text.TextUtils;
import android.util.Log;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.MessageUtils;

final class LoginCallback implements ICallBack {
    public void handleLoginSuccess(LoginInfo loginInfo) {
        SdkConfig.userId = loginInfo.getUid();
        SdkConfig.token = loginInfo.getToken();
        CallbackHolder.loginSuccess = true;

        // Any non-empty channel other than "3" triggers a relogin before the fusion login.
        if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3")) {
            CallbackHolder.relogin();
        }
        FusionUtil.getInstance().fusionLogin();
        if (SdkConfig.mqttEnabled) {
            WyMqttService.subscribe(loginInfo.getUid(), loginInfo.getToken());
        }
        if (WyGame.sIResultLoginInfo != null) {
            WyGame.sIResultLoginInfo.onSuccess(loginInfo);
        }
        WyGame.sLoginSuccessTimes++;
        Log.i("WkGameTimes", "登录成功次数: " + WyGame.sLoginSuccessTimes);
        // The test frame is shown only in the "test" environment, after the game's callback has
        // run.
        if (CallbackHolder.activity != null && SdkConfig.environment.equals("test")) {
            CallbackHolder.showTestFrame();
        }
    }

    @Override
    public void onFail(String result) {
        CallbackHolder.loginSuccess = false;
        MessageUtils.showMessage(result);
        if (WyGame.sIResultLoginInfo != null) {
            WyGame.sIResultLoginInfo.onFail(result);
        }
    }

    @Override
    public void onSuccess(Object args) {
        handleLoginSuccess((LoginInfo) args);
    }
}
