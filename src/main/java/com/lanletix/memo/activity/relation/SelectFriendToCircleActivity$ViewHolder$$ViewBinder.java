/*
 * Binds a friend row's avatar, user name and check flag views from the row view passed as source
 * into a ViewHolder, as triggered by ButterKnife.bind in the holder's constructor. Each lookup is
 * required, so a row layout missing one of the three ids fails at bind time rather than later.
 */
package com.lanletix.memo.activity.relation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.memo.R;

public class SelectFriendToCircleActivity$ViewHolder$$ViewBinder<T extends SelectFriendToCircleActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_follower_msg_avatar, "field 'avatarImageView'");
    target.avatarImageView = finder.castView(view, R.id.image_follower_msg_avatar, "field 'avatarImageView'");
    view = finder.findRequiredView(source, R.id.text_follower_username, "field 'username'");
    target.username = finder.castView(view, R.id.text_follower_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.image_follower_check_flag, "field 'checkFlagImageView'");
    target.checkFlagImageView = finder.castView(view, R.id.image_follower_check_flag, "field 'checkFlagImageView'");
  }

  /**
   * Drops the three view references, so the holder must not be used after this.
   */
  @Override public void unbind(T target) {
    target.avatarImageView = null;
    target.username = null;
    target.checkFlagImageView = null;
  }
}
