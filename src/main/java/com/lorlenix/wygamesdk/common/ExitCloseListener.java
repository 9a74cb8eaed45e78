/*
 * Handles the answer to the exit confirmation dialog that WyGameHandler.showExitDialog builds. On
 * confirm it reports the current time, and, only when WyGame.sOnExitListener is set, notifies it
 * and tears down the float ball, channel session, MQTT link and activities before killing the
 * process.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;
import android.app.Dialog;

import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.DeviceInfo;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.view.WyActivityManager;

final class ExitCloseListener implements CommonDialog.OnCloseListener {
    final Activity activity;

    ExitCloseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(Dialog dialog, boolean confirm) {
        if (confirm) {
            DeviceInfo.reportTime("", String.valueOf(System.currentTimeMillis()));
            // Without an exit listener a confirm only reports the time and closes the dialog; the
            // game keeps running.
            if (WyGame.sOnExitListener != null) {
                WyGame.sOnExitListener.onExit();
                WyGameHandler.removeFloatBall();
                FusionUtil.getInstance().exitGame(activity);
                WyMqttService.getInstance().disconnect();
                WyActivityManager.getInstance().appExit(ResourceUtils.getContext());
                // Killing the process comes last so every teardown call above runs first; the
                // dismiss below is reached only when the process survives.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        dialog.dismiss();
    }
}
