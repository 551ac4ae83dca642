/*
 * Wires RegisterAccountActivity's layout views to its fields and click handling. bind looks up
 * each view by id, casts it into the matching field, and gives the submit button, the protocol
 * text and the area row a debouncing listener that forwards to target.onViewClick. unbind clears
 * the same eight fields so the activity no longer holds those views.
 */
package com.lanletix.memo.activity.author;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class RegisterAccountActivity$$ViewBinder<T extends RegisterAccountActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up and then cast with the same id; the quoted description is only used in
   * the error raised when a required view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_register_info_area, "field 'mInfoAreaTextView'");
    target.mInfoAreaTextView = finder.castView(view, R.id.text_register_info_area, "field 'mInfoAreaTextView'");
    view = finder.findRequiredView(source, R.id.edit_text_register_info_phone, "field 'mInfoPhoneEditText'");
    target.mInfoPhoneEditText = finder.castView(view, R.id.edit_text_register_info_phone, "field 'mInfoPhoneEditText'");
    view = finder.findRequiredView(source, R.id.edit_text_register_info_password, "field 'mInfoPasswordEditText'");
    target.mInfoPasswordEditText = finder.castView(view, R.id.edit_text_register_info_password, "field 'mInfoPasswordEditText'");
    view = finder.findRequiredView(source, R.id.edit_text_register_info_verify_password, "field 'mInfoVerifyPasswordEditText'");
    target.mInfoVerifyPasswordEditText = finder.castView(view, R.id.edit_text_register_info_verify_password, "field 'mInfoVerifyPasswordEditText'");
    // The view found here is both stored in the field and given the click listener below, because
    // the listener is set on the same local variable before it is reassigned.
    view = finder.findRequiredView(source, R.id.button_register_info_submit, "field 'mInfoSubmitButton' and method 'onViewClick'");
    target.mInfoSubmitButton = finder.castView(view, R.id.button_register_info_submit, "field 'mInfoSubmitButton'");
    // ButterKnife's DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap on
    // submit does not open two confirmation dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_register_info_area_code, "field 'mAreaCodeTextView'");
    target.mAreaCodeTextView = finder.castView(view, R.id.text_register_info_area_code, "field 'mAreaCodeTextView'");
    view = finder.findRequiredView(source, R.id.text_register_protocol, "field 'mProtocolTextView' and method 'onViewClick'");
    target.mProtocolTextView = finder.castView(view, R.id.text_register_protocol, "field 'mProtocolTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_register_click_protocol, "field 'mProtocolClickTextView'");
    target.mProtocolClickTextView = finder.castView(view, R.id.text_register_click_protocol, "field 'mProtocolClickTextView'");
    // The area row has no field in the activity; it is looked up only to attach the click
    // listener.
    view = finder.findRequiredView(source, R.id.rl_register_info_area, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mInfoAreaTextView = null;
    target.mInfoPhoneEditText = null;
    target.mInfoPasswordEditText = null;
    target.mInfoVerifyPasswordEditText = null;
    target.mInfoSubmitButton = null;
    target.mAreaCodeTextView = null;
    target.mProtocolTextView = null;
    target.mProtocolClickTextView = null;
  }
}
