/*
 * Builds its whole content in the constructor rather than from a layout. The padding, background
 * and text come from resources looked up by name through ResourceUtils. The dialog has to be
 * dismissed by whoever shows it.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * 登录中的载入框：转圈加一行文字，不可取消。
 */
public class LoggingInDialog extends Dialog {

    public LoggingInDialog(Context context) {
        super(context, ResourceUtils.getId("wy_my_dialog", "style"));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(ResourceUtils.getId("wy_shape_popup_window", "drawable"));
        // The cast drops any fractional pixel of the dimension.
        int padding = (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_rv_padding", "dimen"));
        // Horizontal padding is three times the dimension and vertical padding twice it: 8 px
        // gives 24 px left and right, and 16 px top and bottom.
        layout.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(ResourceUtils.getId("wy_logging_in", "string"));
        layout.addView(textView);
        setContentView(layout);
        // Neither the back key nor an outside touch closes it.
        setCancelable(false);
    }
}
