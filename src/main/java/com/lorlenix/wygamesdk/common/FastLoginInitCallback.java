/*
 * Handles the result of fast-login init. Each failure increments the shared
 * WyGameHandler.sFastLoginRetryCount; while the new count is at most 3, a FastLoginRetryTask is
 * posted one second later, and otherwise the count is reset to zero.
 */
package com.lorlenix.wygamesdk.common;

import android.os.Handler;

import com.lorlenix.wygamesdk.result.IResult;

final class FastLoginInitCallback implements IResult {
    public void handleSuccess(String result) {
    }

    @Override
    public void onFail(String result) {
        WyGameHandler.sFastLoginRetryCount++;
        if (WyGameHandler.sFastLoginRetryCount > 3) {
            WyGameHandler.sFastLoginRetryCount = 0;
        } else {
            new Handler().postDelayed(new FastLoginRetryTask(this), 1000);
        }
    }

    @Override
    public void onSuccess(Object args) {
        handleSuccess((String) args);
    }
}
