/*
 * Copies the recycler view from the bound layout into the activity's mRecyclerView field on bind,
 * and clears that field again on unbind.
 */
package com.lanletix.memo.activity.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class ConnectionMessageListActivity$$ViewBinder<T extends com.lanletix.memo.activity.message.ConnectionMessageListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails here rather than passing on a missing view, so the cast below always
    // gets a view with this id.
    view = (View) finder.findRequiredView(source, R.id.recycler_view_activity_common, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view_activity_common, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
