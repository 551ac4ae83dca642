/*
 * Copies the two views that the activity's layout must contain into its fields, and clears them
 * again on unbind. findRequiredView fails with the quoted field description when an id is missing,
 * and castView converts the view to the field's type.
 */
package com.lanletix.memo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.widget.HackViewPager;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class LargeImageActivity$$ViewBinder<T extends com.lanletix.memo.activity.LargeImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hackviewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.hackviewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.text_preview_page, "field 'mPageTextView'");
    target.mPageTextView = finder.castView(view, R.id.text_preview_page, "field 'mPageTextView'");
  }

  /**
   * Nulls both fields so the activity keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mPageTextView = null;
  }
}
