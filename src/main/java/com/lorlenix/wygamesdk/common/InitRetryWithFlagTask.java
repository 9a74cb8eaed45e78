/*
 * Runnable that calls the five-argument WyGame.init again with the captured app id, key, activity,
 * boolean flag (passed as showTestFrame) and callback, so a delayed retry keeps the same
 * arguments.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;

import com.lorlenix.wygamesdk.result.IResult;

final class InitRetryWithFlagTask implements Runnable {
    final String appId;
    final String appKey;
    final Activity activity;
    final boolean flag;
    final IResult callback;

    InitRetryWithFlagTask(String appId, String appKey, Activity activity, boolean flag, IResult callback) {
        this.appId = appId;
        this.appKey = appKey;
        this.activity = activity;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public void run() {
        WyGame.init(appId, appKey, activity, flag, callback);
    }
}
