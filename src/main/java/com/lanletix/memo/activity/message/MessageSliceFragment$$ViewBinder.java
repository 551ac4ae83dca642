/*
 * Connects a MessageSliceFragment to its inflated layout. bind looks up each view by resource ID
 * and casts it into the matching fragment field. It also gives four views a click listener that
 * forwards to the fragment's onViewClick. unbind clears the same ten fields, so the fields hold
 * views only between the two calls.
 */
package com.lanletix.memo.activity.message;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class MessageSliceFragment$$ViewBinder<T extends MessageSliceFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup uses findRequiredView, so a layout missing any of these IDs fails inside bind
     * with the quoted description naming the field or method, instead of leaving a null field to
     * fail later. castView likewise reports a view of the wrong type using the same description.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.text_category_title, "field 'mTitleTextView'");
        target.mTitleTextView = finder.castView(view, R.id.text_category_title, "field 'mTitleTextView'");
        view = finder.findRequiredView(source, R.id.text_category_desc, "field 'mDescTextView'");
        target.mDescTextView = finder.castView(view, R.id.text_category_desc, "field 'mDescTextView'");
        // The edit text is both stored in a field and made clickable. Its
        // DebouncingOnClickListener drops further clicks until its reset runs on the main thread,
        // so a quick double tap reaches onViewClick once.
        view = finder.findRequiredView(source, R.id.text_category_edit, "field 'mEditActionTextView' and method 'onViewClick'");
        target.mEditActionTextView = finder.castView(view, R.id.text_category_edit, "field 'mEditActionTextView'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.image_category_cover, "field 'mCoverImageView'");
        target.mCoverImageView = finder.castView(view, R.id.image_category_cover, "field 'mCoverImageView'");
        view = finder.findRequiredView(source, R.id.check_category_direction, "field 'mDirectionCheckbox'");
        target.mDirectionCheckbox = finder.castView(view, R.id.check_category_direction, "field 'mDirectionCheckbox'");
        view = finder.findRequiredView(source, R.id.image_category_direction, "field 'mDirectionImage'");
        target.mDirectionImage = finder.castView(view, R.id.image_category_direction, "field 'mDirectionImage'");
        view = finder.findRequiredView(source, R.id.ll_comment_like_container, "field 'mCommentLikeContainer'");
        target.mCommentLikeContainer = finder.castView(view, R.id.ll_comment_like_container, "field 'mCommentLikeContainer'");
        view = finder.findRequiredView(source, R.id.image_story_upload, "field 'mStoryUploadActionImageView' and method 'onViewClick'");
        target.mStoryUploadActionImageView = finder.castView(view, R.id.image_story_upload, "field 'mStoryUploadActionImageView'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.image_button_category_like, "field 'mHeartImageView' and method 'onViewClick'");
        target.mHeartImageView = finder.castView(view, R.id.image_button_category_like, "field 'mHeartImageView'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.fl_group_view, "field 'mFlGroupView'");
        target.mFlGroupView = finder.castView(view, R.id.fl_group_view, "field 'mFlGroupView'");
        // The comment button gets no field. It is looked up only to attach the click listener,
        // which is why unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.image_button_category_comment, "method 'onViewClick'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    /**
     * Nulls exactly the ten fields that bind assigned. The click listeners set in bind are not
     * removed here.
     */
    @Override public void unbind(T target) {
        target.mTitleTextView = null;
        target.mDescTextView = null;
        target.mEditActionTextView = null;
        target.mCoverImageView = null;
        target.mDirectionCheckbox = null;
        target.mDirectionImage = null;
        target.mCommentLikeContainer = null;
        target.mStoryUploadActionImageView = null;
        target.mHeartImageView = null;
        target.mFlGroupView = null;
    }
}
