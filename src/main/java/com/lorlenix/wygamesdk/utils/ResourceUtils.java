package com.lorlenix.wygamesdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;

import sdk.core.app.config.AppConfig;

/**
 * Application context holder, resource lookup by name and small input checks.
 */
public class ResourceUtils {
    public static String sdkVersion = "1.0.0";

    /**
     * Holds the application context rather than an Activity, so the static field does not keep a
     * screen alive. It is null until init runs, and every lookup below then throws
     * NullPointerException.
     */
    private static Context sContext;
    private static long lastClickTime;

    public static void init(Context context) {
        // Falls back to the given context when it has no application context.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Resource id of the named resource (e.g. "wy_login_fail", "string") in the app's package; 0 if absent.
     */
    public static int getId(String name, String type) {
        // The lookup happens by name at runtime, so the resource must exist in the host app's
        // package under exactly this name and type.
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static int getResId(String name, String type) {
        return getId(name, type);
    }

    public static int getResourceId(String name, String type) {
        return getId(name, type);
    }

    public static int getIdentifier(String name, String type) {
        return getId(name, type);
    }

    public static String getString(int id) {
        return sContext.getResources().getString(id);
    }

    public static int getInteger(int id) {
        return sContext.getResources().getInteger(id);
    }

    public static float getDimension(int id) {
        return sContext.getResources().getDimension(id);
    }

    /** 11 digits starting with 1. */
    public static boolean isPhoneNumber(String s) {
        // matches() needs the whole string to fit, so surrounding spaces or a country prefix make
        // it fail.
        return s != null && s.matches("1\\d{10}");
    }

    public static boolean isDigits(String s) {
        return s != null && s.matches("\\d+");
    }

    /** A numeric amount, decimals allowed. */
    public static boolean isNumber(String s) {
        // No sign and no leading or trailing dot: "12.50" passes, while "-1", ".5" and "5." fail.
        return s != null && s.matches("\\d+(\\.\\d+)?");
    }

    /** True when s is non-empty and every char of it equals ch. */
    public static boolean isSameString(String s, String ch) {
        // Only the first char of ch is compared, so isSameString("aaa", "ab") is true.
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(ch)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != ch.charAt(0)) {
                return false;
            }
        }
        return true;
    }

    /** Repeat-click guard: true when called again within 1000 ms of the last accepted call. */
    public static synchronized boolean isBlocked() {
        // elapsedRealtime is monotonic, so changing the wall clock cannot open or lock the window.
        // A value of 0 means no call has been accepted yet.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < 1000) {
            return true;
        }
        // Only accepted calls move lastClickTime, so the 1000 ms count from the last accepted
        // call. The guard is one per process, shared by every caller.
        lastClickTime = now;
        return false;
    }

    public static boolean isAppForeground() {
        ActivityManager activityManager = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, which counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named like the package is checked, so a foreground secondary
            // process does not count.
            if (info.processName.equals(sContext.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Adds the logged-in user's uid and token to a page url. */
    public static String formatUrl(String url) {
        // appendQueryParameter encodes the values and keeps existing parameters. A url that
        // already has uid or token ends up with both copies.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("uid", AppConfig.uid)
                .appendQueryParameter("token", AppConfig.token)
                .build().toString();
    }

    /** 18-char mainland id card: 17 digits plus a check digit (0-9 or X) that matches the checksum. */
    public static boolean isValidIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        // The weighted sum of the first 17 digits, mod 11, picks the expected check char. For
        // example, a sum of 145 gives 145 % 11 = 2, so checks.charAt(2) = 'X'.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // A lowercase x is accepted because the char is upper-cased before comparing.
        return Character.toUpperCase(id.charAt(17)) == checks.charAt(sum % 11);
    }

    /** 6-20 letters or digits. */
    public static boolean isAccountValid(String account) {
        // ASCII letters and digits only; underscores, spaces and other scripts fail.
        return account != null && account.matches("[A-Za-z0-9]{6,20}");
    }
}
