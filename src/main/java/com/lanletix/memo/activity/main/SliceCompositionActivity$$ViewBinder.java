/*
 * Wires two views: bind looks up the required header and selected-count views in the source and
 * stores them, keeping the header as a plain View without a cast. unbind sets both fields back to
 * null.
 */
package com.lanletix.memo.activity.main;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class SliceCompositionActivity$$ViewBinder<T extends SliceCompositionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_video_select_header, "field 'mHeaderView'");
    target.mHeaderView = view;
    view = finder.findRequiredView(source, R.id.text_selected_count, "field 'mSelectCountTextView'");
    target.mSelectCountTextView = finder.castView(view, R.id.text_selected_count, "field 'mSelectCountTextView'");
  }

  @Override public void unbind(T target) {
    target.mHeaderView = null;
    target.mSelectCountTextView = null;
  }
}
