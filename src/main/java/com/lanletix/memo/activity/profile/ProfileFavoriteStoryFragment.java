/*
 * Shows another user's stories as a paged list fetched from the network, with a top menu that
 * filters the list by story type. feedBeanList holds every story loaded so far, and the adapter
 * holds the rows on screen. In the all-types mode both are the same list, because feedBeanList is
 * taken from the adapter after each result. Request results come back through onSuccess, onTimeout
 * or onFailure. EventBus events registered in onCreate update, insert or delete rows in place
 * until onDestroy unregisters the fragment.
 */
package com.lanletix.memo.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.DividerItemDecoration;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseListFragment;
import com.lanletix.memo.activity.main.FavoriteSliceFragment;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.modle.StoryTypeModel;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponseExtension;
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

public class ProfileFavoriteStoryFragment extends BaseListFragment<MemoFeedBean> implements MultiItemTypeAdapter.OnItemClickListener<MemoFeedBean>, IResponseExtension {

    private Logger logger = Logger.getLogger(FavoriteSliceFragment.class);
    private MyAdapter myAdapter;
    private boolean needRefreshLocalData;
    /**
     * Every loaded story for the current user, unfiltered. After a result in the all-types mode it
     * is the adapter's own list, so changes to either one show in both.
     */
    private List<MemoFeedBean> feedBeanList = new ArrayList<>();
    /**
     * Read from the "userId" argument in onCreate and sent as TarUID with each fetch.
     */
    private String PUID;
    /**
     * "0" means all types. Any other value is a top-menu id as text, which is compared with each
     * story's getStoryType().
     */
    private String mCurrType = "0";
    public static final String TAG = ProfileFavoriteStoryFragment.class.getSimpleName();

    @Override
    public boolean refreshEnable() {
        return false;
    }

    /**
     * The id is stored under "userId", the same key onCreate reads back.
     */
    public static ProfileFavoriteStoryFragment newInstance(String PUID) {
        Bundle args = new Bundle();
        args.putString("userId", PUID);
        ProfileFavoriteStoryFragment fragment = new ProfileFavoriteStoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus stops delivering to this fragment
        // once it is destroyed.
        EventBus.getDefault().register(this);
        if (getArguments() != null && getArguments().containsKey("userId")) {
            PUID = getArguments().getString("userId");
        }
    }

    private boolean isAllType() {
        return "0".equals(mCurrType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoadEvent(FileLoadEvent event) {
        // A progress of 100 marks a finished download. The list is redrawn only when the finished
        // path is the background of a story now on screen.
        if (event.progress == 100 && UserService.isContainStoryBackgroundLoadPath(event.path, myAdapter.getDatas())) {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(BaseEvent event) {
        // The event codes each map to one list change: 9 replaces a row, 10, 25 and 31 delete one,
        // 11 and 23 insert one, 22 updates comment or like counts, and 28 changes a row's cache
        // model.
        if (event.getEventCode() == 9) {
            MemoFeedBean memoFeedBean = (MemoFeedBean) event.getEventObj();

            myAdapter.updateData(memoFeedBean);

            Log.i("TAG", "FAVORITE_UPDATE_MEMO storyType=" + memoFeedBean.getStoryType());
        } else if (event.getEventCode() == 10) {
            myAdapter.deleteData((MemoFeedBean) event.getEventObj());
            // In the all-types mode the adapter's list is feedBeanList, so deleteData already
            // removed the story. In a filtered mode the full list is a separate object and must be
            // changed as well.
            if (!isAllType()) {
                feedBeanList.remove(event.getEventObj());
            }

            Log.i("TAG", "FAVORITE_DELETE_MEMO");
        } else if (event.getEventCode() == 11) {
            Object obj = event.getEventObj();

            Log.i("TAG", "FAVORITE_INSERT_MEMO");

            //插入到第一条非本地缓存的记录之前
            List<MemoFeedBean> memoFeedBeans = myAdapter.getDatas();
            // New items go before the first row that is not a local cache, so unsent cached rows
            // stay on top. For rows [cache, cache, server] the position is 2. If every row is a
            // cache, or the list is empty, the item goes after the last row.
            int insertPosition = memoFeedBeans.size();
            for (int i = 0; i < memoFeedBeans.size(); i++) {
                MemoFeedBean memoFeedBean = memoFeedBeans.get(i);
                if (!memoFeedBean.isCache()) {
                    insertPosition = i;
                    break;
                }
            }

            MemoFeedBean memoFeedBean = (MemoFeedBean) obj;
            myAdapter.appendData(insertPosition, memoFeedBean);

            // The view jumps back to the top so the newly inserted story comes into view.
            mRecyclerView.scrollToPosition(0);
        } else if (event.getEventCode() == 23) {
            // Unlike code 11, this puts the story at index 0, even above any local cache rows.
            myAdapter.appendData(0, (MemoFeedBean) event.getEventObj());
            mRecyclerView.scrollToPosition(0);
        } else if (event.getEventCode() == 25) {
            MemoFeedBean memoFeedBean = (MemoFeedBean) event.getEventObj();
            myAdapter.deleteData(memoFeedBean);
            if (!isAllType()) {
                feedBeanList.remove(memoFeedBean);
            }
        } else if (event.getEventCode() == 22) {
            BaseEvent.ActionUpdate actionUpdate = (BaseEvent.ActionUpdate) event.getEventObj();
            MemoFeedBean memoFeedBean = findMemoWithMIDAndUID(actionUpdate.MID, actionUpdate.UID);
            if (memoFeedBean != null) {
                // Type 1 sets the comment count. Type 2 marks the story as liked and sets the like
                // count. Other types, or a story that is not on screen, leave the list unchanged.
                if (1 == actionUpdate.Type) {//评论
                    memoFeedBean.setCommentNum(actionUpdate.Number);
                    myAdapter.notifyDataSetChanged();
                } else if (2 == actionUpdate.Type) {
                    memoFeedBean.setThumbupOK();
                    memoFeedBean.setThumbupNum(actionUpdate.Number);
                    myAdapter.notifyDataSetChanged();
                }
            }
        } else if (event.getEventCode() == 28) {
            BaseEvent.MemoIdentity memoIdentity = (BaseEvent.MemoIdentity) event.getEventObj();
            List<MemoFeedBean> memoFeedBeans = myAdapter.getDatas();

            // Only the first row that matches both MID and UID is changed to cache model 2 and
            // redrawn.
            for (int i = 0; i < memoFeedBeans.size(); i++) {
                MemoFeedBean memoFeedBean = memoFeedBeans.get(i);
                if (memoFeedBean.getMID().equals(memoIdentity.MID) && memoFeedBean.getUID().equals(memoIdentity.UID)) {
                    memoFeedBean.setCacheModel(2);

                    myAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (30 == event.getEventCode()) {
            final MemoFeedBean memoFeedBean = (MemoFeedBean) event.getEventObj();

        } else if (31 == event.getEventCode()) {
            myAdapter.deleteData((MemoFeedBean) event.getEventObj());
            if (!isAllType()) {
                feedBeanList.remove(event.getEventObj());
            }
        }
    }

    /**
     * Returns null when the adapter has not been created yet or has no rows. Otherwise it returns
     * the first row whose MID and UID both match, found by a linear search.
     */
    private MemoFeedBean findMemoWithMIDAndUID(String MID, String UID) {
        if (myAdapter == null || myAdapter.getDatas() == null || myAdapter.getDatas().isEmpty()) {
            return null;
        }

        List<MemoFeedBean> memoFeedBeanList = myAdapter.getDatas();

        for (MemoFeedBean iter : memoFeedBeanList) {
            if (MID.equals(iter.getMID()) && UID.equals(iter.getUID())) {
                return iter;
            }
        }

        return null;
    }
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        TopMenuView topMenuView = (TopMenuView) rootView.findViewById(R.id.topMenuView);
        topMenuView.setOnTopMenuClickListener(new TopMenuView.OnTopMenuClickListener() {
            @Override
            public void onTopMenu(int menuId) {
                // Menu 0 restores the full list only when some stories are loaded. If none are, it
                // falls to the else branch, which sets mCurrType to "0" and filters the empty
                // list, leaving the rows empty.
                if (menuId == 0 && feedBeanList != null && feedBeanList.size() > 0) {
                    mCurrType = "0";
                    myAdapter.refreshData(feedBeanList);
                } else {
                    mCurrType = String.valueOf(menuId);
                    selectType(String.valueOf(menuId));
                }
            }
        });

    }

    /**
     * Builds a new list, so filtering never changes feedBeanList. For example, with types 1, 2, 2
     * and storyType "2", two rows are shown.
     */
    private void selectType(String storyType) {
        ArrayList<MemoFeedBean> feeds = new ArrayList<>();
        for (MemoFeedBean feed : feedBeanList) {
            if (storyType.equals(feed.getStoryType())) {
                feeds.add(feed);
            }
        }
        myAdapter.refreshData(feeds);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_favorite_category;
    }

    @Override
    public void onRequest(int pageNum) {
        // 送出获取备忘录请求
        sendFetchMemoRequest(pageNum);
    }

    @Override
    protected void initData() {

    }

    /**
     * 获取备忘录
     */
    private void sendFetchMemoRequest(int pageNum) {
        // With no connection, the loading indicator is released and nothing is sent.
        if (!NetworkClient.getInstance().isConnection()) {
            notifyReleaseLoading();
            return;
        }

        HashMap<String, String> mapParameter = new HashMap<String, String>();
        mapParameter.put("TarUID", PUID);
        mapParameter.put("UID", UserService.getInstance(getContext()).getUID()); // 用户ID
        mapParameter.put("POS", findPOS(pageNum)); // 请求记录的起始位置（POS是游标，时间轴的标识记录（如id），从上一次请求的最后一个id开始）

        // POS为"0"
        if (pageNum > 1 && Integer.valueOf(findPOS(pageNum)) == 0) {
            // A later page with POS "0" has no cursor to continue from, because nothing is loaded
            // yet or the last story is a local cache. Loading stops there instead of fetching the
            // first page again.
            notifyReleaseLoading();
            return;
        }

        // The request names this fragment as its response handler, so the outcome arrives in
        // onSuccess, onTimeout or onFailure.
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.MY_MEMO)
                .setParamter(mapParameter)
                .setTag(this)
                .setResponse(this).build());
    }

    /**
     * 获取数据的POS
     */
    private String findPOS(int pageNum) {
        // The first page always starts from cursor "0".
        if (pageNum <= 1) {
            return "0";
        }

        List<MemoFeedBean> memoFeedBeanList = feedBeanList;
        if (memoFeedBeanList == null || memoFeedBeanList.size() == 0) {
            return "0";
        }

        MemoFeedBean memoFeedBean = memoFeedBeanList.get(memoFeedBeanList.size() - 1);
        // The cursor is one less than the last loaded story's index, so a last index of 41 gives
        // "40". A cache row at the end gives "0".
        return memoFeedBean.isCache() ? "0" : String.valueOf(memoFeedBean.getIndex() - 1);
    }

    @Override
    public void onRefreshResult(List<MemoFeedBean> result) {
        // The result is shown as it is, whatever type is selected. feedBeanList then points at the
        // adapter's list.
        myAdapter.refreshData(result);
        feedBeanList = myAdapter.getDatas();
    }

    @Override
    public void onLoadNextResult(List<MemoFeedBean> result) {
        // In a filtered mode only matching stories are appended, but all of them go into
        // feedBeanList. For example, with mCurrType "2" and result types 1, 2, 2, two rows are
        // shown and three stories are kept.
        List<MemoFeedBean> shown = result;
        if (!isAllType()) {
            shown = new ArrayList<>();
            for (MemoFeedBean feed : result) {
                if (mCurrType.equals(feed.getStoryType())) {
                    shown.add(feed);
                }
            }
        }
        myAdapter.appendData(shown);
        if (!isAllType()) {
            feedBeanList.addAll(result);
        } else {
            // Re-pointed at the adapter's list after the append, so the two lists stay one object
            // in the all-types mode.
            feedBeanList = myAdapter.getDatas();
        }
    }

    @Override
    public RecyclerView.Adapter onObtainListAdapter() {
        // Starts empty. myAdapter is assigned here, and the event handlers and result callbacks
        // use it from then on.
        myAdapter = new MyAdapter(getContext(), R.layout.item_favorite_story, new ArrayList<MemoFeedBean>());
        myAdapter.setOnItemClickListener(this);
        return myAdapter;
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
    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, MemoFeedBean memoFeedBean, int position) {
        // Tapping a row opens the story screen with the tapped story and its MID.
        ProfileFavoriteSliceActivity.openActivity(getActivity(), memoFeedBean, memoFeedBean.getMID());
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, MemoFeedBean memoFeedBean, int position) {
        return false;
    }

    private class MyAdapter extends CommonAdapter<MemoFeedBean> {

        public MyAdapter(Context context, int layoutId, List<MemoFeedBean> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, MemoFeedBean memoFeedBean, int position) {
            FilterImageView imgStoryCover = (FilterImageView) holder.getView(R.id.image_story_cover);
            RelativeLayout rlContainer = (RelativeLayout) holder.getView(R.id.rl_story_memo_item_container);
            // The tag marks a container that has already been sized, so its height is set once for
            // each reused view. The height is 40% of the screen width, so a 1080-pixel-wide screen
            // gives 432.
            if (rlContainer.getTag() == null) {
                ViewGroup.LayoutParams lp = rlContainer.getLayoutParams();
                lp.height = (int) (DimenUtility.getScreenWidth(ProfileFavoriteStoryFragment.this.getContext()) * 0.4);
                rlContainer.setLayoutParams(lp);
                rlContainer.setTag(true);
            }

            holder.setText(R.id.text_story_title, memoFeedBean.getNodeName());
            holder.setText(R.id.text_story_desc, memoFeedBean.getWords());
            holder.setText(R.id.text_story_comment, memoFeedBean.getCommentNum());
            holder.setText(R.id.text_story_like, memoFeedBean.getThumbupNum());
            holder.setText(R.id.text_story_time, memoFeedBean.getTime());
            holder.setImageResource(R.id.image_story_like, memoFeedBean.isThumbup() ? R.drawable.yellow_heart : R.drawable.feed_like);

            holder.setText(R.id.text_story_name, memoFeedBean.getStoryTypeText());
            holder.setText(R.id.text_story_public_range, StoryTypeModel.getInstance().getStoryPublicRangeText(memoFeedBean.getOpenStatusInteger()));

            // A partial cache is checked first, so "部分未上传" (partly not uploaded) is shown instead
            // of "未上传" (not uploaded) when both hold. Server rows hide the label.
            if (memoFeedBean.isPartCache()) {
                holder.setVisible(R.id.text_story_upload_status, true);
                holder.setText(R.id.text_story_upload_status, "部分未上传");
            } else if (memoFeedBean.isCache()) {
                holder.setVisible(R.id.text_story_upload_status, true);
                holder.setText(R.id.text_story_upload_status, "未上传");
            } else {
                holder.setVisible(R.id.text_story_upload_status, false);
            }

            UserService.loadStoryBackground(imgStoryCover, memoFeedBean);
        }

        @Override
        public void updateData(MemoFeedBean newMemoFeed) {
            List<MemoFeedBean> memoFeedBeanList = getDatas();
            if (memoFeedBeanList != null && memoFeedBeanList.size() > 0) {
                // indexOf uses MemoFeedBean's equality. A match is replaced at the same position,
                // so the row keeps its place. A story that is not listed is ignored.
                int index = memoFeedBeanList.indexOf(newMemoFeed);
                Log.i("TAG", "index:" + index);
                if (-1 == index) {
                    return;
                } else {
                    memoFeedBeanList.remove(index);
                    memoFeedBeanList.add(index, newMemoFeed);

                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public void deleteData(MemoFeedBean memoFeedBean) {
            List<MemoFeedBean> memoFeedBeanList = getDatas();
            if (memoFeedBeanList != null && memoFeedBeanList.size() > 0) {
                // The list is redrawn only when a row was actually removed.
                if (memoFeedBeanList.remove(memoFeedBean)) {
                    notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onTimeout() {
        // A timeout is reported to the base list in the same way as a failure.
        notifyRequestError();
    }

    @Override
    public void onSuccess(Object result) {
        // The response text is parsed into stories and handed to deliveryRequestResult.
        deliveryRequestResult(JsonParse.getMemoFeed(result.toString()));
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        notifyRequestError();
    }
}
