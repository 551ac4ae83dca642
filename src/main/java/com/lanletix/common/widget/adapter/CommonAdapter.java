package com.lanletix.common.widget.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with one row layout for all items; subclasses bind a row in convert.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    /**
     * Unlike refreshData, shows a copy of the given list, so the adapter never shares the
     * caller's list; null shows an empty list.
     */
    public void refreshDataForce(List<T> datas) {
        mDatas = datas != null ? new ArrayList<>(datas) : new ArrayList<T>();
        notifyDataSetChanged();
    }
}
