package com.lorlenix.wygamesdk.common;

import android.text.TextUtils;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.utils.AppContext;
import com.lorlenix.wygamesdk.utils.DeviceInfo;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtil;

/**
 * Same boost persistence rule as in WyGame.onResume, but using SdkConfig and CallbackHolder state.
 */
final class BoostStateTask implements Runnable {
    BoostStateTask() {}
    @Override
    public void run() {
        int flag = 0;
        String boostDataAlt = DeviceInfo.getBoostData();
        // 数据长度不超过上限时保存，否则清空
        if (!TextUtils.isEmpty(boostDataAlt) && !TextUtils.isEmpty(SdkConfig.boostLengthLimit) && AppContext.isNumeric(SdkConfig.boostLengthLimit)) {
            if (boostDataAlt.length() <= Integer.parseInt(SdkConfig.boostLengthLimit)) {
                if (!TextUtils.isEmpty(boostDataAlt)) {
                    // initState 2 is set by InitCallback on success; any other value means the
                    // data waits in preferences.
                    if (CallbackHolder.initState == 2) {
                        flag = 0;
                        DeviceInfo.saveBoost(boostDataAlt);
                    } else {
                        flag = 1;
                        SharedPrefsUtil.getInstance().putString("boost", boostDataAlt);
                    }
                }
            }
        }
        // Reached with flag 0 whenever the data was missing, over the limit, or already saved, so
        // the held copy is cleared.
        if (flag == 0) {
            SharedPrefsUtil.getInstance().putString("boost", "");
        }
    }
}
