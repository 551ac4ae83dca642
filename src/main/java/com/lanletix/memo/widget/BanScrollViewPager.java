package com.lanletix.memo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that does not page by swipe; pages change only through setCurrentItem. Touches pass
 * through to the page's own views.
 */
public class BanScrollViewPager extends ViewPager {

    public BanScrollViewPager(Context context) {
        super(context);
    }

    public BanScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
