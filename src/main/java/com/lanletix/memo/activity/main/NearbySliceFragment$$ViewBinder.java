/*
 * Connects the views of the nearby story layout to NearbySliceFragment. bind looks up each
 * required view in the source by resource id and casts it into the matching fragment field. It
 * also routes the clicks of four views to the fragment's single onViewClick handler, and unbind
 * later clears the nine fields. The ids and field names here match the @Bind and @OnClick
 * annotations on the fragment, so a change to one side must be mirrored on the other.
 */
package com.lanletix.memo.activity.main;

import android.view.View;

import com.lanletix.memo.R;

public class NearbySliceFragment$$ViewBinder<T extends NearbySliceFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife reports the description string passed with each id when a required view is absent
   * or has the wrong type. So every id listed here must exist in the view hierarchy that source
   * holds, or binding fails at once.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_nearby_top, "field 'mTopView'");
    target.mTopView = finder.castView(view, R.id.rl_nearby_top, "field 'mTopView'");
    view = finder.findRequiredView(source, R.id.text_category_title, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.text_category_title, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.text_category_desc, "field 'mDescTextView'");
    target.mDescTextView = finder.castView(view, R.id.text_category_desc, "field 'mDescTextView'");
    // The like button is both stored in a field and wired for clicks, so its lookup description
    // names the field and the method together.
    view = finder.findRequiredView(source, R.id.image_button_category_like, "field 'mHeartImageView' and method 'onViewClick'");
    target.mHeartImageView = finder.castView(view, R.id.image_button_category_like, "field 'mHeartImageView'");
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled. This keeps a quick double tap from sending two like requests or opening the same
    // screen twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.img_story_background, "field 'backgroundImageView'");
    target.backgroundImageView = finder.castView(view, R.id.img_story_background, "field 'backgroundImageView'");
    view = finder.findRequiredView(source, R.id.circle_image_category_avatar, "field 'mAvatarImageView' and method 'onViewClick'");
    target.mAvatarImageView = finder.castView(view, R.id.circle_image_category_avatar, "field 'mAvatarImageView'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.image_category_gender, "field 'mGenderImageView'");
    target.mGenderImageView = finder.castView(view, R.id.image_category_gender, "field 'mGenderImageView'");
    view = finder.findRequiredView(source, R.id.text_view_category_username, "field 'mUsernameTextView'");
    target.mUsernameTextView = finder.castView(view, R.id.text_view_category_username, "field 'mUsernameTextView'");
    view = finder.findRequiredView(source, R.id.check_category_direction, "field 'mDirectionCheckbox'");
    target.mDirectionCheckbox = finder.castView(view, R.id.check_category_direction, "field 'mDirectionCheckbox'");
    // The comment button and the person row are only click targets. No field holds them, so unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.image_button_category_comment, "method 'onViewClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_nearby_category_person, "method 'onViewClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
  }

  /**
   * Nulls exactly the nine fields that bind set, so the fragment stops holding those views. The
   * click listeners set in bind stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mTopView = null;
    target.mTitleTextView = null;
    target.mDescTextView = null;
    target.mHeartImageView = null;
    target.backgroundImageView = null;
    target.mAvatarImageView = null;
    target.mGenderImageView = null;
    target.mUsernameTextView = null;
    target.mDirectionCheckbox = null;
  }
}
