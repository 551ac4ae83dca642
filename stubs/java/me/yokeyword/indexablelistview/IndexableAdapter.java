// Stand-in for the outside library me.yokeyword.indexablelistview (not served by any registry): only what this app calls.
package me.yokeyword.indexablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Makes the views of an IndexableStickyListView: a section title and an item row.
 */
public abstract class IndexableAdapter<T extends IndexEntity> {

    /**
     * Returns the TextView that shows a section's letter. It may sit inside a larger inflated
     * layout; the list shows the whole layout.
     */
    protected abstract TextView onCreateTitleViewHolder(ViewGroup parent);

    protected abstract ViewHolder onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(ViewHolder holder, T entity);

    public static class ViewHolder {

        final View mItemView;

        public ViewHolder(View view) {
            mItemView = view;
        }
    }
}
