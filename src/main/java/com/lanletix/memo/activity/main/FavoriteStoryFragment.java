/*
 * Shows the target user's stories in a RecyclerView and lets a top menu filter them by story type.
 * Page 1 is built from the local cache database when it has ever held data; otherwise, and for
 * later pages, a MY_MEMO request is sent with a POS cursor taken from the last loaded story, and
 * results come back through deliveryRequestResult to onRefreshResult or onLoadNextResult. Two
 * lists are kept: the adapter's shown list and feedBeanList, the unfiltered set that filtering and
 * the cursor read. While a type filter is active each handler edits both lists, since the shown
 * list is then only a subset. EventBus registration in onCreate is paired with unregistering, and
 * cancelling this fragment's tagged requests, in onDestroy.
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

import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.DividerItemDecoration;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseListFragment;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.event.FileUploadEvent;
import com.lanletix.memo.event.UpdateTimeEvent;
import com.lanletix.memo.modle.StoryTypeModel;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.Logger;
import com.lanletix.memo.view.FilterImageView;
import com.lanletix.memo.view.TopMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteStoryFragment extends BaseListFragment<MemoFeedBean> implements
        MultiItemTypeAdapter.OnItemClickListener<MemoFeedBean>, IResponseExtension {

    public static final String TAG = FavoriteStoryFragment.class.getSimpleName();

    private Logger logger = Logger.getLogger(FavoriteSliceFragment.class);

    /**
     * Target user ID read from the "userId" argument and sent as TarUID in every page request.
     */
    private String PUID;

    /**
     * Unfiltered story list; selectType filters from it and findPOS reads its last entry for the
     * paging cursor.
     */
    private List<MemoFeedBean> feedBeanList = new ArrayList<>();

    /**
     * Set whenever a page goes to the network, so onRefreshResult replaces both cache tables with
     * the fresh first page.
     */
    private boolean needRefreshLocalData;

    /**
     * The ID is stored under "userId", the same key onCreate checks before reading PUID back.
     */
    public static FavoriteStoryFragment newInstance(String PUID) {
        Bundle args = new Bundle();
        args.putString("userId", PUID);
        final FavoriteStoryFragment fragment = new FavoriteStoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments() != null && getArguments().containsKey("userId")) {
            PUID = getArguments().getString("userId");
        }
    }

    /**
     * Returns the adapter's list, which while a filter is active holds only the matching stories.
     */
    public List<MemoFeedBean> getAllData() {
        return myAdapter.getDatas();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean refreshEnable() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Requests built with setTag(this) in sendFetchMemoRequest are cancelled here, after the
        // event subscriptions are removed.
        NetworkClient.getInstance().cancel(this);
    }


    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_favorite_category;
    }

    /**
     * With page 1 and cached data present, the cache memos followed by the local memos are wrapped
     * in a ListDataBean with status "0" and delivered as if the server had answered, so no request
     * is sent. Every other case marks the local tables for replacement and fetches from the
     * network.
     */
    @Override
    public void onRequest(int page) {
        if (page == 1 && CacheService.getInstance(getContext()).isHaveEverCacheData()) {
            List<MemoFeedBean> dataList = new ArrayList<>();
            final List<MemoFeedBean> allCacheMemo = CacheService.getInstance(getContext()).getAllCacheMemo();
            final List<MemoFeedBean> allLocalMemo = CacheService.getInstance(getContext()).getAllLocalMemo();
            dataList.addAll(allCacheMemo);
            dataList.addAll(allLocalMemo);
            // Logs each local memo's identity only; the delivered list is already complete.
            for(final MemoFeedBean memoFeedBean:allLocalMemo){
                Log.d("TAG","UID="+memoFeedBean.getUID()+" MID="+memoFeedBean.getMID()+" name="+memoFeedBean.getNodeName());
            }
            ListDataBean<MemoFeedBean> listDataBean = new ListDataBean<>();
            listDataBean.setStatus("0");
            listDataBean.setData(dataList);
            deliveryRequestResult(listDataBean);
        } else {
            needRefreshLocalData = true;
            sendFetchMemoRequest(page);
        }
    }

    /**
     * Builds the MY_MEMO request; the response arrives in onSuccess, onFailure or onTimeout
     * because this fragment is set as the response handler.
     */
    private void sendFetchMemoRequest(int page) {
        //网络是否断开
        if (!NetworkClient.getInstance().isConnection()) {
            // Offline: loading is released without a request, so the list just stops its spinner.
            notifyReleaseLoading();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("TarUID", PUID);
        String UID = UserService.getInstance(getContext()).getUID();
        map.put("UID", UID);
        // needReLoadData forces POS "0" so the next response restarts from the first page;
        // onSuccess clears that flag.
        if (needReLoadData) {
            map.put("POS", "0");
        } else {
            map.put("POS", findPOS(page));
            // A later page whose cursor comes out as "0" has nothing to continue from (empty list,
            // cache-only tail, or last index 1), so loading ends instead of fetching page 1 again.
            if (page > 1 && Integer.valueOf(findPOS(page)) == 0) {
                notifyReleaseLoading();
                return;
            }
        }
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.MY_MEMO)
                .setParamter(map)
                .setTag(this)
                .setResponse(this)
                .build());
    }

    /**
     * Derives the cursor from the last story in feedBeanList: its index minus one. Example: a last
     * story with index 21 gives "20"; index 1 gives "0", which sendFetchMemoRequest treats as the
     * end for pages above 1. Page 1, an empty list or a cached tail all give "0".
     */
    private String findPOS(int page) {
        String pos;
        if (page <= 1) {
            pos = "0";
        } else {
            final List<MemoFeedBean> stories = feedBeanList;
            if (stories == null || stories.size() == 0) {
                pos = "0";
            } else {
                final MemoFeedBean memoFeedBean = stories.get(stories.size() - 1);
                if (memoFeedBean.isCache()) {//如果是缓存数据只是为了占位置,不要POS
                    pos = "0";
                } else {
                    pos = String.valueOf(memoFeedBean.getIndex() - 1);
                }
            }
        }
        return pos;
    }

    /**
     * The first page from the network, or from the cache on first run, replaces both cache tables
     * with this data, so the next cold start's page 1 reads it back from the local table.
     */
    @Override
    public void onRefreshResult(List<MemoFeedBean> data) {
        if (needRefreshLocalData || !CacheService.getInstance(getContext()).isHaveEverCacheData()) {
            CacheService.getInstance(getContext()).clearCacheMemoTable();
            CacheService.getInstance(getContext()).clearLocalMemoTable();
            CacheService.getInstance(getContext()).insertLocalMemo(data);
        }
        myAdapter.refreshData(data);
        // feedBeanList is re-read from the adapter so cursor and filtering work on what was just
        // shown.
        feedBeanList = myAdapter.getDatas();
    }

    /**
     * Each page is also written to the local table, keeping the cache in step with everything
     * loaded.
     */
    @Override
    public void onLoadNextResult(List<MemoFeedBean> data) {
        CacheService.getInstance(getContext()).insertLocalMemo(data);
        if (isAllType()) {
            myAdapter.appendData(data);
            feedBeanList = myAdapter.getDatas();
        } else {
            if (data != null) {
                feedBeanList.addAll(data);
            }
            selectType(mCurrentStoryType);
        }
    }

    /**
     * Initial content is cache memos followed by local memos, the same order onRequest delivers
     * for page 1, so the first paint matches the cached result.
     */
    @Override
    public RecyclerView.Adapter onObtainListAdapter() {
        List<MemoFeedBean> cacheData = getCacheData();
        final List<MemoFeedBean> localData = getLocalData();
        cacheData.addAll(localData);
        myAdapter = new MyAdapter(getContext(), R.layout.item_favorite_story, cacheData);
        myAdapter.setOnItemClickListener(this);
        return myAdapter;
    }

    /**
     * 从缓存数据库里获得本地的数据
     */
    private List<MemoFeedBean> getLocalData() {
        return CacheService.getInstance(getContext()).getAllLocalMemo();
    }

    /**
     * Reads the cache table; its entries are placed ahead of the local ones everywhere they are
     * combined.
     */
    private List<MemoFeedBean> getCacheData() {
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
        // Opens the story's slice screen, passing the story and its MID.
        FavoriteSliceActivity.openActivity(getActivity(), o, o.getMID());
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, MemoFeedBean o, int position) {
        return false;
    }

    @Override
    public void onTimeout() {
        // A timeout is handled the same way as a failed request.
        notifyRequestError();
    }

    /**
     * When an inserted story forced a reload, the local table is emptied and only cache memos are
     * shown before the new first page is delivered, so stale network rows do not stay in front of
     * the fresh page.
     */
    @Override
    public void onSuccess(Object object) {
        System.out.println(object.toString());
        if (needReLoadData) {
            needReLoadData = false;
            CacheService.getInstance(getContext()).clearLocalMemoTable();
            List<MemoFeedBean> cacheData = getCacheData();
            myAdapter.refreshData(cacheData);
        }
        deliveryRequestResult(JsonParse.getMemoFeed(object.toString()));
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        notifyRequestError();
    }

    /**
     * Menu id 0 restores the full list; any other id becomes the current type and filters by it.
     */
    @Override
    protected void initView(final View parentView) {
        super.initView(parentView);
        TopMenuView topMenuView = (TopMenuView) parentView.findViewById(R.id.topMenuView);
        topMenuView.setOnTopMenuClickListener(new TopMenuView.OnTopMenuClickListener() {
            @Override
            public void onTopMenu(int id) {
                if (id == 0) {
                    // mCurrentStoryType must be set here because paging and the event handlers
                    // read it later to decide whether both lists need edits.
                    mCurrentStoryType = "0";
                    myAdapter.refreshData(feedBeanList);
                } else {
                    mCurrentStoryType = String.valueOf(id);
                    selectType(String.valueOf(id));
                }
            }
        });
    }

    /**
     * Keeps, in order, the feedBeanList stories whose type string equals id. Example: types
     * "1","2","1" with id "1" give the first and third story. feedBeanList itself is not changed,
     * which is why handlers update it separately while filtered.
     */
    private void selectType(String id) {
        ArrayList<MemoFeedBean> list = new ArrayList<MemoFeedBean>();
        for (MemoFeedBean story : feedBeanList) {
            if (id.equals(story.getStoryType())) {
                list.add(story);
            }
        }
        myAdapter.refreshData(list);
    }

    /**
     * Binds one row per story and updates or removes a story in place by equals, notifying the
     * RecyclerView only when the list actually changed.
     */
    private class MyAdapter extends CommonAdapter<MemoFeedBean> {

        public MyAdapter(final Context context, final int layoutId, final List<MemoFeedBean> datas) {
            super(context, layoutId, datas);
        }

        /**
         * 给每个故事条目填充数据
         *
         * @param holder 条目布局的ViewHolder集合
         * @param story  数据模型
         */
        @Override
        protected void convert(final ViewHolder holder, final MemoFeedBean story, int position) {
            FilterImageView cover = (FilterImageView) holder.getView(R.id.image_story_cover);
            RelativeLayout itemContainer = holder.getView(R.id.rl_story_memo_item_container);
            // Sized once per view: the row height becomes 40% of screen width (1080 px gives 432)
            // and the tag marks recycled views so the layout is not set again.
            if (itemContainer.getTag() == null) {
                final ViewGroup.LayoutParams layoutParams = itemContainer.getLayoutParams();
                layoutParams.height = (int) (DimenUtility.getScreenWidth(FavoriteStoryFragment.this.getContext()) * 0.4d);
                itemContainer.setLayoutParams(layoutParams);
                itemContainer.setTag(true);
            }

            holder.setText(R.id.text_story_title, story.getNodeName());
            holder.setText(R.id.text_story_desc, story.getWords());
            holder.setText(R.id.text_story_comment, story.getCommentNum());
            holder.setText(R.id.text_story_like, story.getThumbupNum());
            holder.setText(R.id.text_story_time, story.getTime());
            holder.setText(R.id.text_story_name, story.getStoryTypeText());
            holder.setText(R.id.text_story_public_range,
                    StoryTypeModel.getInstance().getStoryPublicRangeText(story.getOpenStatusInteger()));
            // isPartCache is tested before isCache, so a story meeting both shows the "partly not
            // uploaded" label rather than "not uploaded".
            if (story.isPartCache()) {
                holder.setVisible(R.id.text_story_upload_status, true);
                holder.setText(R.id.text_story_upload_status, "部分未上传");
            } else if (story.isCache()) {
                holder.setVisible(R.id.text_story_upload_status, true);
                holder.setText(R.id.text_story_upload_status, "未上传");
            } else {
                holder.setVisible(R.id.text_story_upload_status, false);
            }
            System.out.println("setupBG=" + story.isSetupBackground() + " ,\n name=" + story.getNodeName() + " ,\nUID" + story.getMID());
            UserService.loadStoryBackground(cover, story);
            // Recycled views can carry the badge from another row, so both branches set its
            // visibility. The badge is square at 10% of screen width, e.g. 108 px on a 1080 px
            // screen.
            if (story.isShare()) {
                ImageView isShareView = holder.getView(R.id.image_story_is_share);
                isShareView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = isShareView.getLayoutParams();
                layoutParams.height = layoutParams.width = (int) (DimenUtility.getScreenWidth(isShareView.getContext()) * 0.1f);
                isShareView.setLayoutParams(layoutParams);
            } else {
                holder.setVisible(R.id.image_story_is_share, false);
            }
        }

        /**
         * Replaces the element equal to data at its own position, so row order is kept; nothing
         * happens if the list is empty or no element matches under MemoFeedBean.equals.
         */
        @Override
        public void updateData(MemoFeedBean data) {
            final List<MemoFeedBean> stories = getDatas();
            if (stories == null || stories.size() <= 0) {
                return;
            }
            final int indexOf = stories.indexOf(data);
            Log.i("TAG", "index:" + indexOf);
            if (-1 != indexOf) {
                stories.remove(indexOf);
                stories.add(indexOf, data);
                notifyDataSetChanged();
            }
        }

        /**
         * Removes the first element equal to data and refreshes only when something was removed.
         */
        @Override
        public void deleteData(MemoFeedBean data) {
            final List<MemoFeedBean> stories = getDatas();
            if (stories == null || stories.size() <= 0) {
                return;
            }
            if (stories.remove(data)) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Created in onObtainListAdapter; every event handler reads its list, so events are expected
     * only after the adapter exists.
     */
    private MyAdapter myAdapter;
    /**
     * Set by event 110 when a story sorts past every loaded non-cache row; makes the next request
     * use POS "0" and makes onSuccess reset the shown list.
     */
    private boolean needReLoadData = false;

    /**
     * The new time is written to the local table before the shown row is searched, so the stored
     * copy changes even if the story is not displayed; only the first MID and UID match is
     * updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTimeEvent(final UpdateTimeEvent event) {
        final List<MemoFeedBean> stories = myAdapter.getDatas();
        CacheService.getInstance(getCurrentActivity()).updateLocalStoryTime(event.getMID(), event.getUID(), event.getTime());
        for (final MemoFeedBean story : stories) {
            if (story.getMID().equals(event.getMID()) && story.getUID().equals(event.getUID())) {
                story.setTime(event.getTime());
                myAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Only a partly cached story with matching MID and UID reacts, and only at progress 100. It
     * becomes fully uploaded (cache model 0) only when the database has no remaining cache entries
     * and no slices waiting to upload for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileUploadEvent(final FileUploadEvent event) {
        final String MID = event.MID;
        final String UID = event.UID;
        final String time = event.time;
        final int progress = event.progress;
        final List<MemoFeedBean> stories = myAdapter.getDatas();
        for (final MemoFeedBean story : stories) {
            if (story.getMID().equals(MID) && story.getUID().equals(UID) && story.isPartCache()) {
                if (progress == 100) {
                    long l = CacheService.getInstance(getCurrentActivity()).getCacheNumberByMIDAndUID(String.valueOf(MID), String.valueOf(UID));
                    List<SliceBean> sliceList = CacheService.getInstance(getCurrentActivity()).getUploadSliceByMIDAndUID(String.valueOf(MID), String.valueOf(UID));
                    story.setTime(time);
                    if (l == 0 && sliceList.size() == 0) {
                        story.setCacheModel(0);
                    }
                    // Secure entries leave the shown list and, while filtered, the full list. The
                    // method then returns before the full-list pass.
                    if (story.isSecurity()) {//设置了密码就删除该LIST的条目
                        myAdapter.deleteData(story);
                        if (!isAllType()) {
                            deleteDataFromAll(story);
                        }
                        return;
                    } else {
                        myAdapter.notifyDataSetChanged();
                    }
                }
                // Only the first matching story is handled.
                break;
            }
        }

        // Under a filter the same story is updated in the full list. At progress 100 it is set to
        // cache model 0 and a secure one is removed; the break right after the removal ends the
        // for-each before the iterator would see the changed list.
        if (!isAllType()) {
            final List<MemoFeedBean> stories2 = feedBeanList;
            for (final MemoFeedBean story : stories2) {
                if (story.getMID().equals(MID) && story.getUID().equals(UID) && story.isPartCache()) {
                    if (progress == 100) {
                        story.setCacheModel(0);
                        if (story.isSecurity()) {//设置了密码就删除该LIST的条目
                            stories2.remove(story);
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * Edits only the full list; nothing is shown from it directly, so no refresh is needed.
     */
    public void deleteDataFromAll(final MemoFeedBean data) {
        feedBeanList.remove(data);
    }

    /**
     * Same in-place replacement as MyAdapter.updateData, applied to the full list without
     * notifying the adapter.
     */
    public void updateDataFromAll(final MemoFeedBean data) {
        final List<MemoFeedBean> stories = feedBeanList;
        if (stories == null || stories.size() <= 0) {
            return;
        }
        final int indexOf = stories.indexOf(data);
        Log.i("TAG", "index:" + indexOf);
        if (-1 != indexOf) {
            stories.remove(indexOf);
            stories.add(indexOf, data);
        }
    }

    /**
     * Partial downloads are ignored; the list repaints only when the finished path is one of the
     * shown stories' background files.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoadEvent(final FileLoadEvent event) {
        if (event.progress != 100) {
            return;
        }
        final List<MemoFeedBean> stories = myAdapter.getDatas();
        if (UserService.isContainStoryBackgroundLoadPath(event.path, stories)) {
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Type "0" means no filter, the state in which the shown list and feedBeanList need no
     * separate edits.
     */
    private boolean isAllType() {
        return "0".equals(mCurrentStoryType);
    }

    public String mCurrentStoryType = "0";

    /**
     * 一些事件的处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(BaseEvent event) {
        if (event.getEventCode() == 9) {//更新已喜欢Memo
            final MemoFeedBean memo = (MemoFeedBean) event.getEventObj();
            myAdapter.updateData(memo);
            if (!isAllType()) {
                updateDataFromAll(memo);
            }
            Log.i("TAG", "FAVORITE_UPDATE_MEMO storyType=" + memo.getStoryType());
        } else if (event.getEventCode() == 10) {//删除已喜欢Memo
            myAdapter.deleteData((MemoFeedBean) event.getEventObj());
            if (!isAllType()) {
                deleteDataFromAll((MemoFeedBean) event.getEventObj());
            }
            Log.i("TAG", "FAVORITE_DELETE_MEMO");
        } else if (event.getEventCode() == 11) {
            final MemoFeedBean memo = (MemoFeedBean) event.getEventObj();
            // The new story goes after the leading run of cached entries. Example: cache, cache,
            // net, net gives index 2; cache, cache gives index 2, the size; a list starting with a
            // network entry or an empty list gives 0.
            if (isAllType() || mCurrentStoryType.equals(memo.getStoryType())) {
                final List<MemoFeedBean> stories = myAdapter.getDatas();
                int index = 0;
                boolean haveCache = false;
                for (int i = 0; i < stories.size(); i++) {
                    final MemoFeedBean st = stories.get(i);
                    if (!st.isCache()) {
                        index = i;
                        break;
                    } else {
                        haveCache = true;
                    }
                }
                // Index 0 with haveCache only happens when every entry is cached, so the story is
                // appended after them.
                if (index == 0 && haveCache) {
                    index = stories.size();
                }
                myAdapter.appendData(index, memo);
                mRecyclerView.scrollToPosition(0);
            }
            // Recomputed on the full list because its cached run can differ in length from the
            // filtered one.
            if (!isAllType()) {
                final List<MemoFeedBean> stories = feedBeanList;
                int index = 0;
                boolean haveCache = false;
                for (int i = 0; i < stories.size(); i++) {
                    final MemoFeedBean st = stories.get(i);
                    if (!st.isCache()) {
                        index = i;
                        break;
                    } else {
                        haveCache = true;
                    }
                }
                if (index == 0 && haveCache) {
                    index = stories.size();
                }
                feedBeanList.add(index, memo);
            }
        } else if (event.getEventCode() == 23) {
            final MemoFeedBean memo = (MemoFeedBean) event.getEventObj();
            if (isAllType() || mCurrentStoryType.equals(memo.getStoryType())) {
                // Placed at the very top, ahead of any cached entries, and the list scrolls up to
                // show it.
                myAdapter.appendData(0, memo);
                mRecyclerView.scrollToPosition(0);
            }
            if (!isAllType()) {
                feedBeanList.add(0, memo);
            }
        } else if (event.getEventCode() == 25) {
            MemoFeedBean data = (MemoFeedBean) event.getEventObj();
            // Removed from the shown list only when it can be there, i.e. no filter or the same
            // type.
            if (isAllType() || mCurrentStoryType.equals(data.getStoryType())) {
                myAdapter.deleteData(data);
            }
            if (!isAllType()) {
                deleteDataFromAll(data);
            }
        } else if (event.getEventCode() == 22) {//点赞、评论数、缩略图，节点名，描述更新，隐私状态
            // The ActionUpdate Type selects which field changes; MID and UID identify the story in
            // both lists.
            final BaseEvent.ActionUpdate actionUpdate = (BaseEvent.ActionUpdate) event.getEventObj();
            //每一种情况都先判空，如果没找到Memo可能有两个情况：1.还没添加到列表里；2.MemoFeed被分享私密了
            MemoFeedBean memo = findMemoWithMIDAndUID(actionUpdate.MID, actionUpdate.UID);
            // A story not in the shown list is only carried forward for Type 10 with an open state
            // other than "3", the state that removes a story from the list below; all other cases
            // end here.
            if (memo == null) {
                if (10 != actionUpdate.Type) return;
                String newOpenStat = actionUpdate.Words;
                if (newOpenStat.equals("3")) return;
            }
            if (1 == actionUpdate.Type) {//评论
                memo.setCommentNum(actionUpdate.Number);
                myAdapter.notifyDataSetChanged();
            } else if (2 == actionUpdate.Type) {
                memo.setThumbupNum(actionUpdate.Number);
                myAdapter.notifyDataSetChanged();
            } else if (6 == actionUpdate.Type) {
                if (memo.getMaster() != actionUpdate.MasterStatus) {
                    memo.setMaster(actionUpdate.MasterStatus);
                    myAdapter.notifyDataSetChanged();
                }
            } else if (7 == actionUpdate.Type) {
                memo.setNodeName(actionUpdate.Words);
                myAdapter.notifyDataSetChanged();
            } else if (8 == actionUpdate.Type) {
                memo.setWords(actionUpdate.Words);
                myAdapter.notifyDataSetChanged();
            } else if (9 == actionUpdate.Type) {
                memo.setStoryType(actionUpdate.Words);
                myAdapter.notifyDataSetChanged();
            } else if (10 == actionUpdate.Type) {
                String newOpenStat = actionUpdate.Words;
                //如果列表中找不到，说明还没添加到列表里，修改的是私密Memo
                if (memo != null || newOpenStat.equals("3")) {
                    // The new state is applied when the story was already "3" or the new state is
                    // not "3". Example: "1" to "2" or "3" to "1" are stored and repainted, while
                    // "1" to "3" posts event 10, whose branch above removes the story.
                    if (memo.getOpenStat().equals("3") || !newOpenStat.equals("3")) {
                        memo.setOpenStat(newOpenStat);
                        myAdapter.notifyDataSetChanged();
                    } else {
                        //设为私密后从列表中移除
                        EventBus.getDefault().post(new BaseEvent(10, memo));
                    }
                }
            } else if (11 == actionUpdate.Type) {
                //记录故事封面的更新
                if (memo.getBackground().equals("0")) {
                    // The cover is marked ready only when the stored background is "0"; the
                    // repaint happens either way.
                    memo.setBackgroundOk();
                }
                myAdapter.notifyDataSetChanged();
            } else if (12 == actionUpdate.Type) {//邀请多人记录，
                // ActionType 1 turns on multi-person recording and saves it locally. ActionType 2
                // turns it off only when Number parses to 1 or less and the update's UID is the
                // current user; Number must be an integer or parseInt throws. ActionType 3 posts
                // event 10 to delete the story.
                switch (actionUpdate.ActionType) {
                    case 1:
                        if (memo.getMulMemo() == 0) {
                            memo.setMulMemo(1);
                            CacheService.getInstance(getContext()).updateLocalMemo(memo);
                            myAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        if (memo.getMulMemo() == 1 && Integer.parseInt(actionUpdate.Number) <= 1 && UserService.getInstance(getContext()).getUID().equals(actionUpdate.UID)) {
                            memo.setMulMemo(0);
                            CacheService.getInstance(getContext()).updateLocalMemo(memo);
                            myAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 3://取消共享，执行删除的操作
                        EventBus.getDefault().post(new BaseEvent(10, memo));
                        break;
                }
            }
            /**
             * 所有的数据增删改查可能导致都需要改变allList数据
             */
            if (!isAllType()) {
                // Repeats the field change on the full list; a story absent there ends the
                // handler.
                memo = findMemoWithMIDAndUIDForAll(actionUpdate.MID, actionUpdate.UID);
                if (memo == null) {
                    return;
                }
                if (1 == actionUpdate.Type) {//评论
                    memo.setCommentNum(actionUpdate.Number);
                } else if (2 == actionUpdate.Type) {
                    memo.setThumbupNum(actionUpdate.Number);
                } else if (6 == actionUpdate.Type) {
                    if (memo.getMaster() != actionUpdate.MasterStatus) {
                        memo.setMaster(actionUpdate.MasterStatus);
                    }
                } else if (7 == actionUpdate.Type) {
                    memo.setNodeName(actionUpdate.Words);
                } else if (8 == actionUpdate.Type) {
                    memo.setWords(actionUpdate.Words);
                } else if (9 == actionUpdate.Type) {
                    memo.setStoryType(actionUpdate.Words);
                } else if (10 == actionUpdate.Type) {
                    String newOpenStat = actionUpdate.Words;
                    if (memo != null || newOpenStat.equals("3")) {
                        if (memo.getOpenStat().equals("3") || !newOpenStat.equals("3")) {
                            memo.setOpenStat(newOpenStat);
                        }
                    }
                } else if (11 == actionUpdate.Type) {
                    // On the full list the background takes the update's Words directly, where the
                    // shown branch above only marks a "0" background as ready.
                    memo.setBackground(actionUpdate.Words);
                } else if (12 == actionUpdate.Type) {//邀请多人记录
                    switch (actionUpdate.ActionType) {
                        case 1:
                            if (memo.getMulMemo() == 0) {
                                memo.setMulMemo(1);
                            }
                            break;
                        case 2:
                            if (memo.getMulMemo() == 1 && Integer.parseInt(actionUpdate.Number) <= 1 && UserService.getInstance(getContext()).getUID().equals(actionUpdate.UID)) {
                                memo.setMulMemo(0);
                            }
                            break;
                        // Nothing to do here: the event 10 posted by the shown branch deletes the
                        // story from the full list as well.
                        case 3:
                            break;
                    }
                }
            }
        } else if (event.getEventCode() == 28) {
            // Sets cache model 2 on the first story matching MID and UID, in the shown list and
            // then, under a filter, in the full list.
            final BaseEvent.MemoIdentity memoIdentity = (BaseEvent.MemoIdentity) event.getEventObj();
            final List<MemoFeedBean> stories = myAdapter.getDatas();
            for (int i = 0; i < stories.size(); i++) {
                final MemoFeedBean st = stories.get(i);
                if (st.getMID().equals(memoIdentity.MID) && st.getUID().equals(memoIdentity.UID)) {
                    st.setCacheModel(2);
                    myAdapter.notifyDataSetChanged();
                    break;
                }
            }
            if (!isAllType()) {
                final List<MemoFeedBean> storiesAll = feedBeanList;
                for (int i = 0; i < storiesAll.size(); i++) {
                    final MemoFeedBean st = storiesAll.get(i);
                    if (st.getMID().equals(memoIdentity.MID) && st.getUID().equals(memoIdentity.UID)) {
                        st.setCacheModel(2);
                        break;
                    }
                }
            }
        } else if (30 == event.getEventCode()) {
            final MemoFeedBean memo = (MemoFeedBean) event.getEventObj();
        } else if (110 == event.getEventCode()) {
            // Inserts ahead of the first non-cache story with a smaller index. Example: cache, 30,
            // 25, 20 with new index 22 gives position 3. With new index 40 no row is smaller: the
            // loop ends with i at 4, so index becomes the size, and since the cached entry is not
            // last needReLoadData is set.
            final MemoFeedBean memo = (MemoFeedBean) event.getEventObj();
            if (isAllType() || mCurrentStoryType.equals(memo.getStoryType())) {
                final List<MemoFeedBean> stories = myAdapter.getDatas();
                int index = 0;
                boolean hasCache = false;
                int cacheLastIndex = 0;
                int i = 0;
                for (; i < stories.size(); i++) {
                    final MemoFeedBean memoFeedBean = stories.get(i);
                    if (!memoFeedBean.isCache()) {
                        if (memoFeedBean.getIndex() < memo.getIndex()) {//找到第一条index比新Memo小的非缓存条目
                            index = i;
                            break;
                        }
                    } else {
                        cacheLastIndex = i;
                        hasCache = true;
                    }
                }
                // Index 0 either came from a break at position 0 or from no match at all. With
                // cache, cache, the last cached entry is last, so the story is appended at 2 with
                // no reload; an empty list keeps 0.
                if (index == 0) {
                    if (hasCache) {
                        if (cacheLastIndex == stories.size() - 1) {//最后一条是缓存数据，追加到其后面
                            index = cacheLastIndex + 1;
                        } else if (cacheLastIndex < stories.size() - 1) {
                            index = i;
                        }
                    } else if (stories.size() > 0) {
                        index = i;
                    }
                }
                // Landing at the end behind network rows means the story may belong past the
                // loaded pages, so the next request restarts from POS "0".
                if (index == stories.size()) {//插入到了最后，需要重新加载一次
                    if (stories.size() > 0 && (!hasCache || cacheLastIndex < stories.size() - 1)) {
                        needReLoadData = true;
                    }
                }
                myAdapter.appendData(index, memo);
            }
            // Same placement on the full list, without setting the reload flag.
            if (!isAllType()) {
                final List<MemoFeedBean> stories2 = feedBeanList;
                int index = 0;
                boolean hasCache = false;
                int cacheLastIndex = 0;
                int i = 0;
                for (; i < stories2.size(); i++) {
                    final MemoFeedBean memoFeedBean = stories2.get(i);
                    if (!memoFeedBean.isCache()) {
                        if (memoFeedBean.getIndex() < memo.getIndex()) {//找到第一条index比新Memo小的非缓存条目
                            index = i;
                            break;
                        }
                    } else {
                        cacheLastIndex = i;
                        hasCache = true;
                    }
                }
                if (index == 0) {
                    if (hasCache) {
                        if (cacheLastIndex == stories2.size() - 1) {//最后一条是缓存数据，追加到其后面
                            index = cacheLastIndex + 1;
                        } else if (cacheLastIndex < stories2.size() - 1) {
                            index = i;
                        }
                    } else if (stories2.size() > 0) {
                        index = i;
                    }
                }
                feedBeanList.add(index, memo);
            }
        } else if (31 == event.getEventCode()) {
            // Removed from both lists whatever its type, unlike event 25.
            myAdapter.deleteData((MemoFeedBean) event.getEventObj());
            if (!isAllType()) {
                deleteDataFromAll((MemoFeedBean) event.getEventObj());
            }
        }
    }

    /**
     * Queries one story with the current user as UID, the owner as PUID and Authorized set. On
     * success the story is saved locally and posted as event 110, whose handler inserts it by
     * index; failures produce no change.
     */
    private void openAndInsertMemo(String UID, String MID) {
        final JSONObject objectBody = new JSONObject();
        try {
            objectBody.put("UID", UserService.getInstance(getContext()).getUID());
            objectBody.put("PUID", UID);
            objectBody.put("MID", MID);
            objectBody.put("Authorized", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.QUERY_MEMO)
                .setMessageBody(objectBody.toString())
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        final MemoFeedBean singleOBj = JsonParse.getSingleOBj(object.toString(), MemoFeedBean.class);
                        if (singleOBj.isSuccess()) {
                            CacheService.getInstance(FavoriteStoryFragment.this.getContext()).insertLocalMemo(singleOBj);
                            EventBus.getDefault().post(new BaseEvent(110, singleOBj));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {

                    }
                }).build());
    }

    /**
     * Returns the first shown story matching both MID and UID, or null when the adapter is
     * missing, empty or has no match; MID must not be null since equals is called on it.
     */
    private MemoFeedBean findMemoWithMIDAndUID(final String MID, String UID) {
        MemoFeedBean memo = null;
        if (myAdapter == null || myAdapter.getDatas() == null || myAdapter.getDatas().isEmpty()) {
            return memo;
        }
        final List<MemoFeedBean> memoFeedBeanList = myAdapter.getDatas();
        for (final MemoFeedBean memoFeedBean : memoFeedBeanList) {
            if (MID.equals(memoFeedBean.getMID()) && UID.equals(memoFeedBean.getUID())) {
                memo = memoFeedBean;
                break;
            }
        }
        return memo;
    }

    /**
     * Same lookup on the full list, which starts as an empty list, so it returns null until
     * stories are loaded.
     */
    private MemoFeedBean findMemoWithMIDAndUIDForAll(final String MID, String UID) {
        MemoFeedBean memo = null;
        final List<MemoFeedBean> memoFeedBeanList = feedBeanList;
        for (final MemoFeedBean memoFeedBean : memoFeedBeanList) {
            if (MID.equals(memoFeedBean.getMID()) && UID.equals(memoFeedBean.getUID())) {
                memo = memoFeedBean;
                break;
            }
        }
        return memo;
    }

}
