/*
 * Row holder for a two-level list that uses the view type to find either the group or the child
 * container in the row, by ids that subclasses supply.
 */
package com.lanletix.memo.widget.expandrecyclerview.holder;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;

import com.lanletix.common.widget.adapter.ViewHolder;

public abstract class BaseViewHolder extends ViewHolder {
    public static final int VIEW_TYPE_PARENT = 0x01;
    public static final int VIEW_TYPE_CHILD = 0x02;

    public BaseViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView);
        // Only the field for the given type is filled and the other stays null; any other view
        // type leaves both null.
        switch (viewType) {
            case VIEW_TYPE_PARENT:
                groupView = (ViewGroup) itemView.findViewById(getGroupViewResId());
                break;
            case VIEW_TYPE_CHILD:
                childView = (ViewGroup) itemView.findViewById(getChildViewResId());
                break;
        }
    }

    @IdRes
    public abstract int getGroupViewResId();

    @IdRes
    public abstract int getChildViewResId();

    public ViewGroup groupView, childView;
}
