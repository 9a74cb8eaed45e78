package com.lorlenix.wygamesdk.common;

import android.text.TextUtils;

import sdk.core.app.config.AppConfig;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.DeviceInfo;
import com.lorlenix.wygamesdk.utils.SpUtils;

/**
 * Same boost persistence rule as in WyGame.onResume, but using AppConfig and WyGameHandler state.
 */
final class BoostStateTask implements Runnable {
    BoostStateTask() {}
    @Override
    public void run() {
        int flag = 0;
        String boostData = DeviceInfo.getBoostData();
        // 数据长度不超过上限时保存，否则清空
        if (!TextUtils.isEmpty(boostData) && !TextUtils.isEmpty(AppConfig.boostLengthLimit) && ResourceUtils.isDigits(AppConfig.boostLengthLimit)) {
            if (boostData.length() <= Integer.parseInt(AppConfig.boostLengthLimit)) {
                if (!TextUtils.isEmpty(boostData)) {
                    // STATE_INIT_SUCCESS is set by InitCallback on success; any other value means the
                    // data waits in preferences.
                    if (WyGameHandler.iInit == WyGameHandler.STATE_INIT_SUCCESS) {
                        flag = 0;
                        DeviceInfo.saveBoost(boostData);
                    } else {
                        flag = 1;
                        SpUtils.getInstance().putString("boost", boostData);
                    }
                }
            }
        }
        // Reached with flag 0 whenever the data was missing, over the limit, or already saved, so
        // the held copy is cleared.
        if (flag == 0) {
            SpUtils.getInstance().putString("boost", "");
        }
    }
}
