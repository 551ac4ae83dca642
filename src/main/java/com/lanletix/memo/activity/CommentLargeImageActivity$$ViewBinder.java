/*
 * Binds the pager and page-label views of the preview layout to CommentLargeImageActivity's fields
 * by id. Both lookups are required, and unbind nulls both fields again.
 */
package com.lanletix.memo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.widget.HackViewPager;

public class CommentLargeImageActivity$$ViewBinder<T extends com.lanletix.memo.activity.CommentLargeImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hackviewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.hackviewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.text_preview_page, "field 'mPageTextView'");
    target.mPageTextView = finder.castView(view, R.id.text_preview_page, "field 'mPageTextView'");
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
    target.mPageTextView = null;
  }
}
