package com.lorlenix.wygamesdk.app;

import android.app.Application;

import com.lorlenix.wygamesdk.utils.DeviceInfo;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * SDK application: sets up the resource context. No OAID provider is bundled, so
 * isSupportOaid() is false and WyGame.init starts after its retries.
 */
public class WyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity starts, so SDK views that look up strings and colors by name
        // have a context to read them from.
        ResourceUtils.init(this);
    }

    public static boolean isSupportOaid() {
        return false;
    }

    public static String getOaid() {
        return DeviceInfo.getOaid();
    }
}
