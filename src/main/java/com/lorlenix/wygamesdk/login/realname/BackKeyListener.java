/*
 * Returns true only for a back-key release, so the view it is set on consumes that event while
 * other key events, the back press included, pass on.
 */
package com.lorlenix.wygamesdk.login.realname;

import android.view.KeyEvent;
import android.view.View;

/**
 * Consumes back-key releases.
 */
class BackKeyListener implements View.OnKeyListener {

    final RealNameFragment fragment;

    BackKeyListener(RealNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode;
    }
}
