package com.lorlenix.wygamesdk.common;

import android.os.Handler;

import com.lorlenix.wygamesdk.result.IResult;

/**
 * Success does nothing. On failure, fast-login init is retried every 1 s up to three times, then
 * the count resets to 0 with no further retry.
 */
final class FastLoginInitCallback implements IResult {
    public void handleSuccess(String result) {
    }

    @Override
    public void onFail(String result) {
        CallbackHolder.retryCount++;
        if (CallbackHolder.retryCount > 3) {
            CallbackHolder.retryCount = 0;
        } else {
            new Handler().postDelayed(new FastLoginRetryTask(this), 1000);
        }
    }

    @Override
    public void onSuccess(Object args) {
        handleSuccess((String) args);
    }
}
