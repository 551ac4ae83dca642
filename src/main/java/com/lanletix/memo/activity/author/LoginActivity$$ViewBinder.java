/*
 * Wires LoginActivity's views once its layout is set. Four text views are looked up by id and
 * assigned to their fields. Four clickable views each get a debouncing listener that forwards the
 * tapped view to onViewClick, which tells them apart by id. unbind clears only the four fields, so
 * the click listeners stay attached to their views.
 */
package com.lanletix.memo.activity.author;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class LoginActivity$$ViewBinder<T extends com.lanletix.memo.activity.author.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, and the quoted field or method
    // name goes into the error message.
    view = finder.findRequiredView(source, R.id.text_login_area, "field 'mAreaTextView'");
    target.mAreaTextView = finder.castView(view, R.id.text_login_area, "field 'mAreaTextView'");
    view = finder.findRequiredView(source, R.id.text_login_area_code, "field 'mAreaCodeTextView'");
    target.mAreaCodeTextView = finder.castView(view, R.id.text_login_area_code, "field 'mAreaCodeTextView'");
    view = finder.findRequiredView(source, R.id.edit_text_login_phone, "field 'mPhoneEditText'");
    target.mPhoneEditText = finder.castView(view, R.id.edit_text_login_phone, "field 'mPhoneEditText'");
    view = finder.findRequiredView(source, R.id.edit_text_login_password, "field 'mPasswordEditText'");
    target.mPasswordEditText = finder.castView(view, R.id.edit_text_login_password, "field 'mPasswordEditText'");
    view = finder.findRequiredView(source, R.id.rl_login_area, "method 'onViewClick'");
    // DebouncingOnClickListener ignores clicks that arrive before the main thread re-enables it
    // after a handled click. A rapid double tap therefore normally reaches onViewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_login_forget_item, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_login_register, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_login_submit, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onViewClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mAreaTextView = null;
    target.mAreaCodeTextView = null;
    target.mPhoneEditText = null;
    target.mPasswordEditText = null;
  }
}
