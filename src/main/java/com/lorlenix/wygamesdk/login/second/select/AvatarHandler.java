/*
 * Android Handler that puts a Bitmap sent with what 0 into the fragment's gameLogo image and
 * ignores any other what value.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class AvatarHandler extends Handler {

    private final SwitchLoggedinAccountFragment fragment;

    AvatarHandler(SwitchLoggedinAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            Bitmap bitmap = (Bitmap) msg.obj;
            fragment.gameLogo.setImageBitmap(bitmap);
        }
    }
}
