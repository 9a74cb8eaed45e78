/*
 * Preload-result listener for the auth page that only logs the vendor on success, ignores failures
 * and changes nothing on its owner.
 */
package com.lorlenix.wygamesdk.login.fast;

import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.lorlenix.wygamesdk.utils.LogUtils;

class PreLoginListener implements PreLoginResultListener {
    final OneClickUtils owner;

    PreLoginListener(OneClickUtils owner) {
        this.owner = owner;
    }

    @Override
    public void onTokenSuccess(String vendor) {
        LogUtils.log("" + vendor);
    }

    @Override
    public void onTokenFailed(String vendor, String msg) {
    }
}
