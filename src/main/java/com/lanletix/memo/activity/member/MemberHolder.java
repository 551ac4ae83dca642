/*
 * Gives the expandable-list base holder the view ids of the member-selection group row and child
 * row, so it can find those rows inside the item view.
 */
package com.lanletix.memo.activity.member;

import android.content.Context;
import android.view.View;

import com.lanletix.memo.R;
import com.lanletix.memo.widget.expandrecyclerview.holder.BaseViewHolder;

public class MemberHolder extends BaseViewHolder {
    public MemberHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
    }

    @Override
    public int getGroupViewResId() {
        return R.id.rel_select_member_group;
    }

    @Override
    public int getChildViewResId() {
        return R.id.rel_select_member_child;
    }
}
