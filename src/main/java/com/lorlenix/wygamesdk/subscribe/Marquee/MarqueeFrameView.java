package com.lorlenix.wygamesdk.subscribe.Marquee;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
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
    private ObjectAnimator mAnimator;
    private Runnable mNextPass;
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
        remove();
        Activity activity = (Activity) context;
        float screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        float designWidth = number(designWorh, 0);
        float scale = designWidth > 0 ? screenWidth / designWidth : activity.getResources().getDisplayMetrics().density;

        mBanner = new FrameLayout(activity);
        int background = TextUtils.isEmpty(backgroundColor) ? Color.BLACK : Color.parseColor(backgroundColor);
        mBanner.setBackgroundColor(Color.argb(Math.round(number(alpha, 1) * 255), Color.red(background), Color.green(background), Color.blue(background)));

        final TextView text = new TextView(activity);
        text.setText(content);
        text.setSingleLine(true);
        text.setTextColor(TextUtils.isEmpty(fontColor) ? Color.WHITE : Color.parseColor(fontColor));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, number(fontSize, 14) * scale);
        text.setGravity(Gravity.CENTER_VERTICAL);
        int textWidth = (int) text.getPaint().measureText(content) + 1;
        mBanner.addView(text, new FrameLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        if (showExit) {
            TextView close = new TextView(activity);
            close.setText("×");
            close.setTextColor(Color.WHITE);
            close.setGravity(Gravity.CENTER);
            close.setBackgroundColor(background);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
                }
            });
            int closeSize = Math.round(number(height, 30) * scale);
            mBanner.addView(close, new FrameLayout.LayoutParams(closeSize, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        root.addView(mBanner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(number(height, 30) * scale), Gravity.TOP));

        mAnimator = ObjectAnimator.ofFloat(text, "translationX", screenWidth, -textWidth);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration((long) (number(time, 10) * 1000));
        mPassesLeft = (int) number(times, 1);
        final long pause = (long) (number(intervals, 0) * 1000);
        mNextPass = new Runnable() {
            @Override
            public void run() {
                mAnimator.start();
            }
        };
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mBanner == null) {
                    return;
                }
                if (--mPassesLeft > 0) {
                    mBanner.postDelayed(mNextPass, pause);
                } else {
                    remove();
                }
            }
        });
        mAnimator.start();
        return this;
    }

    /** Takes the banner off the screen; the instance stays for the next add. */
    public void remove() {
        if (mBanner != null) {
            FrameLayout banner = mBanner;
            mBanner = null;
            banner.removeCallbacks(mNextPass);
            mAnimator.cancel();
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
        }
    }

    private static float number(String value, float def) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return def;
        }
    }
}
