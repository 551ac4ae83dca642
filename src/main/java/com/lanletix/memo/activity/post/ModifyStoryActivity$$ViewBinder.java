/*
 * Binds the ModifyStoryActivity views for one target. Each required view is looked up by id in
 * source, cast to its field's type and stored in the target's package-visible field. The title and
 * description views also get a TextWatcher whose onTextChanged passes all four arguments to the
 * target's matching handler. unbind sets the six fields back to null.
 */
package com.lanletix.memo.activity.post;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class ModifyStoryActivity$$ViewBinder<T extends com.lanletix.memo.activity.post.ModifyStoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails on a missing id and puts the quoted field description in its message.
    // mTopView is a plain View, so no cast follows.
    view = finder.findRequiredView(source, R.id.view_create_story_top, "field 'mTopView'");
    target.mTopView = view;
    view = finder.findRequiredView(source, R.id.ll_range_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.ll_range_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.text_modify_story_type, "field 'mTypeTextView'");
    target.mTypeTextView = finder.castView(view, R.id.text_modify_story_type, "field 'mTypeTextView'");
    view = finder.findRequiredView(source, R.id.image_story_background, "field 'mBackgroundImageView'");
    target.mBackgroundImageView = finder.castView(view, R.id.image_story_background, "field 'mBackgroundImageView'");
    view = finder.findRequiredView(source, R.id.text_create_story_title, "field 'mStoryTitleEditText' and method 'onTitleTextChange'");
    target.mStoryTitleEditText = finder.castView(view, R.id.text_create_story_title, "field 'mStoryTitleEditText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTitleTextChange(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.text_create_story_desc, "field 'mStoryDescEditText' and method 'onDescTextChange'");
    target.mStoryDescEditText = finder.castView(view, R.id.text_create_story_desc, "field 'mStoryDescEditText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onDescTextChange(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
  }

  /**
   * Only the fields are cleared here; the watchers added in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mTopView = null;
    target.mContainer = null;
    target.mTypeTextView = null;
    target.mBackgroundImageView = null;
    target.mStoryTitleEditText = null;
    target.mStoryDescEditText = null;
  }
}
