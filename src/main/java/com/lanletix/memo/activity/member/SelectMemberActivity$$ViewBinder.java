/*
 * Generated ButterKnife binder that looks up the three views SelectMemberActivity needs in its
 * inflated layout and assigns them to its fields. unbind clears those same fields again.
 */
package com.lanletix.memo.activity.member;

import android.view.View;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class SelectMemberActivity$$ViewBinder<T extends com.lanletix.memo.activity.member.SelectMemberActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required, so a layout missing any of these ids fails here rather than leaving a
   * null field. The string names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view_select_member, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view_select_member, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.edit_text_search_content, "field 'mSearchBar'");
    target.mSearchBar = finder.castView(view, R.id.edit_text_search_content, "field 'mSearchBar'");
    view = finder.findRequiredView(source, R.id.text_search_result_label, "field 'mSearchResultLabelTextView'");
    target.mSearchResultLabelTextView = finder.castView(view, R.id.text_search_result_label, "field 'mSearchResultLabelTextView'");
  }

  /**
   * Nulls exactly the fields that bind set, so the target no longer holds those views.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mSearchBar = null;
    target.mSearchResultLabelTextView = null;
  }
}
