/*
 * Timer task that posts a message with code 1 to its handler, moving each poll tick off the timer
 * thread onto the handler's looper thread.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class PollTask extends TimerTask {

    final CheckPayStatusFragment fragment;
    final Handler handler;

    PollTask(CheckPayStatusFragment fragment, Handler handler) {

        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }
}
