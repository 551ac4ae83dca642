/*
 * Connects RegisterBaseInfoActivity to its inflated layout. bind looks up each required view by id
 * in source, casts it to the field's type and stores it on the target. It then routes clicks on
 * the avatar, the birthday row, the gender row and the next-step button to the target's single
 * onViewClick. unbind clears the four view fields so the target stops holding those views.
 */
package com.lanletix.memo.activity.author;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.memo.R;

public class RegisterBaseInfoActivity$$ViewBinder<T extends RegisterBaseInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is not in source, and the quoted description names
        // the field or method in that error. A layout missing any of these ids therefore fails
        // during binding rather than later with a null field.
        view = finder.findRequiredView(source, R.id.text_register_info_birthday, "field 'mBirthdayTextView'");
        target.mBirthdayTextView = finder.castView(view, R.id.text_register_info_birthday, "field 'mBirthdayTextView'");
        view = finder.findRequiredView(source, R.id.text_register_info_gender, "field 'mGenderTextView'");
        target.mGenderTextView = finder.castView(view, R.id.text_register_info_gender, "field 'mGenderTextView'");
        view = finder.findRequiredView(source, R.id.edit_text_register_username, "field 'mUserNameEditText'");
        target.mUserNameEditText = finder.castView(view, R.id.edit_text_register_username, "field 'mUserNameEditText'");
        // The avatar is both a bound field and a click target, so the same view gets a field
        // assignment and a listener.
        view = finder.findRequiredView(source, R.id.circle_image_register_avatar, "field 'mAvatarImageView' and method 'onViewClick'");
        target.mAvatarImageView = finder.castView(view, R.id.circle_image_register_avatar, "field 'mAvatarImageView'");
        // DebouncingOnClickListener ignores taps that come right after another one, so a quick
        // double tap cannot open a picker or the next screen twice. Each listener passes on the
        // clicked view so onViewClick can branch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_register_info_birthday, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_register_info_gender, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.button_register_info_next_step, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners stay attached to their views.
        target.mBirthdayTextView = null;
        target.mGenderTextView = null;
        target.mUserNameEditText = null;
        target.mAvatarImageView = null;
    }
}
