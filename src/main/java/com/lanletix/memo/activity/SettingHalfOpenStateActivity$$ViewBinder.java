/*
 * Copies the three views of the half-open-state screen into the activity's fields and later clears
 * them. bind looks up each id as a required view and casts it to the field's widget type. The
 * quoted field name appears in the error if the view is missing or of the wrong type. unbind sets
 * the same three fields back to null so the activity no longer holds the views.
 */
package com.lanletix.memo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class SettingHalfOpenStateActivity$$ViewBinder<T extends SettingHalfOpenStateActivity> implements ButterKnife.ViewBinder<T> {
    public SettingHalfOpenStateActivity$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view = (View)finder.findRequiredView(source, R.id.switch_half_open_state, "field \'mFollowMeOptionSwitchCompat\'");
        target.mFollowMeOptionSwitchCompat = (ImageView)finder.castView(view, R.id.switch_half_open_state, "field \'mFollowMeOptionSwitchCompat\'");
        view = (View)finder.findRequiredView(source, R.id.list_half_open_state, "field \'mCircleSelectableListView\'");
        target.mCircleSelectableListView = (ListView)finder.castView(view, R.id.list_half_open_state, "field \'mCircleSelectableListView\'");
        view = (View)finder.findRequiredView(source, R.id.text_circle_status, "field \'mCircleStatusTextView\'");
        target.mCircleStatusTextView = (TextView)finder.castView(view, R.id.text_circle_status, "field \'mCircleStatusTextView\'");
    }

    @Override
    public void unbind(T target) {
        // Nulls exactly the fields that bind set, so a new bound field needs a line in both
        // methods.
        target.mFollowMeOptionSwitchCompat = null;
        target.mCircleSelectableListView = null;
        target.mCircleStatusTextView = null;
    }
}
