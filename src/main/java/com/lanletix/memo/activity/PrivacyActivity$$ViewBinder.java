/*
 * Connects PrivacyActivity to its layout: bind looks up the follow switch and stores it in the
 * activity's field, then attaches debouncing click listeners to the phone and password rows, and
 * both listeners call the activity's onViewClick with the clicked view.
 */
package com.lanletix.memo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class PrivacyActivity$$ViewBinder<T extends PrivacyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switch_privacy_status, "field 'mFollowMeAllowSwitch'");
    target.mFollowMeAllowSwitch = finder.castView(view, R.id.switch_privacy_status, "field 'mFollowMeAllowSwitch'");
    view = finder.findRequiredView(source, R.id.rl_privacy_phone, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_privacy_password, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Only the switch field is cleared; the row click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mFollowMeAllowSwitch = null;
  }
}
