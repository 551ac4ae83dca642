/*
 * Connects the fragment to its layout. bind looks up each required view id in the source through
 * the Finder, casts it to the field's type and stores it on the target. It also attaches
 * debouncing click listeners to the like and comment buttons, and each listener forwards the
 * clicked view to target.onViewClick. unbind nulls the stored field references and leaves the
 * listeners on the views.
 */
package com.lanletix.memo.activity.profile;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

/**
 * One instance serves any subclass of the fragment through the type parameter, so bind and unbind
 * reach the package-visible fields directly without reflection.
 */
public class ProfileFavoriteSliceFragment$$ViewBinder<T extends com.lanletix.memo.activity.profile.ProfileFavoriteSliceFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the source.
    // castView reuses that text when the view has the wrong type, so the string only feeds the
    // error message.
    view = finder.findRequiredView(source, R.id.text_category_title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) finder.castView(view, R.id.text_category_title, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.text_category_desc, "field 'mDescTextView'");
    target.mDescTextView = (TextView) finder.castView(view, R.id.text_category_desc, "field 'mDescTextView'");
    // The like button is both a bound field and a click source, so a single lookup serves the cast
    // below and the listener attached after it.
    view = finder.findRequiredView(source, R.id.image_button_category_like, "field 'mHeartImageView' and method 'onViewClick'");
    target.mHeartImageView = (ImageButton) finder.castView(view, R.id.image_button_category_like, "field 'mHeartImageView'");
    // DebouncingOnClickListener drops a click that arrives right after one it has just handled, so
    // a quick double tap reaches onViewClick once. The view is passed along so the target can tell
    // the two buttons apart by id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.image_category_cover, "field 'mCoverImageView'");
    target.mCoverImageView = (ImageView) finder.castView(view, R.id.image_category_cover, "field 'mCoverImageView'");
    view = finder.findRequiredView(source, R.id.check_category_direction, "field 'mDirectionCheckbox'");
    target.mDirectionCheckbox = (FrameLayout) finder.castView(view, R.id.check_category_direction, "field 'mDirectionCheckbox'");
    view = finder.findRequiredView(source, R.id.image_category_direction, "field 'mDirectionImage'");
    target.mDirectionImage = (ImageView) finder.castView(view, R.id.image_category_direction, "field 'mDirectionImage'");
    view = finder.findRequiredView(source, R.id.ll_comment_like_container, "field 'mCommentLikeContainer'");
    target.mCommentLikeContainer = (LinearLayout) finder.castView(view, R.id.ll_comment_like_container, "field 'mCommentLikeContainer'");
    view = finder.findRequiredView(source, R.id.image_story_upload, "field 'mStoryUploadActionImageView'");
    target.mStoryUploadActionImageView = (ImageView) finder.castView(view, R.id.image_story_upload, "field 'mStoryUploadActionImageView'");
    view = finder.findRequiredView(source, R.id.fl_category_edit, "field 'mEditActionView'");
    target.mEditActionView = (FrameLayout) finder.castView(view, R.id.fl_category_edit, "field 'mEditActionView'");
    // The comment button has a click handler but no field, so the found view goes straight to
    // setOnClickListener without a cast.
    view = finder.findRequiredView(source, R.id.image_button_category_comment, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onViewClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.mTitleTextView = null;
    target.mDescTextView = null;
    target.mHeartImageView = null;
    target.mCoverImageView = null;
    target.mDirectionCheckbox = null;
    target.mDirectionImage = null;
    target.mCommentLikeContainer = null;
    target.mStoryUploadActionImageView = null;
    target.mEditActionView = null;
  }
}
