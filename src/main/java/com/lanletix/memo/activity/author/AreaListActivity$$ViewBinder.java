/*
 * Connects AreaListActivity to its layout: bind finds the required view with id index_list_area
 * and casts it into mAreaIndexAbleListView, and unbind sets that field back to null.
 */
package com.lanletix.memo.activity.author;

import android.view.View;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class AreaListActivity$$ViewBinder<T extends com.lanletix.memo.activity.author.AreaListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.index_list_area, "field 'mAreaIndexAbleListView'");
    target.mAreaIndexAbleListView = finder.castView(view, R.id.index_list_area, "field 'mAreaIndexAbleListView'");
  }

  @Override public void unbind(T target) {
    target.mAreaIndexAbleListView = null;
  }
}
