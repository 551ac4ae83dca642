/*
 * Binds the views of a FavoriteSliceFragment to its fields and routes clicks on six of them to the
 * fragment's onViewClick method. bind looks up each view by resource id in the given source, casts
 * it to the field's type and assigns it. Four of the clickable views are also stored in fields,
 * and two are used only for clicks. unbind later clears the ten fields that bind set, so bind must
 * run before the fields are read.
 */
package com.lanletix.memo.activity.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class FavoriteSliceFragment$$ViewBinder<T extends FavoriteSliceFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the source layout, and the quoted
    // description names the field in that error. castView then throws if the view is not of the
    // field's declared type.
    view = finder.findRequiredView(source, R.id.text_category_title, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.text_category_title, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.text_category_desc, "field 'mDescTextView'");
    target.mDescTextView = finder.castView(view, R.id.text_category_desc, "field 'mDescTextView'");
    view = finder.findRequiredView(source, R.id.image_category_cover, "field 'mCoverImageView'");
    target.mCoverImageView = finder.castView(view, R.id.image_category_cover, "field 'mCoverImageView'");
    view = finder.findRequiredView(source, R.id.check_category_direction, "field 'mDirectionCheckbox'");
    target.mDirectionCheckbox = finder.castView(view, R.id.check_category_direction, "field 'mDirectionCheckbox'");
    view = finder.findRequiredView(source, R.id.fl_gen_video_view, "field 'mGenVideoView' and method 'onViewClick'");
    target.mGenVideoView = finder.castView(view, R.id.fl_gen_video_view, "field 'mGenVideoView'");
    // The debouncing listener drops a second click that arrives before the first one has been
    // handled. doClick passes the clicked view, so onViewClick can tell the clickable views apart
    // by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // This view is both stored in mGroupView and given a click listener. Its description string
    // names both bindings, while the cast uses only the field part.
    view = finder.findRequiredView(source, R.id.fl_group_view, "field 'mGroupView' and method 'onViewClick'");
    target.mGroupView = finder.castView(view, R.id.fl_group_view, "field 'mGroupView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_category_direction, "field 'mDirectionImage'");
    target.mDirectionImage = finder.castView(view, R.id.image_category_direction, "field 'mDirectionImage'");
    view = finder.findRequiredView(source, R.id.ll_comment_like_container, "field 'mCommentLikeContainer'");
    target.mCommentLikeContainer = finder.castView(view, R.id.ll_comment_like_container, "field 'mCommentLikeContainer'");
    view = finder.findRequiredView(source, R.id.image_story_upload, "field 'mStoryUploadActionImageView' and method 'onViewClick'");
    target.mStoryUploadActionImageView = finder.castView(view, R.id.image_story_upload, "field 'mStoryUploadActionImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_category_edit, "field 'flCategoryEdit' and method 'onViewClick'");
    target.flCategoryEdit = finder.castView(view, R.id.fl_category_edit, "field 'flCategoryEdit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The comment and like buttons are looked up only to attach listeners. No field keeps them, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.image_button_category_comment, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_button_category_like, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Sets each of the ten bound fields back to null. The listeners stay attached to the views
   * themselves and are not removed here.
   */
  @Override
  public void unbind(T target) {
    target.mTitleTextView = null;
    target.mDescTextView = null;
    target.mCoverImageView = null;
    target.mDirectionCheckbox = null;
    target.mGenVideoView = null;
    target.mGroupView = null;
    target.mDirectionImage = null;
    target.mCommentLikeContainer = null;
    target.mStoryUploadActionImageView = null;
    target.flCategoryEdit = null;
  }
}
