/*
 * Binds the four row views of SelectFriendToChatActivity.ViewHolder from an inflated item view.
 * bind fetches each id as a required view and casts it to the field's type: one CircleImageView
 * for the avatar, a TextView for the name and two ImageViews for the check flag and gender. unbind
 * nulls all four, so a holder no longer references its row.
 */
package com.lanletix.memo.activity.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.memo.R;

public class SelectFriendToChatActivity$ViewHolder$$ViewBinder<T extends com.lanletix.memo.activity.chat.SelectFriendToChatActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The source here is the row view passed to ButterKnife.bind in the ViewHolder constructor, so
   * every id must exist in that row layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.image_follower_msg_avatar, "field 'avatarImageView'");
    target.avatarImageView = (CircleImageView) finder.castView(view, R.id.image_follower_msg_avatar, "field 'avatarImageView'");
    view = (View) finder.findRequiredView(source, R.id.text_follower_username, "field 'username'");
    target.username = (TextView) finder.castView(view, R.id.text_follower_username, "field 'username'");
    view = (View) finder.findRequiredView(source, R.id.image_follower_check_flag, "field 'checkFlagImageView'");
    target.checkFlagImageView = (ImageView) finder.castView(view, R.id.image_follower_check_flag, "field 'checkFlagImageView'");
    view = (View) finder.findRequiredView(source, R.id.image_follower_gender, "field 'gender'");
    target.gender = (ImageView) finder.castView(view, R.id.image_follower_gender, "field 'gender'");
  }

  @Override public void unbind(T target) {
    target.avatarImageView = null;
    target.username = null;
    target.checkFlagImageView = null;
    target.gender = null;
  }
}
