/*
 * Delayed retry that InitObserver.onError posts one second after a failure still within the retry
 * limit; it logs the attempt count and the error, then calls InitUtil.init again.
 */
package com.lorlenix.wygamesdk.init;

import com.lorlenix.wygamesdk.utils.LogUtils;

class RetryInitTask implements Runnable {

    final InitObserver observer;
    final Throwable error;

    RetryInitTask(InitObserver observer, Throwable error) {
        this.observer = observer;
        this.error = error;
    }

    public void run() {
        LogUtils.debug("Init onError:重试" + this.observer.initUtil.connectTimes + "次，" + this.error);

        this.observer.initUtil.init();
    }

}
