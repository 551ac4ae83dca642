/*
 * Renders an indexable list of AreaCityBean entries for the indexablelistview library: section
 * headers come from the item_area_title layout, rows come from item_area, and each row shows the
 * entry's name.
 */
package com.lanletix.memo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanletix.memo.R;
import com.lanletix.memo.modle.entity.AreaCityBean;

import me.yokeyword.indexablelistview.IndexableAdapter;

public class AreaIndexAdapter extends IndexableAdapter<AreaCityBean> {

    @Override
    protected TextView onCreateTitleViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_area_title, parent, false);
        // The library takes the header as a bare TextView, so the inner text view is returned
        // rather than the inflated root; the parent is passed only for layout params, without
        // attaching to it.
        return (TextView) view.findViewById(R.id.text_area_title);
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_area, parent, false);
        return new AreaViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, AreaCityBean cityEntity) {
        AreaViewHolder viewHolder = (AreaViewHolder) holder;
        viewHolder.areaName.setText(cityEntity.getName());
    }

    class AreaViewHolder extends ViewHolder {

        TextView areaName; // 内容

        public AreaViewHolder(View view) {
            super(view);
            areaName = view.findViewById(R.id.text_area_name);
        }
    }
}
