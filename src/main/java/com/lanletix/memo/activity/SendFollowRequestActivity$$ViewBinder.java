/*
 * When bound, looks up the required follow-request text field and stores it in the activity's
 * mEditText; unbind sets that field back to null.
 */
package com.lanletix.memo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class SendFollowRequestActivity$$ViewBinder<T extends SendFollowRequestActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_text_send_follow, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.edit_text_send_follow, "field 'mEditText'");
  }

  @Override public void unbind(T target) {
    target.mEditText = null;
  }
}
