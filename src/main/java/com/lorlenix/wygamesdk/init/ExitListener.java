/*
 * Exit callback passed to WyGame.exit from the back key; it keeps the activity but does nothing on
 * exit.
 */
package com.lorlenix.wygamesdk.init;

import com.lorlenix.wygamesdk.result.OnExitListener;

class ExitListener implements OnExitListener {

    final WebGameActivity activity;

    ExitListener(WebGameActivity activity) {
        this.activity = activity;
    }

    public void onExit() {
    }
}
