/*
 * Shows a web page as an overlay inside the current game activity, on top of its content view.
 * add() first removes and destroys any earlier popup, so only one overlay is held at a time. It
 * then builds a new one with createPopup and attaches it full size. createPopup builds the view
 * tree: a mask that takes all touches, with a page frame centred on it that holds a WebView and an
 * optional close button. When the user closes the overlay it is only detached, so its WebView
 * stays alive until the next add() or remove(true). PopupDialogFrame reuses createPopup to show
 * the same tree inside a dialog.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.DeviceInfo;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;

/**
 * A web page over the game. width/height in px (0 = whole screen); shadeClose: a tap outside the
 * page closes it; showExit: close button; showEffect: the game is dimmed behind it; showBackground
 * "1": white behind the page, else the page's own background; mustConfirm: closing asks first.
 */
public class PopupFrameView {
    private static PopupFrameView sInstance;
    private FrameLayout mPopup;

    /**
     * Created on first use and then shared, so every caller works on the same mPopup.
     */
    public static PopupFrameView get() {
        if (sInstance == null) {
            sInstance = new PopupFrameView();
        }
        return sInstance;
    }

    /**
     * Returns this even when nothing is shown, so calls can be chained.
     */
    public PopupFrameView add(int width, int height, String url, boolean shadeClose, boolean showExit, boolean showEffect, String showBackground, boolean mustConfirm) {
        // With no current activity there is nowhere to attach the overlay, so the call does
        // nothing.
        Activity activity = WyGameHandler.sActivity;
        if (activity == null) {
            return this;
        }
        // Destroys the previous popup and its WebView before a new one replaces the field;
        // otherwise the old view would stay on screen with nothing referring to it.
        remove(true);
        mPopup = createPopup(activity, width, height, url, shadeClose, showExit, showEffect, showBackground, mustConfirm, new Runnable() {
            @Override
            public void run() {
                // On a user close the view is only detached and mPopup is kept, so the WebView is
                // destroyed later by the next add() or by remove(true).
                remove(false);
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mPopup,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** Takes the popup off the screen; destroy also frees its web page. */
    public void remove(boolean destroy) {
        // With no popup this is a no-op. After a user close the parent is already null, so
        // remove(true) then only destroys the WebView.
        if (mPopup != null) {
            if (mPopup.getParent() != null) {
                ((ViewGroup) mPopup.getParent()).removeView(mPopup);
            }
            if (destroy) {
                ((WebView) mPopup.findViewWithTag("wy_popup_web")).destroy();
                mPopup = null;
            }
        }
    }

    /** Builds the dimmed mask with the page on it; also used by the popup dialog. onClose runs when the user closes it. */
    public static FrameLayout createPopup(final Activity activity, int width, int height, String url, final boolean shadeClose, boolean showExit, boolean showEffect, String showBackground, final boolean mustConfirm, final Runnable onClose) {
        // Shared by the mask (when shadeClose is set) and by the close button, so both paths
        // follow the same confirm rule.
        final View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without mustConfirm, one tap closes the popup at once.
                if (!mustConfirm) {
                    onClose.run();
                    return;
                }
                new CommonDialog(activity, true, ResourceUtils.getId("wy_my_dialog", "style"),
                        ResourceUtils.getString(ResourceUtils.getId("wy_popup_close_confirm", "string")),
                        new CommonDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                // The confirm dialog is dismissed on either answer; onClose runs
                                // only on confirm, and cancelling leaves the popup open.
                                dialog.dismiss();
                                if (confirm) {
                                    onClose.run();
                                }
                            }
                        })
                        .setPositiveButton(ResourceUtils.getString(ResourceUtils.getId("wy_game_confirm", "string")))
                        .setNegativeButton(ResourceUtils.getString(ResourceUtils.getId("wy_game_cancel", "string")))
                        .setTitle(ResourceUtils.getString(ResourceUtils.getId("wy_warm_prompt", "string")))
                        .show();
            }
        };
        FrameLayout mask = new FrameLayout(activity);
        // 0x99000000 is ARGB: alpha 0x99 (153 of 255, about 60%) over black, which dims the game
        // behind the popup.
        mask.setBackgroundColor(showEffect ? 0x99000000 : Color.TRANSPARENT);
        // The mask always takes the touches so the game under the popup gets none.
        mask.setClickable(true);
        if (shadeClose) {
            mask.setOnClickListener(close);
        }

        FrameLayout page = new FrameLayout(activity);
        // Making the page clickable makes it consume its own taps, so taps on the page never reach
        // the mask's close listener; only taps outside the page close it.
        page.setClickable(true);
        WebView webView = new WebView(activity);
        // remove() here and PopupDialogFrame.onRemove find the WebView by this tag to destroy it,
        // so the tag string must stay the same in all three places.
        webView.setTag("wy_popup_web");
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        if ("1".equals(showBackground)) {
            page.setBackgroundColor(Color.WHITE);
        } else {
            // The WebView is made transparent so the page's own background shows through; the
            // mask's dimming is visible wherever the page draws nothing.
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        webView.loadUrl(url);
        page.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (showExit) {
            TextView closeButton = new TextView(activity);
            closeButton.setText("×");
            closeButton.setTextSize(20);
            closeButton.setTextColor(Color.WHITE);
            closeButton.setBackgroundColor(0x99000000);
            closeButton.setGravity(Gravity.CENTER);
            closeButton.setOnClickListener(close);
            // The close button is a square 32 dp on each side; at density 2.0 that is 64 px.
            int size = DeviceInfo.dp2px(32);
            page.addView(closeButton, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }
        // A width or height of 0 or less means the whole screen. For example, width 600 and height
        // 0 give a page 600 px wide at full height, centred on the mask.
        mask.addView(page, new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return mask;
    }
}
