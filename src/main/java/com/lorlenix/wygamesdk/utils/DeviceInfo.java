package com.lorlenix.wygamesdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorlenix.wygamesdk.result.WyObserver;

import okhttp3.ResponseBody;

/**
 * Device values (OAID, density, app name), immersive mode, boost data and time/event reporting.
 */
public class DeviceInfo {
    /** SpUtils key of the device OAID (written by whoever obtains one). */
    public static final String KEY_OAID = "wy_oaid";
    /** SpUtils key of the boost data saved once init has finished. */
    public static final String KEY_BOOST_DATA = "wy_boost_data";
    /**
     * SpUtils keys of the last foreground and background times written by saveBackgroundTimes().
     */
    public static final String KEY_FOREGROUND_TIME = "wy_foreground_time";
    public static final String KEY_BACKGROUND_TIME = "wy_background_time";

    /** The saved OAID, "" when there is none. */
    public static String getOaid() {
        return SpUtils.getInstance().getString(KEY_OAID);
    }

    /**
     * Rounded to the nearest pixel. For example, 32 dp at density 2.75 gives 88 px.
     */
    public static int dp2px(int dp) {
        float density = ResourceUtils.getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /** Hides the status and navigation bars (immersive sticky). */
    public static void applyFullScreen(Window window) {
        // A null window is ignored.
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The LAYOUT_ flags lay the content out as if the bars were hidden, so it does not jump
        // when a swipe shows them for a moment.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * "" when the package manager gives no label.
     */
    public static String getAppName() {
        Context context = ResourceUtils.getContext();
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    /** Boost data handed over by the clipboard (text copied on the download page); "" when none. */
    public static String getBoostData() {
        // Reading the clipboard can fail or return nothing when the app is not in focus. Both
        // cases give "".
        try {
            ClipboardManager clipboard = (ClipboardManager) ResourceUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
                return "";
            }
            // Only the first clip item is read, whatever its text is.
            return clip.getItemAt(0).getText().toString();
        } catch (Exception e) {
            LogUtils.error("read boost data failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * Same result as getBoostData().
     */
    public static String getBoostDataAlt() {
        return getBoostData();
    }

    /**
     * Overwrites any boost data saved before.
     */
    public static void saveBoost(String data) {
        SpUtils.getInstance().putString(KEY_BOOST_DATA, data);
    }

    /** Records the time the app came to the foreground and/or went to the background; empty values are skipped. */
    public static void saveBackgroundTimes(String foregroundTime, String backgroundTime) {
        if (!TextUtils.isEmpty(foregroundTime)) {
            SpUtils.getInstance().putString(KEY_FOREGROUND_TIME, foregroundTime);
        }
        if (!TextUtils.isEmpty(backgroundTime)) {
            SpUtils.getInstance().putString(KEY_BACKGROUND_TIME, backgroundTime);
        }
    }

    /**
     * Only saves the times locally and sends nothing.
     */
    public static void reportTime(String foregroundTime, String backgroundTime) {
        saveBackgroundTimes(foregroundTime, backgroundTime);
    }

    /** Sends an event (e.g. an ad view) to the server. */
    public static void reportEvent(String type, String sn, String orderId, String payAmount, String account) {
        // Uses the current session's uid and token. The response is left to WyObserver.
        RetrofitUtils.getInstance().reportEvent(
                RequestUtils.getInstance().buildEvent(type, sn, orderId, payAmount, account),
                new WyObserver<ResponseBody>("reportEvent") {
                });
    }
}
