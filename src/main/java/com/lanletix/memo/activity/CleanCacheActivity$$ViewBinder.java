/*
 * Binds the clean-cache screen's two switches to the activity's fields and sends clicks on the
 * start-clean view to onViewClick through a debouncing listener. The unbind method clears only the
 * two switch fields.
 */
package com.lanletix.memo.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class CleanCacheActivity$$ViewBinder<T extends com.lanletix.memo.activity.CleanCacheActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switch_clean_other_cache, "field 'mCleanOtherCacheSwitch'");
    target.mCleanOtherCacheSwitch = finder.castView(view, R.id.switch_clean_other_cache, "field 'mCleanOtherCacheSwitch'");
    view = finder.findRequiredView(source, R.id.switch_clean_self_cache, "field 'mCleanSelfCacheSwitch'");
    target.mCleanSelfCacheSwitch = finder.castView(view, R.id.switch_clean_self_cache, "field 'mCleanSelfCacheSwitch'");
    // The start view is looked up only to attach its listener. No field holds it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.text_start_clean, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onViewClick(view);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.mCleanOtherCacheSwitch = null;
    target.mCleanSelfCacheSwitch = null;
  }
}
