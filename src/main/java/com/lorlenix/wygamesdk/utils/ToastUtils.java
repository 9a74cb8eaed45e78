/*
 * Every toast is built with the application context from ResourceUtils, so ResourceUtils.init must
 * have run first. show and showErrorToast use the long duration, while showToast uses the short
 * one.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts on the main thread, whatever thread calls.
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static void toast(final String msg, final int duration) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ResourceUtils.getContext(), msg, duration).show();
            }
        };
        // A call already on the main thread shows its toast at once, in order with the surrounding
        // UI work. Calls from other threads are queued to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void show(String msg) {
        showLong(msg);
    }

    public static void showToast(String msg) {
        showShort(msg);
    }

    public static void showShort(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    public static void showErrorToast(String msg) {
        showLong(msg);
    }
}
