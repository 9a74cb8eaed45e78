/*
 * Closes the fragment's account popup when the back key is released.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.view.KeyEvent;
import android.view.View;

/**
 * 返回键抬起时关闭账号弹窗
 */
class BackKeyListener implements View.OnKeyListener {

    final WyAccountRegisterOrLoginFragment fragment;

    BackKeyListener(WyAccountRegisterOrLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Acting only on ACTION_UP closes the popup once per press instead of on both key-down and
        // key-up.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == keyCode) {
            this.fragment.dismissPopupWindow();
        }
        // Returning false leaves the event unconsumed, so normal back handling still runs.
        return false;
    }
}
