/*
 * Attaches click listeners to the four guide rows of a GuideListActivity, each forwarding the
 * clicked view to its onViewClick method. No views are kept in fields, so unbind has nothing to
 * clear.
 */
package com.lanletix.memo.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class GuideListActivity$$ViewBinder<T extends GuideListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if this id is missing from the layout. The debouncing listener drops
    // a repeat click that arrives before the current one has been handled.
    view = finder.findRequiredView(source, R.id.rl_how_transform, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_how_post, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_why_not_receive, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_shared_memories, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * bind assigns no fields, so nothing is cleared here.
   */
  @Override
  public void unbind(T target) {
  }
}
