/*
 * Wires the close button in the auth page's custom title layout so that a click quits the login
 * page through the owner's PhoneNumberAuthHelper.
 */
package com.lorlenix.wygamesdk.login.fast;

import android.view.View;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

class CloseButtonDelegate extends AbstractPnsViewDelegate {
    final OneClickUtils owner;

    CloseButtonDelegate(OneClickUtils owner) {
        this.owner = owner;
    }

    @Override
    public void onViewCreated(View view) {
        // 标题栏关闭按钮，点击退出授权页
        View closeBtn = findViewById(ResourceUtils.getResId("", ""));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // authHelper is read when the click happens, so whichever helper the owner holds
                // at that moment is the one that quits.
                owner.authHelper.quitLoginPage();
            }
        });
    }
}
