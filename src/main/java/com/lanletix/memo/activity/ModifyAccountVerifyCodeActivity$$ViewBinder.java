/*
 * Attaches ModifyAccountVerifyCodeActivity's phone label, countdown text, code input and resend
 * line to their views by id. Clicks on the countdown text and on the submit button go to
 * onViewClick.
 */
package com.lanletix.memo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class ModifyAccountVerifyCodeActivity$$ViewBinder<T extends com.lanletix.memo.activity.ModifyAccountVerifyCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_auth_code_phone, "field 'mCurrPhoneTextView'");
    target.mCurrPhoneTextView = finder.castView(view, R.id.text_auth_code_phone, "field 'mCurrPhoneTextView'");
    // The countdown text is both a field and the resend trigger. Whether a tap on it does anything
    // depends on the enabled state the activity sets on it.
    view = finder.findRequiredView(source, R.id.text_auth_code_countdown, "field 'mCountDownTextView' and method 'onViewClick'");
    target.mCountDownTextView = finder.castView(view, R.id.text_auth_code_countdown, "field 'mCountDownTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_text_auth_code_content, "field 'mAuthCodeContentEditText'");
    target.mAuthCodeContentEditText = finder.castView(view, R.id.edit_text_auth_code_content, "field 'mAuthCodeContentEditText'");
    view = finder.findRequiredView(source, R.id.view_auth_code_resend_line, "field 'mLine'");
    // A plain View needs no cast, so the found view is assigned directly.
    target.mLine = view;
    // The submit button is only a click target and has no field to bind or clear.
    view = finder.findRequiredView(source, R.id.button_auth_code_submit, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClick(view);
      }
    });
  }

  /**
   * Only the four fields are nulled; the click listeners set in bind remain on their views.
   */
  @Override public void unbind(T target) {
    target.mCurrPhoneTextView = null;
    target.mCountDownTextView = null;
    target.mAuthCodeContentEditText = null;
    target.mLine = null;
  }
}
