/*
 * Binds the list screen's RecyclerView field to the view with id recycler_view_activity_common,
 * and sets the field back to null on unbind.
 */
package com.lanletix.memo.activity.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class MemoShareMessageListActivity$$ViewBinder<T extends MemoShareMessageListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming 'mRecyclerView', if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.recycler_view_activity_common, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view_activity_common, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
