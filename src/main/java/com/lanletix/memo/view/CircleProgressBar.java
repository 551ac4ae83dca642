/*
 * Draws a circular progress indicator: a faint full ring as the track and, over it, an
 * accent-coloured arc whose sweep is mProgress's share of mMaxProgress. setProgress clamps its
 * input and both setters invalidate, so onDraw rebuilds the ring from the current size and padding
 * on every draw.
 */
package com.lanletix.memo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanletix.memo.R;

/**
 * Ring that fills clockwise from the top with the download progress. Callers pass percentages
 * (FileLoader.getProgress), so the maximum defaults to 100.
 */
public class CircleProgressBar extends View {

    /**
     * Black at low alpha, so the track tints whatever lies behind the view.
     */
    private static final int TRACK_COLOR = 0x33000000;

    private Paint mTrackPaint;
    private Paint mProgressPaint;
    private RectF mArcRect = new RectF();
    private int mMaxProgress = 100;
    private int mProgress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = 3 * getResources().getDisplayMetrics().density;
        mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(strokeWidth);
        mTrackPaint.setColor(TRACK_COLOR);
        // Copying the track paint keeps the same anti-aliasing, stroke style and width, so both
        // rings line up; only the cap and colour differ.
        mProgressPaint = new Paint(mTrackPaint);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(getResources().getColor(R.color.colorAccent));
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamps against the maximum in force at call time, e.g. 130 with max 100 becomes 100, so
        // set the maximum before the progress.
        mProgress = Math.max(0, Math.min(progress, mMaxProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mTrackPaint.getStrokeWidth() / 2;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A stroke is centred on its path, so insetting by half its width keeps it inside the
        // padded box; an 80 px high content area with a 6 px stroke gives radius 40 - 3 = 37.
        float radius = Math.min(width, height) / 2f - half;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(mArcRect, mTrackPaint);
        if (mMaxProgress > 0 && mProgress > 0) {
            // Starts at -90 degrees, the top, and sweeps clockwise; 25 of 100 gives 90 degrees.
            canvas.drawArc(mArcRect, -90, 360f * mProgress / mMaxProgress, false, mProgressPaint);
        }
    }
}
