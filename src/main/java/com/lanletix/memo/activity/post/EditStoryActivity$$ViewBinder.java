/*
 * Connects EditStoryActivity to its layout. bind looks up each view by id in the source, casts it
 * to the type of the matching field, stores it, and attaches listeners that send text changes to
 * onWordsTextChange and clicks to onViewClick. unbind clears the same fields afterwards, so it is
 * meant to follow bind on the same target. Every lookup is required, so the layout must contain
 * all of these ids.
 */
package com.lanletix.memo.activity.post;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

/**
 * T is bounded by EditStoryActivity so bind can assign the activity's package-private view fields
 * and call its handlers directly from this package.
 */
public class EditStoryActivity$$ViewBinder<T extends EditStoryActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * finder hides where views come from, and source is the object searched. Each description string
   * names the field or method involved, and findRequiredView uses it in its error when the id is
   * missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookup and cast are separate steps: findRequiredView fails when the id is absent, and
    // castView fails when the found view is not of the field's type.
    view = finder.findRequiredView(source, R.id.ll_create_story_root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.ll_create_story_root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.scrollview_create_story, "field 'mContainerScrollView'");
    target.mContainerScrollView = finder.castView(view, R.id.scrollview_create_story, "field 'mContainerScrollView'");
    // mTopView and mBottomView are declared as plain View, so the found view is stored without a
    // cast.
    view = finder.findRequiredView(source, R.id.view_create_story_top, "field 'mTopView'");
    target.mTopView = view;
    view = finder.findRequiredView(source, R.id.view_create_story_bottom, "field 'mBottomView'");
    target.mBottomView = view;
    view = finder.findRequiredView(source, R.id.image_story_background, "field 'mBackgroundImageView'");
    target.mBackgroundImageView = finder.castView(view, R.id.image_story_background, "field 'mBackgroundImageView'");
    view = finder.findRequiredView(source, R.id.text_create_story_type, "field 'mStoryTypeTextView'");
    target.mStoryTypeTextView = finder.castView(view, R.id.text_create_story_type, "field 'mStoryTypeTextView'");
    view = finder.findRequiredView(source, R.id.text_create_story_range, "field 'mStoryRangeTextView'");
    target.mStoryRangeTextView = finder.castView(view, R.id.text_create_story_range, "field 'mStoryRangeTextView'");
    // This one view backs both a field and a text handler, hence the combined description string.
    view = finder.findRequiredView(source, R.id.edit_text_create_story_words, "field 'mSliceContentEditText' and method 'onWordsTextChange'");
    target.mSliceContentEditText = finder.castView(view, R.id.edit_text_create_story_words, "field 'mSliceContentEditText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only onTextChanged is forwarded; the before and after callbacks stay empty. The activity's
      // own setText calls also pass through this watcher, which is how its length limit calls
      // onWordsTextChange a second time.
      @Override
      public void onTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3
      ) {
        // Arguments pass through unchanged: the new text, the start of the change, the replaced
        // length and the inserted length.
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
    view = finder.findRequiredView(source, R.id.image_button_edit_video_delete, "field 'mVideoDeleteView' and method 'onViewClick'");
    target.mVideoDeleteView = finder.castView(view, R.id.image_button_edit_video_delete, "field 'mVideoDeleteView'");
    // Every click target below goes to the single onViewClick, which tells buttons apart by view
    // id. ButterKnife's debouncing listener ignores a click that arrives before clicks have been
    // re-enabled after the previous one, so a fast double tap gives one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_button_edit_add_video, "field 'mVideoAddView' and method 'onViewClick'");
    target.mVideoAddView = finder.castView(view, R.id.image_button_edit_add_video, "field 'mVideoAddView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_create_story_audio, "field 'mAudioWrapperLayout'");
    target.mAudioWrapperLayout = finder.castView(view, R.id.fl_create_story_audio, "field 'mAudioWrapperLayout'");
    view = finder.findRequiredView(source, R.id.image_create_story_audio, "field 'mAudioImageView'");
    target.mAudioImageView = finder.castView(view, R.id.image_create_story_audio, "field 'mAudioImageView'");
    view = finder.findRequiredView(source, R.id.text_create_story_audio_time, "field 'mAudioTimeTextView'");
    target.mAudioTimeTextView = finder.castView(view, R.id.text_create_story_audio_time, "field 'mAudioTimeTextView'");
    view = finder.findRequiredView(source, R.id.image_button_create_story_play_audio, "field 'mAudioPlayImageButton'");
    target.mAudioPlayImageButton = finder.castView(view, R.id.image_button_create_story_play_audio, "field 'mAudioPlayImageButton'");
    view = finder.findRequiredView(source, R.id.image_button_edit_audio_delete, "field 'mAudioDeleteView' and method 'onViewClick'");
    target.mAudioDeleteView = finder.castView(view, R.id.image_button_edit_audio_delete, "field 'mAudioDeleteView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_button_edit_add_audio, "field 'mAudioAddView' and method 'onViewClick'");
    target.mAudioAddView = finder.castView(view, R.id.image_button_edit_add_audio, "field 'mAudioAddView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The photo grid is bound here; the activity inserts photo frames ahead of its trailing add
    // button at run time.
    view = finder.findRequiredView(source, R.id.grid_layout_create_story_photo, "field 'mPhotoWrapperLayout'");
    target.mPhotoWrapperLayout = finder.castView(view, R.id.grid_layout_create_story_photo, "field 'mPhotoWrapperLayout'");
    view = finder.findRequiredView(source, R.id.image_button_create_story_add_picture, "field 'mAddPhotoImageButton' and method 'onViewClick'");
    target.mAddPhotoImageButton = finder.castView(view, R.id.image_button_create_story_add_picture, "field 'mAddPhotoImageButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // R.id.content comes from the imported app R class here, not from android.R.
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    // These download progress bars are updated from the activity's onFileLoadEvent.
    view = finder.findRequiredView(source, R.id.process_bar_audio_download, "field 'mAudioCircleProgressbar'");
    target.mAudioCircleProgressbar = finder.castView(view, R.id.process_bar_audio_download, "field 'mAudioCircleProgressbar'");
    view = finder.findRequiredView(source, R.id.process_bar_video_download, "field 'mVideoCircleProgressbar'");
    target.mVideoCircleProgressbar = finder.castView(view, R.id.process_bar_video_download, "field 'mVideoCircleProgressbar'");
    // These three views are bound only for clicks; no field holds them, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.image_button_create_change, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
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
   * Only the fields are cleared. Listeners set in bind stay on the views, and their anonymous
   * classes still hold target.
   */
  @Override public void unbind(T target) {
    target.mRootView = null;
    target.mContainerScrollView = null;
    target.mTopView = null;
    target.mBottomView = null;
    target.mBackgroundImageView = null;
    target.mStoryTypeTextView = null;
    target.mStoryRangeTextView = null;
    target.mSliceContentEditText = null;
    target.mVideoWrapperLayout = null;
    target.mVideoCoverImageView = null;
    target.mVideoPlayImageButton = null;
    target.mVideoTimeTextView = null;
    target.mVideoDeleteView = null;
    target.mVideoAddView = null;
    target.mAudioWrapperLayout = null;
    target.mAudioImageView = null;
    target.mAudioTimeTextView = null;
    target.mAudioPlayImageButton = null;
    target.mAudioDeleteView = null;
    target.mAudioAddView = null;
    target.mPhotoWrapperLayout = null;
    target.mAddPhotoImageButton = null;
    target.mContent = null;
    target.mAudioCircleProgressbar = null;
    target.mVideoCircleProgressbar = null;
  }
}
