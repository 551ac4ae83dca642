/*
 * Looks up the send bar and top status layout in the given source by resource ID and assigns them
 * to the fragment's fields, failing with the quoted field description if either view is missing;
 * unbind clears both fields again.
 */
package com.lanletix.memo.activity.chat;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.view.SendBar;

public class ChatFragment$$ViewBinder<T extends com.lanletix.memo.activity.chat.ChatFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.send_bar, "field 'mSendBar'");
    target.mSendBar = finder.castView(view, R.id.send_bar, "field 'mSendBar'");
    view = finder.findRequiredView(source, R.id.ll_chat_top_status, "field 'mChatTopStatus'");
    target.mChatTopStatus = finder.castView(view, R.id.ll_chat_top_status, "field 'mChatTopStatus'");
  }

  /**
   * Nulls the same two fields so the fragment no longer refers to those views.
   */
  @Override
  public void unbind(T target) {
    target.mSendBar = null;
    target.mChatTopStatus = null;
  }
}
