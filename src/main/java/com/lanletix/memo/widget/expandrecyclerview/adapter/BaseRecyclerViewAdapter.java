/*
 * Flattens a list of groups into RecyclerView rows: each group gives one row, plus one row per
 * child while it is expanded. Every call that takes a position resolves it through locate: item
 * count, view type, bind and click. locate walks the groups and reads each group's expand flag
 * live, so those flags alone decide the layout. A tap on a group row flips its flag and reports
 * exactly which rows appeared or vanished, so RecyclerView stays in step with locate.
 */
package com.lanletix.memo.widget.expandrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanletix.memo.widget.expandrecyclerview.bean.RecyclerViewData;
import com.lanletix.memo.widget.expandrecyclerview.holder.BaseViewHolder;
import com.lanletix.memo.widget.expandrecyclerview.listener.OnRecyclerViewListener;

import java.util.List;

/**
 * Expandable list of groups (T) with their children (S). Each group row is followed by its
 * children while the group is expanded. Tapping a group row expands or collapses it; tapping a
 * child row calls the item click listener.
 */
public abstract class BaseRecyclerViewAdapter<T, S, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    /**
     * The list is kept as passed, not copied. Changes made to it, or to its groups' flags, outside
     * this class appear only after a notify call.
     */
    private List<RecyclerViewData<T, S>> mAllDatas;
    private OnRecyclerViewListener.OnItemClickListener<T, S> mItemClickListener;

    public BaseRecyclerViewAdapter(Context context, List<RecyclerViewData<T, S>> datas) {
        mContext = context;
        mAllDatas = datas;
    }

    public abstract View getGroupView(ViewGroup parent);

    public abstract View getChildView(ViewGroup parent);

    public abstract VH createRealViewHolder(Context context, View view, int viewType);

    public abstract void onBindGroupHolder(VH holder, int groupPos, int position, T groupData, List<S> childData, boolean isExpand);

    public abstract void onBindChildHolder(VH holder, int groupPos, int childPos, int position, S childData);

    public void setAllDatas(List<RecyclerViewData<T, S>> allDatas) {
        mAllDatas = allDatas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerViewListener.OnItemClickListener<T, S> listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerViewData<T, S> group : mAllDatas) {
            // Example: group A expanded with 2 children and group B collapsed with 3 give (1 + 2)
            // + (1 + 0) = 4 rows.
            count += 1 + (group.isExpand() ? group.getChildCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? BaseViewHolder.VIEW_TYPE_PARENT : BaseViewHolder.VIEW_TYPE_CHILD;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == BaseViewHolder.VIEW_TYPE_PARENT ? getGroupView(parent) : getChildView(parent);
        final VH holder = createRealViewHolder(mContext, view, viewType);
        // The listener is attached once per holder, so the position is read at click time; an
        // earlier expand or collapse may have moved the row. NO_POSITION means the holder no
        // longer maps to a row, and the tap is then ignored.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] location = locate(position);
        RecyclerViewData<T, S> group = mAllDatas.get(location[0]);
        if (location[1] < 0) {
            onBindGroupHolder(holder, location[0], position, group.getGroupData(), group.getChildList(), group.isExpand());
        } else {
            onBindChildHolder(holder, location[0], location[1], position, group.getChildList().get(location[1]));
        }
    }

    private void onItemClick(View view, int position) {
        int[] location = locate(position);
        RecyclerViewData<T, S> group = mAllDatas.get(location[0]);
        if (location[1] < 0) {
            // Toggle the group: its row is rebound, and its children are inserted below it or
            // removed.
            boolean expand = !group.isExpand();
            // The flag is set before notifying because getItemCount and locate read it;
            // RecyclerView must see counts that already match the reported change.
            group.setExpand(expand);
            notifyItemChanged(position);
            // A group with no children, or with a null child list, changes only its own row, so no
            // range is reported.
            if (group.getChildCount() > 0) {
                if (expand) {
                    // Children occupy the rows straight after the group row. A group at position 3
                    // with 2 children that expands inserts rows 4 and 5.
                    notifyItemRangeInserted(position + 1, group.getChildCount());
                } else {
                    notifyItemRangeRemoved(position + 1, group.getChildCount());
                }
            }
            if (mItemClickListener != null) {
                mItemClickListener.onGroupItemClick(group.getGroupData(), location[0], position, view);
            }
        } else if (mItemClickListener != null) {
            mItemClickListener.onChildItemClick(group.getChildList().get(location[1]), location[0], location[1], position, view);
        }
    }

    /**
     * Maps a list position to {group index, child index}; the child index is -1 for a group row.
     */
    private int[] locate(int position) {
        // Trace with A expanded with 2 children and B collapsed. Position 2 is not A's start 0,
        // and 2 <= 0 + 2, so it gives {0, 1}. Position 3 equals B's start, so it gives {1, -1}.
        // Position 4 fails 4 <= 3 + 0, start becomes 4, the loop ends, and the method throws.
        int start = 0;
        for (int i = 0; i < mAllDatas.size(); i++) {
            RecyclerViewData<T, S> group = mAllDatas.get(i);
            if (position == start) {
                return new int[]{i, -1};
            }
            int children = group.isExpand() ? group.getChildCount() : 0;
            if (position <= start + children) {
                return new int[]{i, position - start - 1};
            }
            start += 1 + children;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }
}
