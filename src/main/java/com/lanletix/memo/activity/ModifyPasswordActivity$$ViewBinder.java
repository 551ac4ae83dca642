/*
 * Wires a ModifyPasswordActivity's two password EditText fields and its submit button to the
 * layout found in source. Each view is looked up as required, so a missing id stops bind. The
 * button's DebouncingOnClickListener forwards a click to onViewClick. unbind clears only the two
 * fields.
 */
package com.lanletix.memo.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

// Generated code from Butter Knife. Do not modify!
public class ModifyPasswordActivity$$ViewBinder<T extends com.lanletix.memo.activity.ModifyPasswordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings name the field or method, so a failed lookup or cast reports which
   * binding broke.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_text_password1, "field 'mPassword1'");
    target.mPassword1 = (EditText) finder.castView(view, R.id.edit_text_password1, "field 'mPassword1'");
    view = finder.findRequiredView(source, R.id.edit_text_password2, "field 'mPassword2'");
    target.mPassword2 = (EditText) finder.castView(view, R.id.edit_text_password2, "field 'mPassword2'");
    view = finder.findRequiredView(source, R.id.button_password_submit, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onViewClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mPassword1 = null;
    target.mPassword2 = null;
  }
}
