/*
 * Runnable that calls the four-argument WyGame.init again with the app id, key, activity and
 * callback captured at construction, so a delayed retry uses the same arguments.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;

import com.lorlenix.wygamesdk.result.IResult;

final class InitRetryTask implements Runnable {
    final String appId;
    final String appKey;
    final Activity activity;
    final IResult callback;

    InitRetryTask(String appId, String appKey, Activity activity, IResult callback) {
        this.appId = appId;
        this.appKey = appKey;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        WyGame.init(appId, appKey, activity, callback);
    }
}
