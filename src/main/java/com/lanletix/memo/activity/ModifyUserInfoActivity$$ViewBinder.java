/*
 * Attaches a ModifyUserInfoActivity's birthday and gender TextViews, user-name and signature
 * EditTexts, and avatar CircleImageView from the layout in source. Clicks on the avatar and on the
 * birthday and gender rows all reach the one onViewClick, which tells them apart by view id. Each
 * DebouncingOnClickListener drops quick repeat taps. unbind nulls the five fields but leaves the
 * listeners set.
 */
package com.lanletix.memo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.memo.R;

// Generated code from Butter Knife. Do not modify!
public class ModifyUserInfoActivity$$ViewBinder<T extends com.lanletix.memo.activity.ModifyUserInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_register_info_birthday, "field 'mBirthdayTextView'");
    target.mBirthdayTextView = (TextView) finder.castView(view, R.id.text_register_info_birthday, "field 'mBirthdayTextView'");
    view = finder.findRequiredView(source, R.id.text_register_info_gender, "field 'mGenderTextView'");
    target.mGenderTextView = (TextView) finder.castView(view, R.id.text_register_info_gender, "field 'mGenderTextView'");
    view = finder.findRequiredView(source, R.id.edit_text_register_username, "field 'mUserNameEditText'");
    target.mUserNameEditText = (EditText) finder.castView(view, R.id.edit_text_register_username, "field 'mUserNameEditText'");
    // The avatar view is both a field and a click target, so it is found once, cast for the field,
    // and then given the listener.
    view = finder.findRequiredView(source, R.id.circle_image_register_avatar, "field 'mAvatarImageView' and method 'onViewClick'");
    target.mAvatarImageView = (CircleImageView) finder.castView(view, R.id.circle_image_register_avatar, "field 'mAvatarImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_text_sign, "field 'mSignEditTextView'");
    target.mSignEditTextView = (EditText) finder.castView(view, R.id.edit_text_sign, "field 'mSignEditTextView'");
    // The birthday and gender rows are looked up only for their click listeners; no field keeps
    // them.
    view = finder.findRequiredView(source, R.id.ll_register_info_birthday, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_register_info_gender, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * The row views are never held in fields, so only the five bound fields need clearing.
   */
  @Override public void unbind(T target) {
    target.mBirthdayTextView = null;
    target.mGenderTextView = null;
    target.mUserNameEditText = null;
    target.mAvatarImageView = null;
    target.mSignEditTextView = null;
  }
}
