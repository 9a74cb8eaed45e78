/*
 * Listener registered in WebGameActivity.onCreate; it tells the page about a logout by calling the
 * page's wySwitchAccountListener JavaScript function.
 */
package com.lorlenix.wygamesdk.init;

import com.lorlenix.wygamesdk.result.SwitchAccountListener;

class LogoutListener implements SwitchAccountListener {

    final WebGameActivity activity;

    LogoutListener(WebGameActivity activity) {
        this.activity = activity;
    }

    public void onLogout() {
        WebGameActivity.notifySwitchAccount();
    }

}
