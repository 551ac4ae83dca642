/*
 * Binds ForgetPasswordInputPhoneActivity's views to its fields and to its click handling. bind
 * looks up the two area text views and the phone input by id and assigns them. It then routes
 * clicks on the next-step button and the area row to onViewClick through debouncing listeners.
 * unbind clears the three fields.
 */
package com.lanletix.memo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class ForgetPasswordInputPhoneActivity$$ViewBinder<T extends com.lanletix.memo.activity.ForgetPasswordInputPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field or method when the id is missing from
    // the layout, so the layout and these fields must stay in step.
    view = finder.findRequiredView(source, R.id.text_forget_area_code, "field 'mCurrAreaCodeTextView'");
    target.mCurrAreaCodeTextView = finder.castView(view, R.id.text_forget_area_code, "field 'mCurrAreaCodeTextView'");
    view = finder.findRequiredView(source, R.id.text_forget_area_name, "field 'mCurrAreaNameTextView'");
    target.mCurrAreaNameTextView = finder.castView(view, R.id.text_forget_area_name, "field 'mCurrAreaNameTextView'");
    view = finder.findRequiredView(source, R.id.edit_text_forget_phone, "field 'mPhoneEditText'");
    target.mPhoneEditText = finder.castView(view, R.id.edit_text_forget_phone, "field 'mPhoneEditText'");
    view = finder.findRequiredView(source, R.id.button_forget_next_step, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_forget_password_area, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mCurrAreaCodeTextView = null;
    target.mCurrAreaNameTextView = null;
    target.mPhoneEditText = null;
  }
}
