/*
 * Binds the verify-code screen's views to the activity's fields and routes its clicks back to the
 * activity. bind looks up each required view in the source and casts it into the matching field.
 * It gives the countdown text and the submit button debouncing listeners that both call
 * onViewClick. unbind clears the four view fields afterwards.
 */
package com.lanletix.memo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class ForgetPasswordInputVerifyCodeActivity$$ViewBinder<T extends com.lanletix.memo.activity.ForgetPasswordInputVerifyCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field or method in the error raised when a required view is
    // missing from the source.
    view = finder.findRequiredView(source, R.id.text_auth_code_phone, "field 'mCurrPhoneTextView'");
    target.mCurrPhoneTextView = finder.castView(view, R.id.text_auth_code_phone, "field 'mCurrPhoneTextView'");
    // The countdown text gets both a field and a click handler, so it can serve as the resend
    // action.
    view = finder.findRequiredView(source, R.id.text_auth_code_countdown, "field 'mCountDownTextView' and method 'onViewClick'");
    target.mCountDownTextView = finder.castView(view, R.id.text_auth_code_countdown, "field 'mCountDownTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_text_auth_code_content, "field 'mAuthCodeContentEditText'");
    target.mAuthCodeContentEditText = finder.castView(view, R.id.edit_text_auth_code_content, "field 'mAuthCodeContentEditText'");
    view = finder.findRequiredView(source, R.id.view_auth_code_resend_line, "field 'mLine'");
    target.mLine = view;
    // The submit button has no field; it is looked up only so that its click listener can be
    // attached.
    view = finder.findRequiredView(source, R.id.button_auth_code_submit, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Clears exactly the fields bind assigned; the click listeners set on the views are not removed
   * here.
   */
  @Override public void unbind(T target) {
    target.mCurrPhoneTextView = null;
    target.mCountDownTextView = null;
    target.mAuthCodeContentEditText = null;
    target.mLine = null;
  }
}
