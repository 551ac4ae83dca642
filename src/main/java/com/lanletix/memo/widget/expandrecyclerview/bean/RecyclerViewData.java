package com.lanletix.memo.widget.expandrecyclerview.bean;

import java.util.List;

/**
 * One group of an expandable list: the group's data, its children, and whether the children are
 * shown.
 */
public class RecyclerViewData<G, C> {
    private final G mGroupData;
    private final List<C> mChildList;
    private boolean mIsExpand;

    public RecyclerViewData(G groupData, List<C> childList, boolean isExpand) {
        mGroupData = groupData;
        mChildList = childList;
        mIsExpand = isExpand;
    }

    public G getGroupData() {
        return mGroupData;
    }

    public List<C> getChildList() {
        return mChildList;
    }

    /** Number of children; a null child list counts as none. */
    public int getChildCount() {
        return mChildList == null ? 0 : mChildList.size();
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    public void setExpand(boolean isExpand) {
        mIsExpand = isExpand;
    }
}
