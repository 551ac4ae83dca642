// Stand-in for the outside library com.jcodecraeer.xrecyclerview (not served by any registry): only what this app calls.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that shows header views above the adapter's items and a footer row after them.
 * Load more: when scrolling stops with the last item in view, onLoadMore() is called once; it is
 * called again only after loadMoreComplete(), and never while setNoMore(true). The footer shows
 * "loading" or "no more" while load more is enabled, and is an empty row otherwise.
 * Pull refresh: a downward drag that starts at the top and is longer than 80dp calls onRefresh().
 * Positions given to scrollToPosition and the like count the header views first.
 */
public class XRecyclerView extends RecyclerView {

    private static final int TYPE_FOOTER = -200000;
    // Header i has view type TYPE_HEADER_BASE - i.
    private static final int TYPE_HEADER_BASE = -100000;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public static abstract class LoadingListenerAdapter implements LoadingListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
        }
    }

    private final ArrayList<View> mHeaderViews = new ArrayList<>();
    private final float mPullDistance;
    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    private boolean mLoadingMoreEnabled = true;
    private boolean mPullRefreshEnabled = true;
    private boolean mLoadingMore;
    private boolean mNoMore;
    private float mPullStartY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPullDistance = 80 * getResources().getDisplayMetrics().density;
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        updateFooter();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        mLoadingMore = false;
        mNoMore = noMore;
        updateFooter();
    }

    private void updateFooter() {
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyItemChanged(mWrapAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || mWrapAdapter == null
                || !mLoadingMoreEnabled || mLoadingMore || mNoMore) {
            return;
        }
        // The layout manager's children leave out views that are only animating away.
        LayoutManager layoutManager = getLayoutManager();
        int lastVisible = NO_POSITION;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            lastVisible = Math.max(lastVisible, getChildAdapterPosition(layoutManager.getChildAt(i)));
        }
        // The last item is the one just before the footer.
        if (lastVisible >= mWrapAdapter.getItemCount() - 2) {
            mLoadingMore = true;
            updateFooter();
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mPullRefreshEnabled && mLoadingListener != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // The drag may reach here first as a move when a child took the down event.
                    if (mPullStartY < 0 && !canScrollVertically(-1)) {
                        mPullStartY = e.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mPullStartY >= 0 && !canScrollVertically(-1) && e.getRawY() - mPullStartY > mPullDistance) {
                        mLoadingListener.onRefresh();
                    }
                    mPullStartY = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mPullStartY = -1;
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
            // Each header view exists once, so its holder must never be reused.
            setIsRecyclable(false);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextView;

        FooterViewHolder(Context context) {
            super(new FrameLayout(context));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mTextView = new TextView(context);
            mTextView.setTextColor(Color.GRAY);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            mTextView.setPadding(padding, padding, padding, padding);
            ((FrameLayout) itemView).addView(mTextView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        void bind() {
            // With nothing to say the text is gone and the row has no height.
            if (mLoadingMoreEnabled && (mLoadingMore || mNoMore)) {
                mTextView.setText(mNoMore ? "没有更多了" : "正在加载...");
                mTextView.setVisibility(View.VISIBLE);
            } else {
                mTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Puts the header views before the adapter's items and the footer after them, and passes the
     * adapter's change notices on, moved by the number of headers.
     */
    private class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final RecyclerView.Adapter mAdapter;

        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView only reports moves of a single item.
                notifyItemMoved(fromPosition + mHeaderViews.size(), toPosition + mHeaderViews.size());
            }
        };

        WrapAdapter(RecyclerView.Adapter adapter) {
            mAdapter = adapter;
        }

        private boolean isFixed(int position) {
            return position < mHeaderViews.size() || position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            return mHeaderViews.size() + mAdapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mHeaderViews.size()) {
                return TYPE_HEADER_BASE - position;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return mAdapter.getItemViewType(position - mHeaderViews.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new FooterViewHolder(parent.getContext());
            }
            if (viewType <= TYPE_HEADER_BASE && viewType > TYPE_FOOTER) {
                return new HeaderViewHolder(mHeaderViews.get(TYPE_HEADER_BASE - viewType));
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).bind();
            } else if (!isFixed(position)) {
                mAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (isFixed(position)) {
                onBindViewHolder(holder, position);
            } else {
                mAdapter.onBindViewHolder(holder, position - mHeaderViews.size(), payloads);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (!(holder instanceof HeaderViewHolder) && !(holder instanceof FooterViewHolder)) {
                mAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mAdapter.registerAdapterDataObserver(mObserver);
            mAdapter.onAttachedToRecyclerView(recyclerView);
            // In a grid the headers and the footer take a whole row.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                final GridLayoutManager.SpanSizeLookup itemLookup = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isFixed(position) ? grid.getSpanCount()
                                : itemLookup.getSpanSize(position - mHeaderViews.size());
                    }
                });
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
            mAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
