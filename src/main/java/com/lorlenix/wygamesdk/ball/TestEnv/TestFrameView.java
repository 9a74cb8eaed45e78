/*
 * A singleton that keeps one red label in the top-right corner of the current activity's content
 * view. add replaces any earlier label and does nothing when there is no activity. A
 * self-reposting Runnable rewrites the text every second until remove cancels it.
 */
package com.lorlenix.wygamesdk.ball.TestEnv;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import sdk.core.app.config.AppConfig;

/**
 * Label over the game in the test environment: the environment name and the last role reported
 * (AppConfig.testRoleInfo, refreshed every second).
 */
public class TestFrameView {
    private static TestFrameView sInstance;
    private TextView mLabel;

    /**
     * Reads mLabel each time it runs. remove cancels the pending post before clearing mLabel, so
     * no refresh is left queued against a removed label.
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            mLabel.setText(ResourceUtils.getString(ResourceUtils.getId("wy_test_env", "string")) + "\n" + AppConfig.testRoleInfo);
            mLabel.postDelayed(this, 1000L);
        }
    };

    public static TestFrameView get() {
        if (sInstance == null) {
            sInstance = new TestFrameView();
        }
        return sInstance;
    }

    public TestFrameView add() {
        Activity activity = WyGameHandler.sActivity;
        if (activity == null) {
            return this;
        }
        // Removing first means repeated add calls leave one label and one refresh chain rather
        // than several.
        remove();
        mLabel = new TextView(activity);
        mLabel.setTextColor(Color.RED);
        mLabel.setBackgroundColor(0x88FFFFFF);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(mLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Runs once now to fill the text; each run then schedules the next one 1000 ms later on
        // the label.
        mRefresh.run();
        return this;
    }

    public void remove() {
        if (mLabel != null) {
            mLabel.removeCallbacks(mRefresh);
            if (mLabel.getParent() != null) {
                ((ViewGroup) mLabel.getParent()).removeView(mLabel);
            }
            mLabel = null;
        }
    }
}
