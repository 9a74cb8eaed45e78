/*
 * Timer task that posts message code 99 to WebPayFragment.timeoutHandler, which then dismisses the
 * loading dialog on the handler's thread.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.os.Message;

import java.util.TimerTask;

class DelayTimerTask extends TimerTask {

    final WebPayFragment fragment;

    DelayTimerTask(WebPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 99;
        fragment.timeoutHandler.sendMessage(message);
    }
}
