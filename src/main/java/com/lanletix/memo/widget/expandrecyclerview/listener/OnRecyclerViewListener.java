/*
 * Callbacks for taps and long presses on a two-level list, split into group rows of type T and
 * child rows of type S, each given the item, its positions and the view.
 */
package com.lanletix.memo.widget.expandrecyclerview.listener;

import android.view.View;

public interface OnRecyclerViewListener {
    interface OnItemClickListener<T, S> {
        void onGroupItemClick(T item, int groupPosition, int itemPosition, View view);

        void onChildItemClick(S item, int groupPosition, int childPosition, int itemPosition, View view);
    }

    interface OnItemLongClickListener<T, S> {
        void onGroupItemLongClick(T item, int groupPosition, int itemPosition, View view);

        void onChildItemLongClick(S item, int groupPosition, int childPosition, int itemPosition, View view);
    }
}
