/*
 * Finds the select list view and the label text view in the activity's layout by id, casts each to
 * its field type and stores it on the activity; unbind clears both fields. findRequiredView raises
 * an error naming the field when an id is absent.
 */
package com.lanletix.memo.activity.relation;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class SelectFriendToCircleActivity$$ViewBinder<T extends SelectFriendToCircleActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view_select, "field 'mSelectListView'");
    target.mSelectListView = finder.castView(view, R.id.list_view_select, "field 'mSelectListView'");
    view = finder.findRequiredView(source, R.id.text_select_able_lable, "field 'mSelectLableTextView'");
    target.mSelectLableTextView = finder.castView(view, R.id.text_select_able_lable, "field 'mSelectLableTextView'");
  }

  @Override public void unbind(T target) {
    target.mSelectListView = null;
    target.mSelectLableTextView = null;
  }
}
