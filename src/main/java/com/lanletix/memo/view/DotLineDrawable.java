/*
 * Draws a single 1px dashed vertical line, with 4px dashes and 4px gaps, at the horizontal middle
 * of its bounds. The line is shifted right by the left padding and inset from the top and bottom
 * by the top and bottom paddings. The intrinsic size is reported as given, and alpha and the color
 * filter are applied to the shared Paint.
 */
package com.lanletix.memo.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class DotLineDrawable extends Drawable {
    private int mIntrinsicWidth;
    private int mIntrinsicHeight;
    private Paint mPaint;
    private Path mPath;
    private int mPaddingTop;
    private int mPaddingLeft;
    private int mPaddingBottom;
    private int mPaddingRight;

    /**
     * Padding holder; the no-argument form leaves all four values at 0.
     */
    public static class PaddingEntity {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public PaddingEntity() {

        }

        public PaddingEntity(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * paddingEntity must be non-null; its int values are copied into fields, so later changes to
     * the entity don't affect this drawable.
     */
    public DotLineDrawable(int color, int intrinsicWidth, int intrinsicHeight,PaddingEntity paddingEntity) {
        this.mIntrinsicWidth = intrinsicWidth;
        this.mIntrinsicHeight = intrinsicHeight;
        this.mPath = new Path();
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaint.setColor(color);
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setStrokeWidth(1f);
        this.mPaddingLeft = paddingEntity.left;
        this.mPaddingTop = paddingEntity.top;
        this.mPaddingRight = paddingEntity.right;
        this.mPaddingBottom = paddingEntity.bottom;
    }

    public DotLineDrawable(int color, int intrinsicWidth, int intrinsicHeight) {
        this(color,intrinsicWidth,intrinsicHeight,new PaddingEntity());
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is reset on each draw so segments don't pile up across redraws.
        mPath.reset();
        Rect bounds = getBounds();
        // Dash pattern of 4 on and 4 off with phase 4; a new effect object is created on every
        // draw.
        mPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 4));
        // x is bounds.left plus the left padding plus half the width; bounds 0 to 20 with left
        // padding 2 give x = 12.
        mPath.moveTo(bounds.left + mPaddingLeft+bounds.width() / 2, bounds.top+mPaddingTop);
        // End y comes from bounds.bottom. With top 0 and height 100, a bottom padding
        // of 10 ends the line at y = 90.
        mPath.lineTo(bounds.left + mPaddingLeft+bounds.width() / 2, bounds.bottom-mPaddingBottom);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mPath, mPaint);
        Log.i("TAG",bounds.toString());
    }


    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    /**
     * Reported as translucent because only the line pixels are painted.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }


    @Override
    public int getIntrinsicHeight() {
        return mIntrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicWidth;
    }

}
