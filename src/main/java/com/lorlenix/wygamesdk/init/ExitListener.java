package com.lorlenix.wygamesdk.init;

import com.lorlenix.wygamesdk.result.OnExitListener;

class ExitListener implements OnExitListener {

    final WebGameActivity activity;

    ExitListener(WebGameActivity paramTestActivity) {
        this.activity = paramTestActivity;
    }

    public void onExit() {
    }
}
