/*
 * Connects the registration code-entry activity to its layout. bind looks up each view by id in
 * the source, stores four of them in the activity's fields, and sends clicks on the countdown text
 * and on the submit button to onViewClick. unbind clears those fields again. bind must run before
 * the activity touches any of the fields.
 */
package com.lanletix.memo.activity.author;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class RegisterInputCodeAndSubmitActivity$$ViewBinder<T extends com.lanletix.memo.activity.author.RegisterInputCodeAndSubmitActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is not in the layout, and the quoted description names the
    // field in the error. castView then converts the view to the field's type.
    view = finder.findRequiredView(source, R.id.text_auth_code_phone, "field 'mCurrPhoneTextView'");
    target.mCurrPhoneTextView = finder.castView(view, R.id.text_auth_code_phone, "field 'mCurrPhoneTextView'");
    // The countdown text is both a field and a click target, so the same view also gets a
    // listener. The debouncing listener drops rapid repeat clicks.
    view = finder.findRequiredView(source, R.id.text_auth_code_countdown, "field 'mCountDownTextView' and method 'onViewClick'");
    target.mCountDownTextView = finder.castView(view, R.id.text_auth_code_countdown, "field 'mCountDownTextView'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.edit_text_auth_code_content, "field 'mAuthCodeContentEditText'");
    target.mAuthCodeContentEditText = finder.castView(view, R.id.edit_text_auth_code_content, "field 'mAuthCodeContentEditText'");
    view = finder.findRequiredView(source, R.id.view_auth_code_resend_line, "field 'mLine'");
    // mLine is a plain View, so it is stored without a cast.
    target.mLine = view;
    // The submit button is only a click target and has no field.
    view = finder.findRequiredView(source, R.id.button_auth_code_submit, "method 'onViewClick'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners installed in bind stay on the views.
    target.mCurrPhoneTextView = null;
    target.mCountDownTextView = null;
    target.mAuthCodeContentEditText = null;
    target.mLine = null;
  }
}
