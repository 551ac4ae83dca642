/*
 * Draws a ring of FRAME_COUNT grey dots, the leading one opaque and the ones behind it fainter,
 * and moves the lead one step every FRAME_DELAY ms while playing. play() posts mNextFrame on the
 * view, and each run advances mFrame, redraws and reposts itself while mPlaying holds. pause()
 * clears the flag and removes the pending post. onDraw derives each dot's position and alpha from
 * mFrame alone.
 */
package com.lanletix.memo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Looping "connecting" animation on the splash screen: a ring of dots whose bright dot steps
 * round one frame at a time while playing.
 */
public class GifView extends View {

    private static final int FRAME_COUNT = 8;
    /**
     * Milliseconds between steps, so one full turn of eight frames takes 800 ms.
     */
    private static final long FRAME_DELAY = 100;
    private static final int DOT_COLOR = 0xFF999999;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFrame;
    private boolean mPlaying;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            mFrame = (mFrame + 1) % FRAME_COUNT;
            invalidate();
            // Reposting only while playing lets the chain end once pause clears the flag.
            if (mPlaying) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void play() {
        // The guard stops repeated play calls from queuing a second chain, which would double the
        // speed.
        if (!mPlaying) {
            mPlaying = true;
            postDelayed(mNextFrame, FRAME_DELAY);
        }
    }

    public void pause() {
        mPlaying = false;
        removeCallbacks(mNextFrame);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 40 dp square; resolveSize still yields to an exact or smaller size from the
        // layout.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Dots are a sixth of the half-size and the ring is inset by one dot radius so dots stay
        // inside; a 120 px square gives 10 px dots on a 50 px ring.
        float dotRadius = Math.min(cx, cy) / 6f;
        float ringRadius = Math.min(cx, cy) - dotRadius;
        mPaint.setColor(DOT_COLOR);
        for (int i = 0; i < FRAME_COUNT; i++) {
            // The dot of the current frame is opaque; the ones behind it fade out.
            int age = (mFrame - i + FRAME_COUNT) % FRAME_COUNT;
            // Alpha drops 25 per step of age: age 0 draws at 255, the oldest, age 7, at 255 - 175
            // = 80.
            mPaint.setAlpha(255 - age * 200 / FRAME_COUNT);
            // Dot 0 sits at the top, and since screen y grows downward, higher indices run
            // clockwise.
            double angle = 2 * Math.PI * i / FRAME_COUNT - Math.PI / 2;
            canvas.drawCircle(cx + (float) (ringRadius * Math.cos(angle)),
                    cy + (float) (ringRadius * Math.sin(angle)), dotRadius, mPaint);
        }
    }
}
