/*
 * Receives the auth SDK's token results for the owning OneClickUtils and updates that owner's
 * shared state. On success it settles and clears the one-shot init callback, sets tokenSucceeded
 * and hides the loading dialog. It then marks fast login disabled on WyGameHandler before parsing
 * the TokenRet, which may preload the auth page or pass the token to loginWithToken. On failure it
 * settles the callbacks as failed, clears tokenSucceeded and loginInProgress, and quits the auth
 * page.
 */
package com.lorlenix.wygamesdk.login.fast;

import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

class OneClickTokenListener implements TokenResultListener {
    final OneClickUtils owner;

    OneClickTokenListener(OneClickUtils owner) {
        this.owner = owner;
    }

    @Override
    public void onTokenSuccess(final String ret) {
        if (owner.loginCallback != null) {
            owner.loginCallback.onSuccess("");
            // The callback is nulled after use, so it is settled only once, by whichever token
            // result arrives first.
            owner.loginCallback = null;
        }
        owner.tokenSucceeded = true;

        owner.dismissLoadingDialog();
        // This is set before parsing, so fast login is marked disabled even when ret cannot be
        // parsed.
        WyGameHandler.fastLoginDisabled = true;
        try {
            TokenRet tokenRet = TokenRet.fromJson(ret);
            if ("".equals(tokenRet.getCode())) {
            }

            if ("".equals(tokenRet.getCode())) {
                owner.accelerateLogin(5000);
            }

            if ("".equals(tokenRet.getCode())) {
                // 一键登录成功
                owner.authHelper.setAuthListener(null);
                owner.loginInProgress = false;
                owner.loginWithToken(tokenRet.getToken());
            }
        } catch (Exception e) {
            // A ret that cannot be parsed is only printed; the pending-callback step below still
            // runs.
            e.printStackTrace();
        }

        // pendingCallback is settled only while the login dialog frame is showing; otherwise it
        // stays set for a later result.
        if (owner.pendingCallback != null && LoginViewDialogFrame.isShowing) {
            {
                owner.pendingCallback.onSuccess("");
                owner.pendingCallback = null;
            }
        }
    }

    @Override
    public void onTokenFailed(final String ret) {
        if (owner.loginCallback != null) {
            owner.loginCallback.onFail("");
            owner.loginCallback = null;
        }
        owner.tokenSucceeded = false;
        owner.dismissLoadingDialog();
        if (owner.pendingCallback != null && LoginViewDialogFrame.isShowing) {
            owner.pendingCallback.onFail("");
            owner.pendingCallback = null;
        }


        if (!ret.contains("")) {
            WyGameHandler.fastLoginDisabled = false;
            String[] split = ret.split("\",");
            for (String s : split) {
                if (s.contains("msg")) {
                    if (owner.showErrorToast) {
                        ToastUtils.show(s + "" + ResourceUtils.getString(ResourceUtils.getResId("wy_fast_login_fail_hide", "string")));
                        owner.showErrorToast = false;
                    }
                }
            }
        }
        // These two steps run on every failure, whatever the message handling above did.
        owner.loginInProgress = false;
        owner.dismissLoginPage();
    }
}
