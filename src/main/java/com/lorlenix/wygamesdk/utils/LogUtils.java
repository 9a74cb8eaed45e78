/*
 * Sends SDK log lines to the Android log under the "WySdk" tag.
 */
package com.lorlenix.wygamesdk.utils;

import android.util.Log;

/**
 * Log wrapper with the SDK's tag.
 */
public class LogUtils {
    private static final String TAG = "WySdk";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null on to
        // Log.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * This overload uses the caller's own tag instead of "WySdk".
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * Despite the name, this logs at debug level through debug().
     */
    public static void logError(String msg) {
        debug(msg);
    }
}
