// Stand-in for the outside library com.daasuu.bl (not served by any registry): only what this app calls.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout drawn as a rounded bubble with a small arrow on its top edge. The arrow's left end
 * sits at the x set by setArrowPosition (12dp in from the left until then). A plain colour given
 * as android:background becomes the bubble colour; otherwise the bubble is white. The top padding
 * grows by the arrow height so the children stay inside the bubble.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrowPath = new Path();
    private final RectF mRect = new RectF();
    private final float mArrowWidth;
    private final float mArrowHeight;
    private final float mCornerRadius;
    private float mArrowPosition;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mArrowWidth = 16 * density;
        mArrowHeight = 8 * density;
        mCornerRadius = 6 * density;
        mArrowPosition = 12 * density;

        int color = Color.WHITE;
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            color = ((ColorDrawable) background).getColor();
            setBackground(null);
        }
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);

        setPadding(getPaddingLeft(), getPaddingTop() + (int) mArrowHeight, getPaddingRight(), getPaddingBottom());
        setWillNotDraw(false);
    }

    public void setArrowPosition(int arrowPosition) {
        mArrowPosition = arrowPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // The arrow stays on the straight part of the top edge.
        float left = Math.max(mCornerRadius, Math.min(mArrowPosition, width - mCornerRadius - mArrowWidth));

        mRect.set(0, mArrowHeight, width, height);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        mArrowPath.reset();
        mArrowPath.moveTo(left, mArrowHeight);
        mArrowPath.lineTo(left + mArrowWidth / 2, 0);
        mArrowPath.lineTo(left + mArrowWidth, mArrowHeight);
        mArrowPath.close();
        canvas.drawPath(mArrowPath, mPaint);
        super.onDraw(canvas);
    }
}
