/*
 * Connects the activity's mRecyclerView field to the layout view with the shared recycler ID on
 * bind, and nulls it again on unbind.
 */
package com.lanletix.memo.activity.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class InteractionMessageListActivity$$ViewBinder<T extends com.lanletix.memo.activity.message.InteractionMessageListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails, naming the field, when the layout lacks this ID.
    view = finder.findRequiredView(source, R.id.recycler_view_activity_common, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view_activity_common, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
