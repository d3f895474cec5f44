/*
 * Draws separators between the items of a linear RecyclerView in either orientation. The
 * orientation is fixed by the base constructor, which every other constructor calls first before
 * replacing the divider drawable, the thickness or the paint. getItemOffsets and onDraw both read
 * mOrientation and mDividerHeight, so the space reserved and the strip painted always match.
 */
package com.obdetro.tempraturesensor.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap below each child of a vertical list, or right of each child of a horizontal one,
 * and paints it with a drawable, a paint colour, or both, whichever is non-null.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Starts as the theme's listDivider drawable, which may be null.
     */
    private Drawable mDivider;
    /**
     * Set only by the colour constructor; when this paint and mDivider both exist, the paint is
     * drawn after the drawable and covers it.
     */
    private Paint mPaint;

    private int mOrientation;
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * Strip thickness in pixels: 2 unless a constructor supplies a value or takes the drawable's
     * intrinsic height.
     */
    private int mDividerHeight = 2;

    public RecycleViewDivider(Context context, int orientation) {
        // Any value other than the two LinearLayoutManager constants throws
        // IllegalArgumentException.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;
        // The TypedArray is recycled as soon as the drawable has been read.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    public RecycleViewDivider(Context context, int orientation, @DrawableRes int drawableId) {
        this(context, orientation);
        mDivider = ContextCompat.getDrawable(context, drawableId);
        // Thickness follows the drawable's own height, so a shape 4 pixels tall reserves 4 pixels.
        mDividerHeight = mDivider.getIntrinsicHeight();
    }

    /**
     * Keeps the theme drawable from the base constructor and adds a filled, anti-aliased paint, so
     * both are drawn in the same strip.
     */
    public RecycleViewDivider(Context context, int orientation, int dividerHeight, @ColorInt int dividerColor) {
        this(context, orientation);
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public RecycleViewDivider(Context context, int orientation, Drawable divider, int dividerHeight) {
        this(context, orientation);
        mDivider = divider;
        mDividerHeight = dividerHeight;
    }

    public RecycleViewDivider(Context context, int orientation, Drawable divider) {
        this(context, orientation);
        mDivider = divider;
        mDividerHeight = mDivider.getIntrinsicHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Every child gets the gap, the last one included, so the list ends with one extra
            // strip.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // VERTICAL draws a full-width strip below each child. HORIZONTAL draws a full-height
        // strip to the right of each child.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * The strip spans the parent's width inside its padding and starts below each child's bottom
     * margin; a child bottom of 300, margin of 8 and height of 2 give a strip from 308 to 310.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The cast holds because every child of a RecyclerView carries
            // RecyclerView.LayoutParams.
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    /**
     * The strip spans the parent's height inside its padding and starts right of each child's
     * right margin; a child right of 120, margin of 0 and height of 2 give a strip from 120 to
     * 122.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

}
