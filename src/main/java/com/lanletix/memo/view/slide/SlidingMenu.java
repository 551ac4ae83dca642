package com.lanletix.memo.view.slide;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Side menu container. The menu lies behind, the activity's content lies above it and slides
 * sideways to uncover the menu; a part of the content as wide as the behind offset stays visible.
 * While the menu is open a tap on that visible part closes it.
 */
public class SlidingMenu extends ViewGroup {

    /** Menu on the left of the content. */
    public static final int LEFT = 0;
    /** Menu on the right of the content. */
    public static final int RIGHT = 1;

    /** A drag starting within the margin at the menu side opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A drag starting anywhere opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** No drag: the menu opens only through showMenu(). */
    public static final int TOUCHMODE_NONE = 2;

    /** The whole window, action bar included, slides. */
    public static final int SLIDING_WINDOW = 0;
    /** Only the content below the action bar slides. */
    public static final int SLIDING_CONTENT = 1;

    private static final int ANIMATION_DURATION = 250;

    private FrameLayout mBehind;
    private FrameLayout mAbove;
    private Scroller mScroller;

    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mTouchModeBehind = TOUCHMODE_MARGIN;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private int mBehindOffset;
    private float mFadeDegree;
    private Paint mFadePaint = new Paint();

    private int mTouchSlop;
    private int mMarginWidth;
    private float mDownX;
    private float mDownY;
    private float mDownTranslation;
    private boolean mDragging;
    private boolean mOpen;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        mAbove = new FrameLayout(context);
        addView(mBehind);
        addView(mAbove);
        setWillNotDraw(false);
    }

    public void setMode(int mode) {
        mMode = mode;
        requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setTouchModeBehind(int touchMode) {
        mTouchModeBehind = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * Puts this container into the activity's view tree and moves the activity's views into the
     * sliding part: the content views for SLIDING_CONTENT, the decor's child for SLIDING_WINDOW.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent;
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            mAbove.addView(child);
        }
        // The menu lies under the content, so the content needs an opaque background.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        mAbove.setBackground(a.getDrawable(0));
        a.recycle();
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
    }

    public void showMenu() {
        smoothScrollTo(getOpenTranslation());
    }

    private void showContent() {
        smoothScrollTo(0);
    }

    private int getOpenTranslation() {
        int distance = getWidth() - mBehindOffset;
        return mMode == RIGHT ? -distance : distance;
    }

    private void smoothScrollTo(int translation) {
        int current = (int) mAbove.getTranslationX();
        mOpen = translation != 0;
        mScroller.startScroll(current, 0, translation - current, 0, ANIMATION_DURATION);
        mBehind.setVisibility(VISIBLE);
        removeCallbacks(mAnimationStep);
        postOnAnimation(mAnimationStep);
    }

    private void setContentTranslation(float translation) {
        mAbove.setTranslationX(translation);
        mBehind.setVisibility(translation == 0 ? INVISIBLE : VISIBLE);
        invalidate();
    }

    /** One animation frame; runs on the frame callbacks, so it does not depend on drawing. */
    private final Runnable mAnimationStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                setContentTranslation(mScroller.getCurrX());
                postOnAnimation(this);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mBehind.measure(MeasureSpec.makeMeasureSpec(width - mBehindOffset, MeasureSpec.EXACTLY), heightSpec);
        mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mMode == RIGHT) {
            mBehind.layout(mBehindOffset, 0, width, height);
        } else {
            mBehind.layout(0, 0, width - mBehindOffset, height);
        }
        mAbove.layout(0, 0, width, height);
        if (mOpen && mScroller.isFinished()) {
            // Keeps an open menu open across a size change.
            setContentTranslation(getOpenTranslation());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float translation = mAbove.getTranslationX();
        if (translation == 0) {
            return;
        }
        int edge = (int) translation + (mMode == RIGHT ? getWidth() : 0);
        // Darkens the menu more the less of it is uncovered.
        float openFraction = Math.abs(translation) / Math.max(1, Math.abs(getOpenTranslation()));
        if (mFadeDegree > 0) {
            mFadePaint.setColor(((int) (255 * mFadeDegree * (1 - openFraction)) << 24));
            if (mMode == RIGHT) {
                canvas.drawRect(edge, 0, getWidth(), getHeight(), mFadePaint);
            } else {
                canvas.drawRect(0, 0, edge, getHeight(), mFadePaint);
            }
        }
        if (mShadowDrawable != null && mShadowWidth > 0) {
            if (mMode == RIGHT) {
                mShadowDrawable.setBounds(edge, 0, edge + mShadowWidth, getHeight());
            } else {
                mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
            }
            mShadowDrawable.draw(canvas);
        }
    }

    private boolean isOnContent(float x) {
        float translation = mAbove.getTranslationX();
        return x >= translation && x < translation + getWidth();
    }

    /** Whether a touch starting at x may begin a drag in the current state. */
    private boolean canStartDrag(float x) {
        int touchMode = mOpen ? mTouchModeBehind : mTouchModeAbove;
        if (touchMode == TOUCHMODE_NONE) {
            return false;
        }
        if (mOpen) {
            return touchMode == TOUCHMODE_FULLSCREEN || isOnContent(x);
        }
        if (touchMode == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        return mMode == RIGHT ? x > getWidth() - mMarginWidth : x < mMarginWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownTranslation = mAbove.getTranslationX();
                mDragging = false;
                // While open, every touch on the uncovered content belongs to the menu container.
                return mOpen && isOnContent(mDownX);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                        && canStartDrag(mDownX)) {
                    mDragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch: keep it if it may become a drag.
                return mOpen ? isOnContent(ev.getX()) : canStartDrag(ev.getX());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop && canStartDrag(mDownX)) {
                    mDragging = true;
                }
                if (mDragging) {
                    mScroller.abortAnimation();
                    int open = getOpenTranslation();
                    float translation = mDownTranslation + dx;
                    setContentTranslation(open > 0 ? Math.max(0, Math.min(open, translation))
                            : Math.min(0, Math.max(open, translation)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (Math.abs(mAbove.getTranslationX()) > Math.abs(getOpenTranslation()) / 2) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (mOpen) {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }
}
