/*
 * Binds the rv_list view into the activity's mRVView field and clears that field again on unbind.
 */
package com.lanletix.memo.activity.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class SelectBackgroundMusicActivity$$ViewBinder<T extends com.lanletix.memo.activity.main.SelectBackgroundMusicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if rv_list is missing; the string names the field in that error.
    view = finder.findRequiredView(source, R.id.rv_list, "field 'mRVView'");
    target.mRVView = finder.castView(view, R.id.rv_list, "field 'mRVView'");
  }

  @Override public void unbind(T target) {
    target.mRVView = null;
  }
}
