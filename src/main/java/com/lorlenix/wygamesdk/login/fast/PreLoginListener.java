package com.lorlenix.wygamesdk.login.fast;

import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.lorlenix.wygamesdk.utils.MessageUtils;

class PreLoginListener implements PreLoginResultListener {
    final OneClickManager owner;

    PreLoginListener(OneClickManager owner) {
        this.owner = owner;
    }

    @Override
    public void onTokenSuccess(String s) {
        MessageUtils.log("" + s);
    }

    @Override
    public void onTokenFailed(String vendor, String s1) {
    }
}
