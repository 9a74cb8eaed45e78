/*
 * Holds an activity and a coin-pay flag, and opens the pay dialog for them with a null second
 * argument when run.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;

final class ActivityTask implements Runnable {
    final Activity activity;
    final boolean isCoinPay;

    ActivityTask(Activity activity, boolean isCoinPay) {
        this.activity = activity;
        this.isCoinPay = isCoinPay;
    }

    @Override
    public void run() {
        WyGameHandler.showPayDialog(activity, null, isCoinPay);
    }
}
