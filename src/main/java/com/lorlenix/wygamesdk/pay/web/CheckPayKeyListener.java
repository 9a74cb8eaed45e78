/*
 * Key listener bound to a CheckPayStatusFragment that consumes only the release of the back key
 * and returns false for every other key event, leaving those to normal handling.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.view.KeyEvent;
import android.view.View;

class CheckPayKeyListener implements View.OnKeyListener {

    final CheckPayStatusFragment fragment;

    CheckPayKeyListener(CheckPayStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //拦截返回键抬起事件
        return KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode;
    }
}
