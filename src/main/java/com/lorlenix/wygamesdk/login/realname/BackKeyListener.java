package com.lorlenix.wygamesdk.login.realname;

import android.view.KeyEvent;
import android.view.View;

/**
 * Consumes back-key releases: action 1 is up and key 4 is back.
 */
class BackKeyListener implements View.OnKeyListener {

    final RealNameFragment fragment;

    BackKeyListener(RealNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return 1 == event.getAction() && 4 == keyCode;
    }
}
