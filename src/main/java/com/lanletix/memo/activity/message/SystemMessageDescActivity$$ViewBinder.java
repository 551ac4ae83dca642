/*
 * Binds the announcement screen's title, content and time text views by their ids, and sets all
 * three fields to null on unbind.
 */
package com.lanletix.memo.activity.message;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class SystemMessageDescActivity$$ViewBinder<T extends SystemMessageDescActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView call fails, naming the field, if the layout lacks that id. Binding
    // therefore needs all three views present in activity_system_notify_desc.
    view = finder.findRequiredView(source, R.id.text_system_msg_title, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.text_system_msg_title, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.text_system_msg_content, "field 'mContentTextView'");
    target.mContentTextView = finder.castView(view, R.id.text_system_msg_content, "field 'mContentTextView'");
    view = finder.findRequiredView(source, R.id.text_system_msg_time, "field 'mTimeTextView'");
    target.mTimeTextView = finder.castView(view, R.id.text_system_msg_time, "field 'mTimeTextView'");
  }

  @Override public void unbind(T target) {
    target.mTitleTextView = null;
    target.mContentTextView = null;
    target.mTimeTextView = null;
  }
}
