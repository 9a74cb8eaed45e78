package com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameView;

/**
 * The popup page in a modal dialog. width/height are px of a design designWorh px wide (scaled to
 * the screen), or plain px when designWorh is not a number. When the user closes it the callback
 * gets onSuccess("close") and WyGameHandler.removePopupDialog() brings the float ball back.
 */
public class PopupDialogFrame {
    private Dialog mDialog;
    private FrameLayout mPopup;

    /**
     * Example: a 1080 px wide screen with designWorh "720" gives scale 1.5, so a width of 400
     * becomes 600 px.
     */
    public void showPopupDialog(Activity activity, int width, int height, String url, boolean shadeClose, boolean showExit, boolean showEffect, String showBackground, boolean mustConfirm, String designWorh, final IResult<String> callBack) {
        float scale = 1;
        try {
            // A null, empty or non-numeric designWorh throws here, and scale stays 1.
            scale = activity.getResources().getDisplayMetrics().widthPixels / Float.parseFloat(designWorh);
        } catch (Exception e) {
            // not a design width: sizes are px already
        }
        mPopup = PopupFrameView.createPopup(activity, Math.round(width * scale), Math.round(height * scale), url,
                shadeClose, showExit, showEffect, showBackground, mustConfirm, new Runnable() {
                    @Override
                    public void run() {
                        // removePopupDialog() runs before the callback hears "close".
                        WyGameHandler.removePopupDialog();
                        if (callBack != null) {
                            callBack.onSuccess("close");
                        }
                    }
                });
        mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The back key cannot close the dialog; only the popup's own close controls can.
        mDialog.setCancelable(false);
        mDialog.setContentView(mPopup);
        mDialog.show();
    }

    /**
     * A second call does nothing, because mDialog is null after the first.
     */
    public void onRemove() {
        if (mDialog != null) {
            mDialog.dismiss();
            ((WebView) mPopup.findViewWithTag("wy_popup_web")).destroy();
            mDialog = null;
        }
    }
}
