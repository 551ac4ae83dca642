/*
 * Looks up four required views by id in the source and casts each one into the matching
 * CommentListActivity field in bind, then sets the same four fields back to null in unbind. Both
 * finder calls take a description naming the field, which is used in the error if a view is
 * missing or has the wrong type. bind must run before the activity touches these fields, and after
 * unbind they are null again.
 */
package com.lanletix.memo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class CommentListActivity$$ViewBinder<T extends com.lanletix.memo.activity.CommentListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair first fetches the view by id and then casts it to the field's declared type; the
    // one local view variable is reused for all four lookups.
    view = finder.findRequiredView(source, R.id.fl_fragment_container, "field 'mFragmentContainer'");
    target.mFragmentContainer = finder.castView(view, R.id.fl_fragment_container, "field 'mFragmentContainer'");
    view = finder.findRequiredView(source, R.id.radio_group_comment_switch, "field 'mSwitchRadioGroup'");
    target.mSwitchRadioGroup = finder.castView(view, R.id.radio_group_comment_switch, "field 'mSwitchRadioGroup'");
    view = finder.findRequiredView(source, R.id.radio_button_comment_num, "field 'mCommentTabButton'");
    target.mCommentTabButton = finder.castView(view, R.id.radio_button_comment_num, "field 'mCommentTabButton'");
    view = finder.findRequiredView(source, R.id.radio_button_thumbUp_num, "field 'mThumbUpTabButton'");
    target.mThumbUpTabButton = finder.castView(view, R.id.radio_button_thumbUp_num, "field 'mThumbUpTabButton'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields that bind assigned, so the activity no longer holds the views.
    target.mFragmentContainer = null;
    target.mSwitchRadioGroup = null;
    target.mCommentTabButton = null;
    target.mThumbUpTabButton = null;
  }
}
