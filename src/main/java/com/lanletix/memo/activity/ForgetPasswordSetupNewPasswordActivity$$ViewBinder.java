/*
 * Binds the two password inputs on the new-password screen and sends submit-button clicks to the
 * activity's onViewClick through a debouncing listener. unbind clears both field references.
 */
package com.lanletix.memo.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class ForgetPasswordSetupNewPasswordActivity$$ViewBinder<T extends com.lanletix.memo.activity.ForgetPasswordSetupNewPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_text_forget_new_password, "field 'mNewPasswordEditText'");
    target.mNewPasswordEditText = finder.castView(view, R.id.edit_text_forget_new_password, "field 'mNewPasswordEditText'");
    view = finder.findRequiredView(source, R.id.edit_text_forget_verify_password, "field 'mVerifyPasswordEditText'");
    target.mVerifyPasswordEditText = finder.castView(view, R.id.edit_text_forget_verify_password, "field 'mVerifyPasswordEditText'");
    // The submit button gets no field; it is looked up only so its click can be wired to
    // onViewClick.
    view = finder.findRequiredView(source, R.id.button_new_password_submit, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Only the two EditText fields are cleared; the button keeps its listener.
   */
  @Override public void unbind(T target) {
    target.mNewPasswordEditText = null;
    target.mVerifyPasswordEditText = null;
  }
}
