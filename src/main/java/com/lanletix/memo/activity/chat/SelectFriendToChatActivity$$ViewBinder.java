/*
 * Binds the two view fields of SelectFriendToChatActivity: bind looks up each id in the source as
 * a required view and casts it to the field's type. unbind sets both fields back to null, so the
 * target stops referencing the views.
 */
package com.lanletix.memo.activity.chat;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class SelectFriendToChatActivity$$ViewBinder<T extends com.lanletix.memo.activity.chat.SelectFriendToChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string argument names the field, for the error raised when the id is absent or the view
    // has the wrong type.
    view = (View) finder.findRequiredView(source, R.id.list_view_select, "field 'mSelectListView'");
    target.mSelectListView = (ListView) finder.castView(view, R.id.list_view_select, "field 'mSelectListView'");
    view = (View) finder.findRequiredView(source, R.id.text_select_able_lable, "field 'mSelectLableTextView'");
    target.mSelectLableTextView = (TextView) finder.castView(view, R.id.text_select_able_lable, "field 'mSelectLableTextView'");
  }

  @Override public void unbind(T target) {
    target.mSelectListView = null;
    target.mSelectLableTextView = null;
  }
}
