/*
 * Reads count and items straight from the list it was given, which is not copied. Edits made
 * through getData show once notifyDataSetChanged is called. The item id is simply the position.
 */
package com.lanletix.common.widget.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list; subclasses supply getView.
 */
public abstract class XCBaseAdapter<T> extends BaseAdapter {
    private final List<T> mData;

    public XCBaseAdapter(Context context, List<T> data) {
        mData = data;
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
