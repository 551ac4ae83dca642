/*
 * Binds the relationship settings screen's views. bind looks up each required view by id in the
 * source, casts it to the target field's type and stores it. It also attaches a debounced click
 * handler to the manager button that calls the activity's onViewClick. unbind clears the same nine
 * fields so the activity no longer holds the views. bind must run before any of these fields is
 * read, and the fields are null again after unbind.
 */
package com.lanletix.memo.activity.relation;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.memo.R;

// Generated code from Butter Knife. Do not modify!
public class RelationshipSettingActivity$$ViewBinder<T extends com.lanletix.memo.activity.relation.RelationshipSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout without one of these ids fails here
   * instead of leaving a field null. The description string names the field in that failure
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_relationship_setting_avatar, "field 'mAvatarImageView'");
    target.mAvatarImageView = finder.castView(view, R.id.image_relationship_setting_avatar, "field 'mAvatarImageView'");
    view = finder.findRequiredView(source, R.id.text_relationship_setting_user, "field 'mUserNameTextView'");
    target.mUserNameTextView = finder.castView(view, R.id.text_relationship_setting_user, "field 'mUserNameTextView'");
    // The manager button is both stored in a field and wired to a click handler, so its
    // description names the field and the method together.
    view = finder.findRequiredView(source, R.id.button_relationship_setting_manager, "field 'mRelationshipManagerButton' and method 'onViewClick'");
    target.mRelationshipManagerButton = finder.castView(view, R.id.button_relationship_setting_manager, "field 'mRelationshipManagerButton'");
    // Butter Knife's debouncing listener drops clicks that follow too quickly. A fast double tap
    // therefore reaches onViewClick once, instead of opening the circle manager screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_relationship_setting_status, "field 'mRelationshipStatusTextView'");
    target.mRelationshipStatusTextView = finder.castView(view, R.id.text_relationship_setting_status, "field 'mRelationshipStatusTextView'");
    view = finder.findRequiredView(source, R.id.switch_is_accept_info, "field 'mIsAcceptInfoSwitchCompat'");
    target.mIsAcceptInfoSwitchCompat = finder.castView(view, R.id.switch_is_accept_info, "field 'mIsAcceptInfoSwitchCompat'");
    view = finder.findRequiredView(source, R.id.switch_is_accept_share, "field 'mIsAcceptShareSwitchCompat'");
    target.mIsAcceptShareSwitchCompat = finder.castView(view, R.id.switch_is_accept_share, "field 'mIsAcceptShareSwitchCompat'");
    view = finder.findRequiredView(source, R.id.switch_is_chat_setting, "field 'mIsChatSetting'");
    target.mIsChatSetting = finder.castView(view, R.id.switch_is_chat_setting, "field 'mIsChatSetting'");
    view = finder.findRequiredView(source, R.id.ll_relationship_circle_wrapper, "field 'mCircleWrapperLayout'");
    target.mCircleWrapperLayout = finder.castView(view, R.id.ll_relationship_circle_wrapper, "field 'mCircleWrapperLayout'");
    view = finder.findRequiredView(source, R.id.image_relationship_setting_gender, "field 'mGenderImageView'");
    target.mGenderImageView = finder.castView(view, R.id.image_relationship_setting_gender, "field 'mGenderImageView'");
  }

  /**
   * Only the fields are cleared here; the click listener stays set on the button view.
   */
  @Override public void unbind(T target) {
    target.mAvatarImageView = null;
    target.mUserNameTextView = null;
    target.mRelationshipManagerButton = null;
    target.mRelationshipStatusTextView = null;
    target.mIsAcceptInfoSwitchCompat = null;
    target.mIsAcceptShareSwitchCompat = null;
    target.mIsChatSetting = null;
    target.mCircleWrapperLayout = null;
    target.mGenderImageView = null;
  }
}
