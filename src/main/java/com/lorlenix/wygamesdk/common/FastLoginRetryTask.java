package com.lorlenix.wygamesdk.common;

import com.lorlenix.wygamesdk.utils.LogUtils;

class FastLoginRetryTask implements Runnable {
    final FastLoginInitCallback owner;

    FastLoginRetryTask(FastLoginInitCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // This does not call owner; it starts fast-login init again directly through
        // WyGameHandler.
        LogUtils.error("fast login init:重试" + WyGameHandler.sFastLoginRetryCount + "次");
        WyGameHandler.initFastLogin();
    }
}
