/*
 * A draggable ball view built entirely in code: a round text label, then a notice image and a
 * notice text stacked beneath it and hidden until a notice arrives. onTouchEvent tells a drag from
 * a tap by how far the finger travels. A drag moves the view and snaps it sideways on release. A
 * tap goes to performClick, which clears the notice and opens the sidebar. The static sBall and
 * sSidebar let the static show and remove methods reach the single ball and sidebar from anywhere.
 * showFloatBallSidebar needs sBall set and attached to a ViewGroup first.
 */
package com.lorlenix.wygamesdk.ball;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.DeviceInfo;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * The float ball: can be dragged, snaps to the nearer side edge when let go, and opens the
 * sidebar when tapped. A notice from floatBallNotification shows under it.
 */
public class FloatingMagnetView extends LinearLayout {
    /** The ball on screen now; the sidebar opens beside it. */
    static FloatingMagnetView sBall;
    /**
     * At most one sidebar at a time: a non-null value means it is open, so another show call does
     * nothing until removeFloatBallSidebar clears it.
     */
    private static FloatBallSidebarFrameLayout sSidebar;

    private final TextView mNoticeText;
    private final ImageView mNoticeImage;
    /**
     * The raw finger position and the view position captured at ACTION_DOWN. Each move is applied
     * as an offset from these, so the ball keeps its grip point instead of jumping to the finger.
     */
    private float mDownX, mDownY, mStartX, mStartY;
    /**
     * Decides on ACTION_UP whether the gesture was a drag or a tap. Once set, it stays true for
     * the rest of the gesture even if the finger comes back.
     */
    private boolean mMoved;

    public FloatingMagnetView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        TextView ball = new TextView(context);
        ball.setText(ResourceUtils.getString(ResourceUtils.getId("wy_float_ball_text", "string")));
        ball.setTextColor(Color.WHITE);
        ball.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(getResources().getColor(ResourceUtils.getId("wy_green", "color")));
        ball.setBackground(circle);
        int size = DeviceInfo.dp2px(48);
        addView(ball, new LayoutParams(size, size));
        mNoticeImage = new ImageView(context);
        mNoticeImage.setVisibility(GONE);
        addView(mNoticeImage, new LayoutParams(DeviceInfo.dp2px(24), DeviceInfo.dp2px(24)));
        mNoticeText = new TextView(context);
        mNoticeText.setTextColor(Color.WHITE);
        mNoticeText.setBackgroundColor(0xCC000000);
        mNoticeText.setVisibility(GONE);
        addView(mNoticeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts one third of the way down the screen; on a 1920px-tall display that is y = 640.
        setY(getResources().getDisplayMetrics().heightPixels / 3f);
    }

    void showNotice(String text) {
        mNoticeText.setText(text);
        mNoticeText.setVisibility(VISIBLE);
    }

    void showNoticeImage(Bitmap bitmap) {
        if (bitmap != null) {
            mNoticeImage.setImageBitmap(bitmap);
            mNoticeImage.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = getX();
                mStartY = getY();
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // Uses the sum of the horizontal and vertical travel. If the threshold works out
                // to 15px, dx 10 and dy 8 give 18, so the gesture counts as a drag.
                if (Math.abs(dx) + Math.abs(dy) > DeviceInfo.dp2px(5)) {
                    mMoved = true;
                }
                // The view follows the finger on every move, even below the threshold, so a tap
                // with slight jitter can still shift the ball a little.
                setX(mStartX + dx);
                setY(mStartY + dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (mMoved) {
                    // Snap to the nearer side edge.
                    View parent = (View) getParent();
                    // Compares the ball's centre with the parent's centre, and only x snaps. With
                    // a parent 1080 wide and a ball 150 wide at x = 300, the centre is 375, below
                    // 540, so x becomes 0. At x = 600 the centre is 675, so x becomes 930.
                    setX(getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth());
                } else {
                    performClick();
                }
                return true;
        }
        // Other actions, such as ACTION_CANCEL, get the default handling. mMoved is not reset
        // here; the next ACTION_DOWN resets it.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Calling super first still runs any attached click listener and the accessibility click
        // event before the ball's own behaviour.
        super.performClick();
        mNoticeText.setVisibility(GONE);
        mNoticeImage.setVisibility(GONE);
        showFloatBallSidebar();
        return true;
    }

    boolean isOnRightSide() {
        View parent = (View) getParent();
        // The comparison is strict, so a ball centred exactly on the middle counts as the left
        // side. A detached ball also reports false.
        return parent != null && getX() + getWidth() / 2f > parent.getWidth() / 2f;
    }

    /** Opens the sidebar over the activity that shows the ball; nothing happens without a ball on screen. */
    public static void showFloatBallSidebar() {
        // Returns early if a sidebar is already open, there is no ball, or the ball's parent
        // cannot take child views (the cast below needs a ViewGroup).
        if (sSidebar != null || sBall == null || !(sBall.getParent() instanceof ViewGroup)) {
            return;
        }
        // The side is fixed when the sidebar opens. The sidebar is added to the ball's own parent
        // after the ball, so it draws over the ball and fills the whole area.
        sSidebar = new FloatBallSidebarFrameLayout(sBall.getContext(), sBall.isOnRightSide());
        ((ViewGroup) sBall.getParent()).addView(sSidebar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void removeFloatBallSidebar() {
        if (sSidebar != null) {
            // The field is cleared whether or not the sidebar was still attached, so the next show
            // call can build a new one.
            if (sSidebar.getParent() != null) {
                ((ViewGroup) sSidebar.getParent()).removeView(sSidebar);
            }
            sSidebar = null;
        }
    }
}
