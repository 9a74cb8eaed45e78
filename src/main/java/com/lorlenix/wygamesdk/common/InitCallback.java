package com.lorlenix.wygamesdk.common;

import android.text.TextUtils;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.utils.MessageToastUtils;
import com.lorlenix.wygamesdk.utils.MessageUtils;

final class InitCallback implements ICallBack {
    public void handleInitSuccess(String result) {
        // State 2 must be set before any pending login starts, since the boost logic and login
        // depend on it.
        CallbackHolder.initState = 2;
        if (WyGame.sIResultInit != null) {
            WyGame.sIResultInit.onSuccess(result);
        }
        if (SdkConfig.fastLoginEnabled && !TextUtils.isEmpty(SdkConfig.fastLoginAppId)) {
            CallbackHolder.initFastLogin();
        }
        // A login requested before init finished is started now, once only, unless a login dialog
        // is already showing.
        if (CallbackHolder.pendingLogin) {
            CallbackHolder.pendingLogin = false;
            if (!LoginViewDialogFrame.isShowing && CallbackHolder.activity != null) {
                CallbackHolder.startLogin(CallbackHolder.activity, CallbackHolder.flag, CallbackHolder.loginType);
            }
        }
        MessageUtils.showMessage("初始化成功");
    }

    @Override
    public void onFail(String result) {
        // State 0 means not initialized, so the boost data stays held instead of being saved.
        CallbackHolder.initState = 0;
        MessageToastUtils.showError(result);
        MessageUtils.showMessage(result);
        if (WyGame.sIResultInit != null) {
            WyGame.sIResultInit.onFail(result);
        }
    }

    @Override
    public void onSuccess(Object args) {
        handleInitSuccess((String) args);
    }
}
