/*
 * Keeps one shared top banner of scrolling text. add first removes any earlier banner, builds a
 * FrameLayout with a single-line text and an optional close button, pins it to the top of the
 * activity's content view, then drives it with two runnables posted on the banner. mStartPass
 * stamps the pass start and runs mFrame. mFrame moves the text by elapsed fraction and then
 * reposts itself, schedules the next pass after the pause, or removes the banner when no passes
 * remain. remove detaches the banner and cancels both runnables.
 */
package com.lorlenix.wygamesdk.subscribe.Marquee;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Scrolling text banner across the top of the game. Sizes (height, fontSize) are in px of a design
 * that is designWorh px wide, or in dp when designWorh is not a number; colors are "#RRGGBB"; alpha
 * (0-1) applies to the background; time is the seconds of one pass, repeated times times with
 * intervals seconds between passes; showExit adds a close button.
 */
public class MarqueeFrameView {
    private static MarqueeFrameView sInstance;
    private FrameLayout mBanner;
    private Runnable mStartPass;
    private Runnable mFrame;
    private long mPassStart;
    private int mPassesLeft;

    public static MarqueeFrameView get() {
        if (sInstance == null) {
            sInstance = new MarqueeFrameView();
        }
        return sInstance;
    }

    public MarqueeFrameView add(Context context, String content, String height, String fontSize, String fontColor,
                                String backgroundColor, String alpha, String time, String times, boolean showExit,
                                String intervals, String designWorh) {
        // Removing first cancels the earlier banner's runnables while mBanner and the runnable
        // fields still point at them.
        remove();
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        float screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        float designWidth = number(designWorh, 0);
        // For example, a 1080 px screen with designWorh "720" gives scale 1.5, so height "40"
        // becomes 60 px. Without a valid designWorh, density is used and sizes count as dp.
        float scale = designWidth > 0 ? screenWidth / designWidth : activity.getResources().getDisplayMetrics().density;

        mBanner = new FrameLayout(activity);
        // Only empty or null falls back to black; a malformed color makes Color.parseColor throw
        // IllegalArgumentException.
        int background = TextUtils.isEmpty(backgroundColor) ? Color.BLACK : Color.parseColor(backgroundColor);
        // For example, alpha "0.5" gives round(127.5) = 128, and a missing alpha gives 255, which
        // is opaque.
        mBanner.setBackgroundColor(Color.argb(Math.round(number(alpha, 1) * 255), Color.red(background), Color.green(background), Color.blue(background)));

        final TextView text = new TextView(activity);
        text.setText(content);
        text.setSingleLine(true);
        text.setTextColor(TextUtils.isEmpty(fontColor) ? Color.WHITE : Color.parseColor(fontColor));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, number(fontSize, 14) * scale);
        text.setGravity(Gravity.CENTER_VERTICAL);
        // Measured after the text size is set. The +1 covers the width lost when casting to int,
        // so the last glyph is not clipped.
        int textWidth = (int) text.getPaint().measureText(content) + 1;
        mBanner.addView(text, new FrameLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        if (showExit) {
            TextView close = new TextView(activity);
            close.setText("×");
            close.setTextColor(Color.WHITE);
            close.setGravity(Gravity.CENTER);
            // The close button uses the color without alpha, so it stays opaque over a translucent
            // banner.
            close.setBackgroundColor(background);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
                }
            });
            // The close button is a square as wide as the banner is tall.
            int closeSize = Math.round(number(height, 30) * scale);
            mBanner.addView(close, new FrameLayout.LayoutParams(closeSize, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        root.addView(mBanner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(number(height, 30) * scale), Gravity.TOP));

        // Moved frame by frame on the looper clock (an animator would jump to its end when the
        // system animation scale is 0).
        final long duration = (long) (number(time, 10) * 1000);
        // Defaults: a 10-second pass and no pause between passes.
        final long pause = (long) (number(intervals, 0) * 1000);
        // For example, a 1080 px screen with a 600 px text gives distance 1680: progress 0 places
        // the text at x 1080 (just off the right edge), and progress 1 at x -600 (just off the
        // left).
        final float distance = screenWidth + textWidth;
        // The count is checked only after a pass ends, so "0", a negative value or a missing value
        // still scrolls once; "2.7" gives 2 passes.
        mPassesLeft = (int) number(times, 1);
        mStartPass = new Runnable() {
            @Override
            public void run() {
                mPassStart = SystemClock.uptimeMillis();
                mFrame.run();
            }
        };
        mFrame = new Runnable() {
            @Override
            public void run() {
                float progress = Math.min(1f, (SystemClock.uptimeMillis() - mPassStart) / (float) duration);
                text.setTranslationX(screenWidth - distance * progress);
                if (progress < 1f) {
                    // A 16 ms delay gives roughly 60 updates a second.
                    mBanner.postDelayed(this, 16);
                } else if (--mPassesLeft > 0) {
                    mBanner.postDelayed(mStartPass, pause);
                } else {
                    remove();
                }
            }
        };
        mStartPass.run();
        return this;
    }

    /** Takes the banner off the screen; the instance stays for the next add. */
    public void remove() {
        if (mBanner != null) {
            FrameLayout banner = mBanner;
            // The field is cleared before anything else, so a second remove, whether from the
            // close button or a running pass, does nothing.
            mBanner = null;
            // Callbacks are cancelled on the view they were posted to, so no pending frame runs
            // after removal.
            banner.removeCallbacks(mStartPass);
            banner.removeCallbacks(mFrame);
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
        }
    }

    private static float number(String value, float def) {
        try {
            // Any parse failure, including null or empty text, returns the default.
            return Float.parseFloat(value);
        } catch (Exception e) {
            return def;
        }
    }
}
