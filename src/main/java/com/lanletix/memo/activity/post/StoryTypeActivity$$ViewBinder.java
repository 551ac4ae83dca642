/*
 * Finds the story type list container by id, casts it and assigns it to the activity's mContainer,
 * and nulls that field on unbind; binding fails with the quoted field description if the layout
 * lacks the id.
 */
package com.lanletix.memo.activity.post;

import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class StoryTypeActivity$$ViewBinder<T extends StoryTypeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_story_type_container, "field 'mContainer'");
        target.mContainer = finder.castView(view, R.id.ll_story_type_container, "field 'mContainer'");
    }

    @Override
    public void unbind(T target) {
        target.mContainer = null;
    }
}
