/*
 * Works in two steps per layout pass: getItemOffsets reserves a strip below every item, and onDraw
 * paints that strip across the parent's width inside its padding. Size and color can be changed
 * after construction and take effect on the next layout or draw.
 */
package com.lorlenix.wygamesdk.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.wanyugame.v7.widget.RecyclerView;

/**
 * 列表分割线：每一行下方留出size像素并画成color色。账号列表只有纵向一种，所以orientation不影响画法。
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    /**
     * One pixel by default; the Paint starts with its default color, black, until setColor is
     * called.
     */
    private int mSize = 1;
    private final Paint mPaint = new Paint();

    public RecyclerViewDivider(int orientation) {
    }

    public void setSize(int size) {
        mSize = size;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        // Only the bottom offset is set, so items keep their other edges and gain mSize pixels of
        // gap below.
        outRect.set(0, 0, 0, mSize);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // The strip starts at the child's bottom edge, exactly where the reserved gap begins.
            // With size 2 and a child bottom of 100, it fills 100 to 102.
            int top = parent.getChildAt(i).getBottom();
            canvas.drawRect(left, top, right, top + mSize, mPaint);
        }
    }
}
