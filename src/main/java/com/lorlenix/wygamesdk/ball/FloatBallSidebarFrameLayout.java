package com.lorlenix.wygamesdk.ball;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.DeviceInfo;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import game.wxapi.WxShareUtils;
import sdk.core.app.config.AppConfig;

/**
 * The menu the float ball opens: bind phone, bind WeChat, share to WeChat, switch account. A tap
 * outside the menu or the back key closes it.
 */
public class FloatBallSidebarFrameLayout extends FrameLayout {
    /** Off while a WeChat auth started here is pending; WXEntryActivity turns it back on. */
    public static boolean isBackEnable = true;
    /** Set when the bind-phone screen was opened from here, so it reopens the sidebar when done. */
    public static boolean isShowBindPhone;
    /** Set by the bind-phone screen once a phone is bound; the entry is not offered again. */
    public static boolean isShowBindPhoneSuccess;

    public FloatBallSidebarFrameLayout(Context context, boolean onRight) {
        super(context);
        // Each new sidebar starts with this flag clear; only the bind-phone entry below sets it.
        isShowBindPhone = false;
        // Translucent dim layer over the game. A tap on it, outside the panel, reaches the
        // listener below and closes the sidebar.
        setBackgroundColor(0x66000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingMagnetView.removeFloatBallSidebar();
            }
        });
        // The layout must hold focus, or the back key never reaches the key listener below.
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Other keys are not consumed, so they still reach the game.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // The sidebar closes on key up only. Both down and up are consumed, so back never
                // also reaches the activity. While a WeChat auth from here is pending, back is
                // swallowed and the sidebar stays open.
                if (event.getAction() == KeyEvent.ACTION_UP && isBackEnable) {
                    FloatingMagnetView.removeFloatBallSidebar();
                }
                return true;
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // A clickable panel takes taps inside the menu itself, so they never fall through to the
        // root listener that closes the sidebar.
        panel.setClickable(true);
        int pad = DeviceInfo.dp2px(12);
        panel.setPadding(pad, pad, pad, pad);
        if (!isShowBindPhoneSuccess) {
            addEntry(panel, "wy_bind_phone", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowBindPhone = true;
                    // The sidebar closes before the login flow opens. isShowBindPhone tells that
                    // screen to reopen the sidebar when it is done.
                    FloatingMagnetView.removeFloatBallSidebar();
                    WyGameHandler.loginMode2();
                }
            });
        }
        addEntry(panel, "wy_sidebar_bind_wx", new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindWx();
            }
        });
        addEntry(panel, "wy_sidebar_share_wx", new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWx();
            }
        });
        addEntry(panel, "wy_sidebar_switch_account", new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingMagnetView.removeFloatBallSidebar();
                // The game hears of the logout before the switch starts. The listener is null when
                // the game registered none.
                if (WyGame.sSwitchAccountListener != null) {
                    WyGame.sSwitchAccountListener.onLogout();
                }
                WyGame.switchAccount();
            }
        });
        // The panel is 160dp wide and full height, on the same side of the screen as the ball.
        addView(panel, new LayoutParams(DeviceInfo.dp2px(160), ViewGroup.LayoutParams.MATCH_PARENT,
                onRight ? Gravity.END : Gravity.START));
    }

    private static void addEntry(LinearLayout panel, String textName, OnClickListener listener) {
        Button button = new Button(panel.getContext());
        // The label is the string resource named by textName.
        button.setText(ResourceUtils.getString(ResourceUtils.getId(textName, "string")));
        button.setOnClickListener(listener);
        panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Asks WeChat for an auth code; WXEntryActivity binds it to the account since the login screen did not ask. */
    private void bindWx() {
        IWXAPI api = WyGameHandler.getWxApi();
        if (api == null) {
            // Without an API object there is no request, and isBackEnable stays on.
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getId("wy_wx_login_parameter_error", "string")));
            return;
        }
        if (!api.isWXAppInstalled()) {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getId("wy_no_install_wx", "string")));
            return;
        }
        // The flag is cleared only once a request is about to go out, so the early returns above
        // leave the back key working.
        isBackEnable = false;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat sends the state value back with its answer, and this value marks the answer as a
        // bind rather than a login.
        req.state = "wy_bind";
        api.sendReq(req);
    }

    /** Shares the H5 game page when there is one, else a picture of the game screen. */
    private void shareWx() {
        // The parent is taken before the sidebar is removed, because getParent() returns null once
        // it is detached.
        View screen = (View) getParent();
        // The sidebar is removed before drawing, so neither the dim layer nor the menu ends up in
        // the picture.
        FloatingMagnetView.removeFloatBallSidebar();
        // ARGB_8888 takes 4 bytes a pixel. For example, 1080 x 2340 comes to about 10 MB.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        if (TextUtils.isEmpty(AppConfig.h5GameUrl)) {
            WxShareUtils.shareImage("", false, shot);
        } else {
            // The thumbnail is forced to 150 x 150 whatever the screen's aspect ratio.
            WxShareUtils.shareWebpage(AppConfig.h5GameUrl, DeviceInfo.getAppName(), "",
                    Bitmap.createScaledBitmap(shot, 150, 150, true));
        }
    }
}
