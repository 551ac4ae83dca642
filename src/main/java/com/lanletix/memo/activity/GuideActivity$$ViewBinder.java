/*
 * Assigns the guide screen's pager and page indicator from the source views; no clicks are wired
 * here, and unbind clears both fields.
 */
package com.lanletix.memo.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.lanletix.common.widget.widget.CirclePageIndicator;
import com.lanletix.memo.R;

public class GuideActivity$$ViewBinder<T extends com.lanletix.memo.activity.GuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both views are required, so a layout missing either id fails at bind time.
    view = finder.findRequiredView(source, R.id.view_pager_guide, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager_guide, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.page_indicator, "field 'mPageIndicator'");
    target.mPageIndicator = finder.castView(view, R.id.page_indicator, "field 'mPageIndicator'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mPageIndicator = null;
  }
}
