/*
 * Shows a list of story feed items in a RecyclerView and keeps it in step with EventBus events;
 * pull-to-refresh and paging are both turned off. The fragment registers with EventBus in onCreate
 * and unregisters in onDestroy. onObtainListAdapter creates MyAdapter, whose list is the only copy
 * of the shown data. Each event handler edits that list in place (insert, replace, delete or
 * change a count) and then asks the adapter to redraw. Tapping a row opens FavoriteSliceActivity
 * for that story.
 */
package com.lanletix.memo.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.DividerItemDecoration;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseListFragment;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.modle.StoryTypeModel;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.view.FilterImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchStoryFragment extends BaseListFragment<MemoFeedBean> implements MultiItemTypeAdapter.OnItemClickListener<MemoFeedBean> {

    public static final String TAG = SearchStoryFragment.class.getSimpleName();
    private List<MemoFeedBean> feedBeanList = new ArrayList<>();

    /**
     * Set in onObtainListAdapter; every event handler reads and edits the list it holds, so they
     * depend on that method having run.
     */
    private MyAdapter myAdapter;

    public SearchStoryFragment() {

    }

    public static SearchStoryFragment newInstance() {
        SearchStoryFragment fragment = new SearchStoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean refreshEnable() {
        // With refresh and load-more disabled, the list changes only through refreshData and the
        // event handlers below.
        return false;
    }

    @Override
    public boolean loadMoreEnable() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the adapter and RecyclerView calls here run on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoadEvent(FileLoadEvent event) {
        // Redraws only when a download has finished (progress 100) and UserService finds its path
        // among the backgrounds of stories now in the list; partial progress and unrelated files
        // are ignored.
        if (event.progress == 100 && UserService.isContainStoryBackgroundLoadPath(event.path, myAdapter.getDatas())) {
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches on the event code; each branch casts getEventObj to the type that code carries,
     * so a payload of another type throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(BaseEvent event) {
        if (event.getEventCode() == 9) { // 修改故事，需要更新列表中的数据
            MemoFeedBean memo = (MemoFeedBean) event.getEventObj();
            // Replaces the list entry equal to the payload at the same position, so edited fields
            // show without moving the row.
            myAdapter.updateData(memo);
            Log.i("TAG", "FAVORITE_UPDATE_MEMO storyType=" + memo.getStoryType());
        } else if (event.getEventCode() == 10) { // 删除故事，需要将它从列表中移除
            myAdapter.deleteData((MemoFeedBean) event.getEventObj());
            Log.i("TAG", "FAVORITE_DELETE_MEMO");
        } else if (event.getEventCode() == 11) { // 添加新的故事，需要将它添加到列表中
            Object eventObj = event.getEventObj();
            Log.i("TAG", "FAVORITE_INSERT_MEMO");
            List<MemoFeedBean> stories = myAdapter.getDatas();
            // The new story goes before the first story that is not cached, so cached entries stay
            // on top. For cached, cached, remote it lands at index 2. If the list is empty or
            // every entry is cached, targetIndex stays at the end of the list.
            int targetIndex = stories.size();
            for (int i = 0; i < stories.size(); i++) {
                MemoFeedBean story = stories.get(i);
                if (!story.isCache()) {
                    targetIndex = i;
                    break;
                }
            }
            MemoFeedBean story = (MemoFeedBean) eventObj;
            myAdapter.appendData(targetIndex, story);
            // The view jumps to the top even when the new story was placed lower down.
            mRecyclerView.scrollToPosition(0);
        } else if (event.getEventCode() == 23) {

            // Unlike code 11, this inserts the payload at index 0 whatever the cache state of the
            // other entries.
            myAdapter.appendData(0, (MemoFeedBean) event.getEventObj());
            mRecyclerView.scrollToPosition(0);

        } else if (event.getEventCode() == 25) {

            MemoFeedBean data = (MemoFeedBean) event.getEventObj();
            // Removes the first list entry equal to the payload; nothing changes if none matches.
            myAdapter.deleteData(data);

        } else if (event.getEventCode() == 22) {

            // Clears Glide's in-memory image cache before the count update is applied.
            Glide.get(getContext()).clearMemory();
            BaseEvent.ActionUpdate actionUpdate = (BaseEvent.ActionUpdate) event.getEventObj();
            // Looks the story up by both MID and UID; if it is not in the list, the event is
            // ignored.
            MemoFeedBean memo = findMemoWithMIDAndUID(actionUpdate.MID, actionUpdate.UID);
            if (memo != null) {
                // Type 1 sets the comment count and type 2 the thumbs-up count, both to
                // actionUpdate.Number; any other type changes nothing.
                if (1 == actionUpdate.Type) {
                    memo.setCommentNum(actionUpdate.Number);
                    myAdapter.notifyDataSetChanged();
                } else if (2 == actionUpdate.Type) {
                    memo.setThumbupNum(actionUpdate.Number);
                    myAdapter.notifyDataSetChanged();
                }
            }

        } else if (event.getEventCode() == 28) {
            BaseEvent.MemoIdentity memoIdentity = (BaseEvent.MemoIdentity) event.getEventObj();
            List<MemoFeedBean> stories = myAdapter.getDatas();
            // Only the first story matching both MID and UID is switched to cache model 2; the
            // loop stops there, and no match means no redraw.
            for (int i = 0; i < stories.size(); i++) {
                MemoFeedBean story = stories.get(i);
                if (story.getMID().equals(memoIdentity.MID) && story.getUID().equals(memoIdentity.UID)) {
                    story.setCacheModel(2);
                    myAdapter.notifyDataSetChanged();
                    break;
                }
            }

        } else if (30 == event.getEventCode()) {

            MemoFeedBean eventObj = (MemoFeedBean) event.getEventObj();

        } else if (31 == event.getEventCode()) {

            MemoFeedBean memoFeedBean = (MemoFeedBean) event.getEventObj();
            // Same equals-based removal as code 25.
            myAdapter.deleteData(memoFeedBean);

        }
    }

    /**
     * Returns the first story whose MID and UID both match, or null when the adapter or its list
     * is null or empty or nothing matches. MID and UID must be non-null because equals is called
     * on them.
     */
    private MemoFeedBean findMemoWithMIDAndUID(String MID, String UID) {
        if (myAdapter != null && myAdapter.getDatas() != null && !myAdapter.getDatas().isEmpty()) {
            List<MemoFeedBean> memoFeedBeanList = myAdapter.getDatas();
            // 在列表里面找到该条故事
            for (MemoFeedBean bean : memoFeedBeanList) {
                if (MID.equals(bean.getMID()) && UID.equals(bean.getUID())) {
                    return bean;
                }
            }
        }
        return null;
    }

    @Override
    public void onRequest(int page) {
        // No request is made; this only stops the refresh indicator.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefreshResult(List<MemoFeedBean> data) {
        // Replaces the whole adapter list with the given result.
        myAdapter.refreshData(data);
    }

    @Override
    public void onLoadNextResult(List<MemoFeedBean> data) {

    }

    @Override
    public RecyclerView.Adapter onObtainListAdapter() {
        // Starts empty; rows arrive through onRefreshResult and the insert events.
        myAdapter = new MyAdapter(getContext(), R.layout.item_favorite_story, new ArrayList<MemoFeedBean>());
        myAdapter.setOnItemClickListener(this);
        return myAdapter;
    }

    private List<MemoFeedBean> getLocalData() {
        // Reads every local memo through the CacheService singleton.
        return CacheService.getInstance(getContext()).getAllLocalMemo();
    }

    private List<MemoFeedBean> getCacheData() {
        // Reads every cached memo through the CacheService singleton.
        return CacheService.getInstance(getContext()).getAllCacheMemo();
    }

    @Override
    public RecyclerView.LayoutManager onObtainLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public RecyclerView.ItemDecoration onObtainItemDecoration() {
        return new DividerItemDecoration(getContext(), getResources().getDrawable(R.drawable.shape_category_divider), 1);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, MemoFeedBean o, int position) {
        // Opens the slice screen for the tapped story, passing its MID as a separate argument.
        FavoriteSliceActivity.openActivity(getActivity(), o, o.getMID());
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, MemoFeedBean o, int position) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Binds each story into item_favorite_story and overrides single-item update and delete so
     * that both find the entry by equals.
     */
    private class MyAdapter extends CommonAdapter<MemoFeedBean> {

        public MyAdapter(Context context, int layoutId, List<MemoFeedBean> datas) {
            super(context, layoutId, datas);

        }

        @Override
        protected void convert(ViewHolder holder, MemoFeedBean story, int position) {
            FilterImageView cover = holder.getView(R.id.image_story_cover);
            RelativeLayout itemContainer = holder.getView(R.id.rl_story_memo_item_container);
            // The tag marks a container that has already been resized, so its height is set only
            // once per view. The height is 40% of screen width, e.g. 432 px on a 1080 px wide
            // screen.
            if (itemContainer.getTag() == null) {
                ViewGroup.LayoutParams layoutParams = itemContainer.getLayoutParams();
                layoutParams.height = (int) (DimenUtility.getScreenWidth(SearchStoryFragment.this.getContext()) * 0.4);
                itemContainer.setLayoutParams(layoutParams);
                itemContainer.setTag(true);
            }

            holder.setText(R.id.text_story_title, story.getNodeName());
            holder.setText(R.id.text_story_desc, story.getWords());
            holder.setText(R.id.text_story_comment, story.getCommentNum());
            holder.setText(R.id.text_story_like, story.getThumbupNum());
            holder.setText(R.id.text_story_time, story.getTime());
            holder.setText(R.id.text_story_name, StoryTypeModel.getInstance().getStoryTypeText(story.getStoryTypeInteger()));
            holder.setText(R.id.text_story_public_range, StoryTypeModel.getInstance().getStoryPublicRangeText(story.getOpenStatusInteger()));

            // The partial check comes first, so a story for which both checks hold shows the
            // partial label; a story with neither hides the label.
            if (story.isPartCache()) {
                holder.setVisible(R.id.text_story_upload_status, true);
                holder.setText(R.id.text_story_upload_status, "部分未上传");
            } else if (story.isCache()) {
                holder.setVisible(R.id.text_story_upload_status, true);
                holder.setText(R.id.text_story_upload_status, "未上传");
            } else {
                holder.setVisible(R.id.text_story_upload_status, false);
            }

            if (story.isShare()) {
                ImageView isShareView = holder.getView(R.id.image_story_is_share);
                isShareView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = isShareView.getLayoutParams();
                // The icon is a square 10% of screen width (108 px on 1080 px), recomputed on
                // every bind while shared.
                layoutParams.height = layoutParams.width = (int) (DimenUtility.getScreenWidth(isShareView.getContext()) * 0.10f);
                isShareView.setLayoutParams(layoutParams);
            } else {
                holder.setVisible(R.id.image_story_is_share, false);
            }

            // If the background file is still downloading, onFileLoadEvent redraws the row once it
            // completes.
            UserService.loadStoryBackground(cover, story);
        }

        // 更新单个 data
        @Override
        public void updateData(MemoFeedBean data) {
            List<MemoFeedBean> stories = getDatas();
            if (stories != null && stories.size() > 0) {
                // indexOf uses equals, so the incoming object replaces an equal one at its index;
                // a missing item or an empty list leaves the adapter untouched.
                int i = stories.indexOf(data);
                if (-1 != i) {
                    stories.remove(i);
                    stories.add(i, data);
                    notifyDataSetChanged();
                }
            }
        }


        // 删除单个 data
        @Override
        public void deleteData(MemoFeedBean data) {
            List<MemoFeedBean> stories = getDatas();
            if (stories != null && stories.size() > 0) {
                // remove drops only the first equal element, and the adapter redraws only if
                // something was removed.
                if (stories.remove(data)) {
                    notifyDataSetChanged();
                }
            }
        }
    }


}
