package com.lorlenix.wygamesdk.utils;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Keeps the SDK's dialogs usable on every screen size: containers get a minimum width that fits the
 * screen, widgets a minimum touch height, texts a minimum readable size.
 */
public class ViewUtils {
    public static void adaptLayout(View view) {
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        // The minimum is capped at the screen width, so a narrow screen is never forced to
        // overflow.
        view.setMinimumWidth(Math.min(DeviceInfo.dp2px(300), screenWidth));
    }

    public static void applyLayoutStyle(View view) {
        adaptLayout(view);
    }

    public static void styleLayout(View view) {
        adaptLayout(view);
    }

    public static void applyStyle(View view) {
        adaptLayout(view);
    }

    public static void adaptView(View view) {
        // This is only a floor: taller views keep their height.
        view.setMinimumHeight(DeviceInfo.dp2px(32));
    }

    public static void applyButtonStyle(View view) {
        adaptView(view);
    }

    public static void styleButton(View view) {
        adaptView(view);
    }

    public static void applyClickStyle(View view) {
        adaptView(view);
    }

    public static void adaptTextView(TextView textView) {
        int minSize = DeviceInfo.dp2px(12);
        // getTextSize is in pixels, so the minimum is compared and set in px; setTextSize(float)
        // alone would read it as sp. Text that is already larger is left as is.
        if (textView.getTextSize() < minSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
        }
    }
}
