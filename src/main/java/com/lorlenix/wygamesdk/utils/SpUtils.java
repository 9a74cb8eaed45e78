/*
 * Keeps the SDK's key-value data in the private "wy_sdk_sp" file behind a lazily created
 * singleton. The constructor reads ResourceUtils.getContext, so ResourceUtils.init must run before
 * the first getInstance or it fails with a NullPointerException. Writes use apply, so the disk
 * commit happens asynchronously, while reads right after a write already see the new value in
 * memory.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences.
 */
public class SpUtils {
    private static SpUtils sInstance;
    private final SharedPreferences sp;

    private SpUtils() {
        sp = ResourceUtils.getContext().getSharedPreferences("wy_sdk_sp", Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SpUtils();
        }
        return sInstance;
    }

    public String getString(String key) {
        // A missing key reads as "", so callers test with isEmpty rather than a null check.
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public Long getLong(String key) {
        // A missing key reads as 0, returned boxed as a Long.
        return sp.getLong(key, 0L);
    }

    /** Stores the value under its own type (String, Boolean, Long, Integer, Float; anything else as text). */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value takes this branch and is stored as the text "null" by String.valueOf.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
