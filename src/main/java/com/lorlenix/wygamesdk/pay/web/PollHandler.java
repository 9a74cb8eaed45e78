/*
 * Handler that turns each message with code 1 into one order-status request for its order id. Each
 * request gets a new PollResultCallback that counts failures against targetCount.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.os.Handler;
import android.os.Message;

class PollHandler extends Handler {

    final CheckPayStatusFragment fragment;
    final String orderId;
    final int targetCount;

    PollHandler(CheckPayStatusFragment fragment, String orderId, int targetCount) {
        this.fragment = fragment;
        this.orderId = orderId;
        this.targetCount = targetCount;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            fragment.checkPayStatus(orderId, new PollResultCallback(this));
        }
        super.handleMessage(msg);
    }
}
