/*
 * Attaches ModifyAccountActivity's four view fields to their layout views by id and sends clicks
 * on the submit button and on the area row to onViewClick. unbind clears those fields again.
 */
package com.lanletix.memo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class ModifyAccountActivity$$ViewBinder<T extends com.lanletix.memo.activity.ModifyAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The required lookup turns an absent id into an error at bind time, so a field never stays
    // null silently. The quoted text only names the member in that error.
    view = finder.findRequiredView(source, R.id.text_modify_account_area, "field 'mAreaNameTextView'");
    target.mAreaNameTextView = finder.castView(view, R.id.text_modify_account_area, "field 'mAreaNameTextView'");
    view = finder.findRequiredView(source, R.id.text_modify_account_area_code, "field 'mAreaCodeTextView'");
    target.mAreaCodeTextView = finder.castView(view, R.id.text_modify_account_area_code, "field 'mAreaCodeTextView'");
    view = finder.findRequiredView(source, R.id.edit_text_modify_account_phone, "field 'mAccountInputEditText'");
    target.mAccountInputEditText = finder.castView(view, R.id.edit_text_modify_account_phone, "field 'mAccountInputEditText'");
    view = finder.findRequiredView(source, R.id.button_modify_account_submit, "field 'mButtonSubmit' and method 'onViewClick'");
    target.mButtonSubmit = finder.castView(view, R.id.button_modify_account_submit, "field 'mButtonSubmit'");
    // A debouncing listener swallows a rapid second tap, so a double tap on submit does not stack
    // two confirmation dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClick(view);
      }
    });
    // The area row gets a click handler but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.rl_modify_account_area, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClick(view);
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mAreaNameTextView = null;
    target.mAreaCodeTextView = null;
    target.mAccountInputEditText = null;
    target.mButtonSubmit = null;
  }
}
