/*
 * Draws one dot per adapter page, sized from density: a 4 dp radius and an 8 dp gap. setViewPager
 * must be called before any dots show, because without a pager or adapter the page count is 0. It
 * reads the current page once, then tracks page selections through a listener that updates
 * mCurrentPage and redraws. onMeasure sizes the view to fit the row, and onDraw centers the row
 * inside the padding.
 */
package com.lanletix.common.widget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager: the current page is filled, the others are rings.
 * Follows the pager once setViewPager is called.
 */
public class CirclePageIndicator extends View {
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both values are in pixels, fixed at construction from the display density.
     */
    private final float mRadius;
    private final float mGap;
    private ViewPager mViewPager;
    /**
     * Index of the filled dot. It is compared with each dot index in onDraw.
     */
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mGap = 8 * density;
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0xFFFFFFFF);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // The ring stroke is 1 dp wide.
        mStrokePaint.setStrokeWidth(density);
        mStrokePaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mCurrentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                invalidate();
            }
        });
        // The measured width depends on the page count, so a new pager needs a new layout pass as
        // well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // Without a pager or adapter the indicator measures as just its padding plus 2 px, and
        // draws nothing.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // For example, 3 pages at density 2 give 3 × 16 + 2 × 16 + 2 = 82 px plus horizontal
        // padding. Math.max keeps the gap count at 0 when there are no pages.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * mRadius + Math.max(0, count - 1) * mGap + 2);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
        // resolveSize lets an exact or at-most parent constraint override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        // Centers the row in the space left after padding. If the view is narrower than the row,
        // left falls below the padding and the dots overflow to both sides.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Dot centers are spaced by one diameter plus one gap.
            float cx = left + mRadius + i * (2 * mRadius + mGap);
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mFillPaint : mStrokePaint);
        }
    }
}
