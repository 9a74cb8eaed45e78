package com.lorlenix.wygamesdk.ball;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.utils.LogUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * Keeps the one float ball of the SDK and attaches it to the current activity (WyGameHandler.sActivity).
 */
public class FloatingView {
    private static FloatingView sInstance;
    private FloatingMagnetView mBall;

    public static FloatingView get() {
        // The instance is created on the first call to get().
        if (sInstance == null) {
            sInstance = new FloatingView();
        }
        return sInstance;
    }

    /**
     * Puts the ball on the current activity; a ball already on another activity moves over. It shows
     * only while InitUtil.isShowFloatBall is set (false while a login, pay or popup dialog is up).
     */
    public FloatingView add() {
        Activity activity = WyGameHandler.sActivity;
        if (activity == null) {
            // With no current activity nothing is attached. Calling add() again later attaches the
            // ball.
            return this;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // A view is tied to the activity it was built with. A ball from another activity is
        // dropped and rebuilt, and its dragged position is lost.
        if (mBall == null || mBall.getContext() != activity) {
            remove();
            mBall = new FloatingMagnetView(activity);
        }
        // This keeps a repeated add() on the same activity from adding the ball twice, which
        // addView rejects with an exception.
        if (mBall.getParent() == null) {
            content.addView(mBall, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The static reference is what showFloatBallSidebar uses to find the ball.
        FloatingMagnetView.sBall = mBall;
        setVisibility(InitUtil.isShowFloatBall);
        return this;
    }

    public void setVisibility(boolean visible) {
        if (mBall != null) {
            mBall.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                // Hiding the ball also closes its menu.
                FloatingMagnetView.removeFloatBallSidebar();
            }
        }
    }

    /** Shows the text under the ball; an http(s) imgUrl is loaded beside it. Cleared when the ball is tapped. */
    public void floatBallNotification(String text, final String imgUrl) {
        if (mBall == null) {
            return;
        }
        mBall.showNotice(text);
        // A null URL, or one not starting with "http", shows the text only.
        if (imgUrl != null && imgUrl.startsWith("http")) {
            // The current ball is captured, so an image that arrives after a rebuild goes to the
            // old view, not the new one.
            final FloatingMagnetView ball = mBall;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The image is read on a plain thread and handed to the main thread through
                    // post. If decoding fails, the bitmap is null, which showNoticeImage ignores.
                    try (InputStream in = new URL(imgUrl).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        ball.post(new Runnable() {
                            @Override
                            public void run() {
                                ball.showNoticeImage(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.error("float ball notice image: " + e.getMessage());
                    }
                }
            }).start();
        }
    }

    public void remove() {
        if (mBall != null) {
            // The sidebar lives in the same parent, so it is closed first.
            FloatingMagnetView.removeFloatBallSidebar();
            if (mBall.getParent() != null) {
                ((ViewGroup) mBall.getParent()).removeView(mBall);
            }
            // sBall is cleared only while it still points at this ball.
            if (FloatingMagnetView.sBall == mBall) {
                FloatingMagnetView.sBall = null;
            }
            mBall = null;
        }
    }
}
