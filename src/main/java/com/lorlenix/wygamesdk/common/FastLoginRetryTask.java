package com.lorlenix.wygamesdk.common;

import com.lorlenix.wygamesdk.utils.MessageUtils;

class FastLoginRetryTask implements Runnable {
    final FastLoginInitCallback owner;

    FastLoginRetryTask(FastLoginInitCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // This does not call owner; it starts fast-login init again directly through
        // CallbackHolder.
        MessageUtils.printMessage("fast login init:重试" + CallbackHolder.retryCount + "次");
        CallbackHolder.initFastLogin();
    }
}
