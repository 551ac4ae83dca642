/*
 * Binds the view with id common_searchbar into the activity's mCommonSearchBar field, requiring
 * that view to exist and casting it to CommonSearchBar, and sets the field back to null on unbind.
 */
package com.lanletix.memo.activity.main;

import android.view.View;

import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.widget.CommonSearchBar;

public class SearchStoryActivity$$ViewBinder<T extends com.lanletix.memo.activity.main.SearchStoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.common_searchbar, "field 'mCommonSearchBar'");
    target.mCommonSearchBar = (CommonSearchBar) finder.castView(view, R.id.common_searchbar, "field 'mCommonSearchBar'");
  }

  @Override
  public void unbind(T target) {
    target.mCommonSearchBar = null;
  }
}
