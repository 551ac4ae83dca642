/*
 * Finds the avatar PhotoView by id, casts it and assigns it to mPhotoView, and nulls it on unbind;
 * binding fails with the quoted field description if the layout lacks that id.
 */
package com.lanletix.memo.activity.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

import uk.co.senab.photoview.PhotoView;

public class AvatarImageActivity$$ViewBinder<T extends AvatarImageActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.photo_view_avatar, "field 'mPhotoView'");
        target.mPhotoView = finder.castView(view, R.id.photo_view_avatar, "field 'mPhotoView'");
    }

    @Override
    public void unbind(T target) {
        target.mPhotoView = null;
    }
}
