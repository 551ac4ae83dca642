package com.lanletix.memo.activity.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.lanletix.memo.R;

/**
 * Shows a picture under a fixed crop frame: square, or as wide as the view at the story header's
 * proportion (height = 0.4 × width). The picture is dragged and pinched but always covers the
 * frame; clip() returns what lies inside it.
 */
public class ClipImageView extends View {

    /** Height to width of a story background, as the story header shows it. */
    public static final float BACKGROUND_RATIO = 0.4f;
    private static final float MAX_SCALE_FACTOR = 4f;

    private Bitmap mBitmap;
    private boolean mBackgroundFrame;

    private final Matrix mMatrix = new Matrix();
    private final RectF mFrame = new RectF();
    private float mMinScale;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();

    private ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY;
    /** False until a move gives the drag a starting point. */
    private boolean mHasLast;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(getResources().getColor(R.color.media_clip_mask));
        mBorderPaint.setColor(getResources().getColor(R.color.media_text_light));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // Keep the scale between "just covers the frame" and four times that.
                float target = Math.max(mMinScale, Math.min(scale * factor, mMinScale * MAX_SCALE_FACTOR));
                factor = target / scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    /**
     * @param backgroundFrame true for the wide story-background frame, false for a square
     */
    public void setImage(Bitmap bitmap, boolean backgroundFrame) {
        mBitmap = bitmap;
        mBackgroundFrame = backgroundFrame;
        if (getWidth() > 0) {
            layoutFrame(getWidth(), getHeight());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutFrame(w, h);
    }

    /** Centers the frame in the view and fits the picture to cover it. */
    private void layoutFrame(int w, int h) {
        if (mBackgroundFrame) {
            float frameHeight = w * BACKGROUND_RATIO;
            mFrame.set(0, (h - frameHeight) / 2f, w, (h + frameHeight) / 2f);
        } else {
            float margin = 24 * getResources().getDisplayMetrics().density;
            float side = Math.min(w, h) - 2 * margin;
            mFrame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        }
        mMaskPath.reset();
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mMaskPath.addRect(0, 0, w, h, Path.Direction.CW);
        mMaskPath.addRect(mFrame, Path.Direction.CW);

        if (mBitmap == null) {
            return;
        }
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        mMinScale = Math.max(mFrame.width() / bw, mFrame.height() / bh);
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        mMatrix.postTranslate(mFrame.centerX() - bw * mMinScale / 2f, mFrame.centerY() - bh * mMinScale / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mHasLast = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Drag goes on from the remaining fingers' position without a jump.
                mHasLast = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    if (mHasLast) {
                        mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                        keepFrameCovered();
                        invalidate();
                    }
                    mLastX = event.getX();
                    mLastY = event.getY();
                    mHasLast = true;
                }
                break;
        }
        return true;
    }

    /** Moves the picture back so that no edge of it lies inside the frame. */
    private void keepFrameCovered() {
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        if (rect.left > mFrame.left) {
            dx = mFrame.left - rect.left;
        } else if (rect.right < mFrame.right) {
            dx = mFrame.right - rect.right;
        }
        if (rect.top > mFrame.top) {
            dy = mFrame.top - rect.top;
        } else if (rect.bottom < mFrame.bottom) {
            dy = mFrame.bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        }
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.drawRect(mFrame, mBorderPaint);
    }

    /**
     * The part of the picture inside the frame, at the picture's own resolution.
     *
     * @param maxSize longest side of the result in px; 0 leaves it as it is
     */
    public Bitmap clip(int maxSize) {
        float scale = currentScale();
        // Frame size in picture pixels.
        int width = Math.max(1, Math.round(mFrame.width() / scale));
        int height = Math.max(1, Math.round(mFrame.height() / scale));
        if (maxSize > 0 && Math.max(width, height) > maxSize) {
            float shrink = (float) maxSize / Math.max(width, height);
            width = Math.max(1, Math.round(width * shrink));
            height = Math.max(1, Math.round(height * shrink));
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Map the frame onto the whole result bitmap.
        Matrix matrix = new Matrix(mMatrix);
        matrix.postTranslate(-mFrame.left, -mFrame.top);
        matrix.postScale(width / mFrame.width(), height / mFrame.height());
        canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);
        return result;
    }
}
