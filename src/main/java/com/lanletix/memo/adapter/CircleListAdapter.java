/*
 * Lists relationship circles with their name and member count, and forwards each row's delete and
 * rename taps to an OnActionListener supplied by the host. updateData swaps in a refreshed bean at
 * the position of the entry with the same circle ID.
 */
package com.lanletix.memo.adapter;

import android.content.Context;
import android.view.View;

import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.memo.R;
import com.lanletix.memo.modle.entity.RelationshipCircleBean;

import java.util.ArrayList;
import java.util.List;

public class CircleListAdapter extends CommonAdapter<RelationshipCircleBean> {

    public interface OnActionListener {
        void onDeleteAction(RelationshipCircleBean bean);

        void onRenameAction(RelationshipCircleBean bean);
    }

    private OnActionListener mActionListener;

    /**
     * Starts from an empty list with the item_relationship_circle layout; the listener may be
     * null, in which case the row buttons do nothing.
     */
    public CircleListAdapter(Context context, OnActionListener actionListener) {
        this(context, R.layout.item_relationship_circle, new ArrayList<RelationshipCircleBean>());
        mActionListener = actionListener;
    }

    public CircleListAdapter(Context context, int layoutId, List<RelationshipCircleBean> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Replaces the first entry whose circle ID matches, at the same index, but copies the old name
     * onto the new bean. Example: [id 1 "A", id 2 "B"] updated with a bean of id 2 named "C" still
     * reads "B" at index 1, with the new bean's other data. With no match the list is unchanged;
     * with an empty or null list nothing is redrawn.
     */
    @Override
    public void updateData(RelationshipCircleBean data) {
        List<RelationshipCircleBean> datas = getDatas();
        if (datas != null && datas.size() > 0) {
            for (int i = 0, size = datas.size(); i < size; i++) {
                RelationshipCircleBean bean = datas.get(i);
                if (bean.getCircleID().equals(data.getCircleID())) {
                    datas.remove(bean);
                    data.setCircleName(bean.getCircleName());
                    datas.add(i, data);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(ViewHolder holder, final RelationshipCircleBean circleInfoBean, final int position) {
        holder.setText(R.id.text_relationship_circle_name, circleInfoBean.getCircleName());
        if (circleInfoBean.getMembers() != null) {
            holder.setText(R.id.text_relationship_circle_quantity, "共有" + circleInfoBean.getMembers().size() + "名成员");
        }
        holder.setOnClickListener(R.id.text_relationship_circle_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onDeleteAction(circleInfoBean);
                }
            }
        });
        holder.setOnClickListener(R.id.text_relationship_circle_rename, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onRenameAction(circleInfoBean);
                }
            }
        });
    }
}
