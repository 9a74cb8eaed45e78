package com.lorlenix.wygamesdk.common;

import android.app.Activity;

final class ActivityTask implements Runnable {
    final Activity activity;
    final boolean flag;

    ActivityTask(Activity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void run() {
        WyGameHandler.showPayDialog(activity, null, flag);
    }
}
