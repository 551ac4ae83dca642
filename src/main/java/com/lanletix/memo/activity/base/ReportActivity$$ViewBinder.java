/*
 * Connects ReportActivity to its layout. It fills the four bound fields with views found by id and
 * sends clicks on the cancel and submit texts to onViewClick. bind runs when ReportActivity calls
 * ButterKnife.bind in initializeView. findRequiredView fails if an id is missing, and the quoted
 * field or method name labels that error. unbind clears the four fields but leaves the click
 * listeners in place.
 */
package com.lanletix.memo.activity.base;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.memo.R;

public class ReportActivity$$ViewBinder<T extends com.lanletix.memo.activity.base.ReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_report_avatar, "field 'mAvatarImageView'");
    // castView casts the found view to the field's type; the id and label are used in its error.
    target.mAvatarImageView = finder.castView(view, R.id.image_report_avatar, "field 'mAvatarImageView'");
    view = finder.findRequiredView(source, R.id.text_report_relationship_status, "field 'mStatusTextView'");
    target.mStatusTextView = finder.castView(view, R.id.text_report_relationship_status, "field 'mStatusTextView'");
    view = finder.findRequiredView(source, R.id.text_report_user, "field 'mUserNameTextView'");
    target.mUserNameTextView = finder.castView(view, R.id.text_report_user, "field 'mUserNameTextView'");
    view = finder.findRequiredView(source, R.id.edit_text_report_description, "field 'mDescriptionEditText'");
    target.mDescriptionEditText = finder.castView(view, R.id.edit_text_report_description, "field 'mDescriptionEditText'");
    view = finder.findRequiredView(source, R.id.text_report_cancel, "method 'onViewClick'");
    // DebouncingOnClickListener ignores a click that arrives right after another one. A fast
    // double tap on cancel or submit therefore reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_report_submit, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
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
    // Only the fields are cleared; the click listeners set in bind still point at the target.
    target.mAvatarImageView = null;
    target.mStatusTextView = null;
    target.mUserNameTextView = null;
    target.mDescriptionEditText = null;
  }
}
