/*
 * Wires the activity's list: bind looks up the required rv_list view in the source, casts it and
 * stores it in mRVView, and unbind sets that field back to null.
 */
package com.lanletix.memo.activity.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class SelectVideoFilterActivity$$ViewBinder<T extends SelectVideoFilterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_list, "field 'mRVView'");
    target.mRVView = finder.castView(view, R.id.rv_list, "field 'mRVView'");
  }

  @Override public void unbind(T target) {
    target.mRVView = null;
  }
}
