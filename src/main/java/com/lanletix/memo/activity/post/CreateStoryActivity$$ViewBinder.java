/*
 * Connects CreateStoryActivity to the views of its layout: bind looks up each view by resource id,
 * stores it in the matching activity field and attaches the listeners; unbind clears the fields
 * again. Each lookup goes through findRequiredView, and castView then turns the result into the
 * field's declared type. Three TextWatchers forward edits to onTitleTextChange, onDescTextChange
 * and onWordsTextChange, and four debounced click listeners forward taps to onViewClick. The
 * string passed with each lookup names the field or method it serves, so a failed lookup or cast
 * reports which binding broke.
 */
package com.lanletix.memo.activity.post;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

// Generated code from Butter Knife. Do not modify!
public class CreateStoryActivity$$ViewBinder<T extends CreateStoryActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id looked up here is required, so the layout passed as source must contain all of them
   * or the finder fails before the activity gets its fields. Assignments run top to bottom, and a
   * listener is attached right after its view is stored.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_create_story_root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.ll_create_story_root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.scrollview_create_story, "field 'mContainerScrollView'");
    target.mContainerScrollView = finder.castView(view, R.id.scrollview_create_story, "field 'mContainerScrollView'");
    view = finder.findRequiredView(source, R.id.view_create_story_top, "field 'mTopView'");
    // No castView here because the field is a plain View, so the found view is stored as it is.
    target.mTopView = view;
    view = finder.findRequiredView(source, R.id.view_create_story_bottom, "field 'mBottomView'");
    target.mBottomView = view;
    view = finder.findRequiredView(source, R.id.image_story_background, "field 'mBackgroundImageView'");
    target.mBackgroundImageView = finder.castView(view, R.id.image_story_background, "field 'mBackgroundImageView'");
    view = finder.findRequiredView(source, R.id.text_create_story_title, "field 'mTitleEditText' and method 'onTitleTextChange'");
    target.mTitleEditText = finder.castView(view, R.id.text_create_story_title, "field 'mTitleEditText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3) {
        // All four onTextChanged arguments are passed through unchanged, so the handler sees the
        // whole current text plus the edit's start, removed length and inserted length.
        target.onTitleTextChange(p0, p1, p2, p3);
      }

      // Left empty because the activity has no use for the before and after callbacks.
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    // The description field follows the same wiring as the title: look up, cast, then a watcher
    // that only forwards onTextChanged.
    view = finder.findRequiredView(source, R.id.text_create_story_desc, "field 'mDescEditText' and method 'onDescTextChange'");
    target.mDescEditText = finder.castView(view, R.id.text_create_story_desc, "field 'mDescEditText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3) {
        target.onDescTextChange(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.text_create_story_type, "field 'mStoryTypeTextView'");
    target.mStoryTypeTextView = finder.castView(view, R.id.text_create_story_type, "field 'mStoryTypeTextView'");
    view = finder.findRequiredView(source, R.id.text_create_story_range, "field 'mStoryRangeTextView'");
    target.mStoryRangeTextView = finder.castView(view, R.id.text_create_story_range, "field 'mStoryRangeTextView'");
    // The slice text box forwards to onWordsTextChange, which caps the text by plain character
    // count rather than the counting the title and description use.
    view = finder.findRequiredView(source, R.id.edit_text_create_story_words, "field 'mSliceContentEditText' and method 'onWordsTextChange'");
    target.mSliceContentEditText = finder.castView(view, R.id.edit_text_create_story_words, "field 'mSliceContentEditText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3) {
        target.onWordsTextChange(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.fl_create_story_video, "field 'mVideoWrapperLayout'");
    target.mVideoWrapperLayout = finder.castView(view, R.id.fl_create_story_video, "field 'mVideoWrapperLayout'");
    view = finder.findRequiredView(source, R.id.image_create_story_video_cover, "field 'mVideoCoverImageView'");
    target.mVideoCoverImageView = finder.castView(view, R.id.image_create_story_video_cover, "field 'mVideoCoverImageView'");
    view = finder.findRequiredView(source, R.id.image_button_create_story_video_play, "field 'mVideoPlayImageButton'");
    target.mVideoPlayImageButton = finder.castView(view, R.id.image_button_create_story_video_play, "field 'mVideoPlayImageButton'");
    view = finder.findRequiredView(source, R.id.text_create_story_video_time, "field 'mVideoTimeTextView'");
    target.mVideoTimeTextView = finder.castView(view, R.id.text_create_story_video_time, "field 'mVideoTimeTextView'");
    view = finder.findRequiredView(source, R.id.fl_create_story_audio, "field 'mAudioWrapperLayout'");
    target.mAudioWrapperLayout = finder.castView(view, R.id.fl_create_story_audio, "field 'mAudioWrapperLayout'");
    view = finder.findRequiredView(source, R.id.image_create_story_audio, "field 'mAudioImageView'");
    target.mAudioImageView = finder.castView(view, R.id.image_create_story_audio, "field 'mAudioImageView'");
    view = finder.findRequiredView(source, R.id.text_create_story_audio_time, "field 'mAudioTimeTextView'");
    target.mAudioTimeTextView = finder.castView(view, R.id.text_create_story_audio_time, "field 'mAudioTimeTextView'");
    view = finder.findRequiredView(source, R.id.image_button_create_story_play_audio, "field 'mAudioPlayImageButton'");
    target.mAudioPlayImageButton = finder.castView(view, R.id.image_button_create_story_play_audio, "field 'mAudioPlayImageButton'");
    view = finder.findRequiredView(source, R.id.grid_layout_create_story_photo, "field 'mPhotoWrapperLayout'");
    target.mPhotoWrapperLayout = finder.castView(view, R.id.grid_layout_create_story_photo, "field 'mPhotoWrapperLayout'");
    // This button is stored in a field and is also a click source, because the activity hides and
    // shows it as photos are added and removed.
    view = finder.findRequiredView(source, R.id.image_button_create_story_add_picture, "field 'mAddPhotoImageButton' and method 'onViewClick'");
    target.mAddPhotoImageButton = finder.castView(view, R.id.image_button_create_story_add_picture, "field 'mAddPhotoImageButton'");
    // DebouncingOnClickListener drops further clicks until it re-enables itself, so a quick double
    // tap reaches onViewClick once instead of opening the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The background-change button is wired only for clicks; the activity keeps no field for it.
    view = finder.findRequiredView(source, R.id.image_button_create_change, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The range and type rows both go to the shared onViewClick, which tells the sources apart by
    // view id.
    view = finder.findRequiredView(source, R.id.ll_create_story_range_item, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_create_story_type_item, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Sets to null each of the twenty fields that bind assigned. Listeners attached in bind stay on
   * the views; only the activity's references are dropped.
   */
  @Override public void unbind(T target) {
    target.mRootView = null;
    target.mContainerScrollView = null;
    target.mTopView = null;
    target.mBottomView = null;
    target.mBackgroundImageView = null;
    target.mTitleEditText = null;
    target.mDescEditText = null;
    target.mStoryTypeTextView = null;
    target.mStoryRangeTextView = null;
    target.mSliceContentEditText = null;
    target.mVideoWrapperLayout = null;
    target.mVideoCoverImageView = null;
    target.mVideoPlayImageButton = null;
    target.mVideoTimeTextView = null;
    target.mAudioWrapperLayout = null;
    target.mAudioImageView = null;
    target.mAudioTimeTextView = null;
    target.mAudioPlayImageButton = null;
    target.mPhotoWrapperLayout = null;
    target.mAddPhotoImageButton = null;
  }
}
