/*
 * Binds the activity's list view by id into mSelectListView and clears it on unbind; a missing id
 * fails at bind time with the field named.
 */
package com.lanletix.memo.activity.relation;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class SelectableCircleListActivity$$ViewBinder<T extends SelectableCircleListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view_select, "field 'mSelectListView'");
    target.mSelectListView = finder.castView(view, R.id.list_view_select, "field 'mSelectListView'");
  }

  @Override public void unbind(T target) {
    target.mSelectListView = null;
  }
}
