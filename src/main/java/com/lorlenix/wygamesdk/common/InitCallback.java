/*
 * Receives SDK init results and passes them on. On success it sets WyGameHandler.iInit to
 * STATE_INIT_SUCCESS, forwards the result to the game's stored init callback, starts fast-login
 * init when it is enabled with a non-empty key, and replays a login that was requested earlier
 * (sHandler set) unless the login dialog is already showing. On failure it sets iInit back to
 * STATE_INIT_UN, shows the message as a toast and forwards it.
 */
package com.lorlenix.wygamesdk.common;

import android.text.TextUtils;

import sdk.core.app.config.AppConfig;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

final class InitCallback implements ICallBack {
    public void handleInitSuccess(String result) {
        // This is set before the game is notified, so code that checks iInit, such as the boost
        // persistence, already sees init as done.
        WyGameHandler.iInit = WyGameHandler.STATE_INIT_SUCCESS;
        if (WyGame.sIResultInit != null) {
            WyGame.sIResultInit.onSuccess(result);
        }
        if (AppConfig.fastLoginEnabled && !TextUtils.isEmpty(AppConfig.fastLoginKey)) {
            WyGameHandler.initFastLogin();
        }
        if (WyGameHandler.sHandler) {
            // The flag is cleared first, so a pending login is replayed at most once.
            WyGameHandler.sHandler = false;
            if (!LoginViewDialogFrame.isShowing && WyGameHandler.sActivity != null) {
                WyGameHandler.startLogin(WyGameHandler.sActivity, WyGameHandler.isAutoLogin, WyGameHandler.sLoginMode);
            }
        }
        LogUtils.debug("初始化成功");
    }

    @Override
    public void onFail(String result) {
        WyGameHandler.iInit = WyGameHandler.STATE_INIT_UN;
        ToastUtils.showLong(result);
        LogUtils.debug(result);
        if (WyGame.sIResultInit != null) {
            WyGame.sIResultInit.onFail(result);
        }
    }

    @Override
    public void onSuccess(Object args) {
        handleInitSuccess((String) args);
    }
}
