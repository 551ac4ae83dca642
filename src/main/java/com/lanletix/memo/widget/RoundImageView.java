/*
 * Draws the image clipped to a rounded rectangle and then, when the border width is above zero,
 * strokes a rounded border over the edge. init converts radii and border width from dp to pixels
 * once, using the screen density. onDraw rebuilds the clip path from the current view size on
 * every draw, so a resize needs no extra call.
 */
package com.lanletix.memo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners and an optional border along the rounded edge. Radii are in dp.
 * Inflated from XML (the avatars) it has 8 dp corners and a 1 dp white border; built in code with
 * explicit radii (the photo tiles) it has no border.
 */
public class RoundImageView extends ImageView {

    private static final int DEFAULT_RADIUS_DP = 8;
    private static final int DEFAULT_BORDER_WIDTH_DP = 1;

    private float mRadiusX;
    private float mRadiusY;
    private int mBorderWidth;
    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mClipPath = new Path();
    private RectF mRect = new RectF();

    /**
     * When built this way, rx and ry are in dp and the border width is 0, so onDraw draws no
     * border unless setBorderWidth is called later.
     */
    public RoundImageView(Context context, int rx, int ry) {
        super(context);
        init(rx, ry, 0);
    }

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(DEFAULT_RADIUS_DP, DEFAULT_RADIUS_DP, DEFAULT_BORDER_WIDTH_DP);
    }

    private void init(int rx, int ry, int borderWidthDp) {
        // Example: at density 2 the 8 dp default becomes 16 px radii; at density 1.5 the 1 dp
        // border becomes (int) 1.5 = 1 px, because the cast truncates.
        float density = getResources().getDisplayMetrics().density;
        mRadiusX = rx * density;
        mRadiusY = ry * density;
        mBorderWidth = (int) (borderWidthDp * density);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    /**
     * The width is in pixels, not dp: it is stored as given, unlike the value converted in init.
     */
    public void setBorderWidth(int width) {
        mBorderWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadiusX, mRadiusY, Path.Direction.CW);
        // The save and restore pair limits the clip to the image drawing, so the border drawn
        // afterwards is not cut at the corners.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            float half = mBorderWidth / 2f;
            // A stroke is centred on its path, so the rect is inset by half the width to keep the
            // whole stroke inside the view. A 2 px border insets 1 px on each side.
            mRect.inset(half, half);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            canvas.drawRoundRect(mRect, mRadiusX, mRadiusY, mBorderPaint);
        }
    }
}
