/*
 * Reapplies full-screen mode to the activity's window; WebGameActivity posts it 500 ms after a
 * back press starts the exit flow.
 */
package com.lorlenix.wygamesdk.init;

import com.lorlenix.wygamesdk.utils.DeviceInfo;

class ImmersiveRunnable implements Runnable {

    final WebGameActivity activity;

    ImmersiveRunnable(WebGameActivity activity) {
        this.activity = activity;
    }

    public void run() {
        DeviceInfo.applyFullScreen(this.activity.window);
    }

}
