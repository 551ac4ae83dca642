/*
 * Generated ButterKnife binder that wires the views of FollowerListActivity to its annotated
 * fields and clears them again. bind resolves each view id in the given source, casts it to the
 * field's type and assigns it to target. unbind nulls the same five fields. Both methods cover the
 * same set of fields, so a field added to one must be added to the other.
 */
package com.lanletix.memo.activity.relation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class FollowerListActivity$$ViewBinder<T extends FollowerListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is a required one: ButterKnife's findRequiredView fails with the quoted
        // field description when the id is absent, so a layout without one of these ids fails at
        // bind time.
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view_follower_list, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recycler_view_follower_list, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.text_follower_type, "field 'mFollowerTypeTextView'");
        target.mFollowerTypeTextView = finder.castView(view, R.id.text_follower_type, "field 'mFollowerTypeTextView'");
        view = finder.findRequiredView(source, R.id.radio_group_comment_switch, "field 'mTabSwitchRadioGroup'");
        target.mTabSwitchRadioGroup = finder.castView(view, R.id.radio_group_comment_switch, "field 'mTabSwitchRadioGroup'");
        view = finder.findRequiredView(source, R.id.radio_button_comment_num, "field 'mFollowerOneButton'");
        target.mFollowerOneButton = finder.castView(view, R.id.radio_button_comment_num, "field 'mFollowerOneButton'");
        view = finder.findRequiredView(source, R.id.radio_button_thumbUp_num, "field 'mFollowerTwoButton'");
        target.mFollowerTwoButton = finder.castView(view, R.id.radio_button_thumbUp_num, "field 'mFollowerTwoButton'");
    }

    @Override
    public void unbind(T target) {
        // Dropping the view references lets the views be released while the target object itself
        // is still reachable.
        target.mRecyclerView = null;
        target.mFollowerTypeTextView = null;
        target.mTabSwitchRadioGroup = null;
        target.mFollowerOneButton = null;
        target.mFollowerTwoButton = null;
    }
}
