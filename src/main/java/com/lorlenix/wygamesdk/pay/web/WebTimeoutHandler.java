/*
 * Handler that dismisses a WebPayFragment's loading dialog when it receives message code 99, the
 * code DelayTimerTask posts.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.os.Handler;
import android.os.Message;

class WebTimeoutHandler extends Handler {

    final WebPayFragment fragment;

    WebTimeoutHandler(WebPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 99) {
            fragment.dismissLoading();
        }
    }
}
