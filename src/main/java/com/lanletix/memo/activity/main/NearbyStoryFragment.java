/*
 * Shows a paged list of nearby stories for the current search rule and lets the user narrow it by
 * story type from a top menu. Requests go out as SEARCH_USER_STORY with the UID, the rule, the
 * type and an anchor story taken from the first or last adapter item. onSuccess records the
 * direction the server reports before passing the parsed list to deliveryRequestResult, and the
 * refresh and next-page callbacks then update both the adapter and feedBeanList, the set that the
 * top menu filters locally. EventBus handlers patch follow counts and comment and like numbers,
 * and redraw the list when files finish loading.
 */
package com.lanletix.memo.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.DividerItemDecoration;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseListFragment;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.event.FollowEvent;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.NearbyMemoFeedBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.view.FilterImageView;
import com.lanletix.memo.view.TopMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NearbyStoryFragment extends BaseListFragment<NearbyMemoFeedBean>
        implements MultiItemTypeAdapter.OnItemClickListener<NearbyMemoFeedBean>, IResponseExtension {

    /**
     * Page held back from a next-page load so that the following onRequest delivers it as an
     * already loaded result instead of sending a request; it is cleared once delivered.
     */
    private List<NearbyMemoFeedBean> cacheData;
    private MyAdapter myAdapter;
    /**
     * Stories that the top-menu type filter works from; in all-types mode it is set to the
     * adapter's data list, otherwise to its own list of results.
     */
    private List<NearbyMemoFeedBean> feedBeanList = new ArrayList<>();
    /**
     * Story type sent as StoryType; "0" means all types, and any other value is a menu id as text.
     */
    public String mSearchType = "0";
    /**
     * Set when the search rule changes so the next first-page request sends RMID "0" instead of
     * anchoring on an item from the old rule; cleared by onRefreshResult and by the append branch
     * of onLoadNextResult.
     */
    private boolean needRefresh;
    /**
     * Stores the rule in the arguments bundle, where onCreate reads it back into mCurrSearchRule.
     */
    public static NearbyStoryFragment newInstance(String searchRule) {
        Bundle args = new Bundle();
        args.putString("searchRule", searchRule);
        NearbyStoryFragment fragment = new NearbyStoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("searchRule")) {
                mCurrSearchRule = getArguments().getString("searchRule");
            }
        }
        // Paired with the unregister call in onDestroy; without this registration the three
        // @Subscribe handlers receive nothing.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels the requests that onRequest enqueued with this fragment as their tag.
        NetworkClient.getInstance().cancel(this);
    }
    private String mCurrSearchRule;
    /**
     * Switches the search rule and forces a reload; needRefresh keeps that reload from using the
     * current first item as its anchor.
     */
    public void doSearchWithRule(String searchRule) {
        mCurrSearchRule = searchRule;
        needRefresh = true;
        performForceRefresh();
    }

    @Override
    protected void initView(View writing) {
        super.initView(writing);
        TopMenuView topMenuView = (TopMenuView) writing.findViewById(R.id.topMenuView);
        topMenuView.setOnTopMenuClickListener(new TopMenuView.OnTopMenuClickListener() {
            @Override
            public void onTopMenu(int id) {
                // 0 = all story types
                if (id == 0) {
                    // Going back to all types restores the saved list without a request; if
                    // feedBeanList is empty, the adapter keeps what it already shows.
                    if (feedBeanList != null && feedBeanList.size() > 0) {
                        myAdapter.refreshData(feedBeanList);
                    }
                    mSearchType = 0 + "";
                } else {
                    // Other ids filter feedBeanList in memory, and the type is also recorded so
                    // later requests send it as StoryType.
                    mSearchType = id + "";
                    selectType(id + "");
                }
            }
        });
    }

    public boolean isAllType() {
        return "0".equals(mSearchType);
    }

    /**
     * Shows a new list of the stories whose node story type equals type and leaves feedBeanList
     * untouched; for example, type "2" over five stories, two of which have type "2", shows those
     * two.
     */
    private void selectType(String type) {
        ArrayList<NearbyMemoFeedBean> temp = new ArrayList<>();
        for (NearbyMemoFeedBean story : feedBeanList) {
            if (type.equals(story.getNodeInfo().getStoryType())) {
                temp.add(story);
            }
        }
        myAdapter.refreshData(temp);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_favorite_category;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onRequest(int page) {
        // A cached page takes priority: it is wrapped in a ListDataBean with status "0", delivered
        // as if the server had returned it, then cleared so only one request uses it.
        if (cacheData != null) {
            ListDataBean<NearbyMemoFeedBean> responseBean = new ListDataBean();
            responseBean.setStatus("0");
            responseBean.setData(cacheData);
            deliveryRequestResult(responseBean);
            cacheData = null;
        } else {
            HashMap<String, String> params = new HashMap();
            params.put("UID", UserService.getInstance(getContext()).getUID());
            params.put("SearchRule" , mCurrSearchRule);
            params.put("StoryType" , mSearchType);
            List<NearbyMemoFeedBean> datas = myAdapter.getDatas();
            String RUID = "0";
            String RMID = "0";
            // Pages above 1 ask for items after the last shown story (Direction "1"), while page 1
            // or below asks relative to the first shown story (Direction "0"). With an empty list,
            // RUID and RMID both stay "0"; for example, page 2 over ten items anchors on the UID
            // and MID of item index 9.
            if (page > 1) {
                params.put("Direction", "1");
                if (datas != null && datas.size() > 0) {
                    RUID = datas.get(datas.size()-1).getNodeInfo().getUID();
                    RMID = datas.get(datas.size()-1).getNodeInfo().getMID();
                }
                params.put("RUID", RUID);
                params.put("RMID", RMID);
            } else {
                params.put("Direction", "0");
                if (datas != null && datas.size() > 0) {
                    RUID = datas.get(0).getNodeInfo().getUID();
                    RMID = datas.get(0).getNodeInfo().getMID();
                }
                params.put("RUID", RUID);
                params.put("RMID", RMID);
                // After a rule change the anchor story belongs to the old results, so RMID is
                // reset to "0" while RUID is kept.
                if(needRefresh) {
                    params.put("RMID", "0");
                }
            }

            NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                    .setMessageType(Constants.CMD.SEARCH_USER_STORY)
                    .setParamter(params)
                    .setTag(this)
                    .setResponse(this)
                    .build());
        }
    }

    @Override
    public void onRefreshResult(List<NearbyMemoFeedBean> data) {
        needRefresh = false;
        myAdapter.refreshDataForce(data);
        // In a filtered mode feedBeanList is replaced by a copy of the new items. In "all" mode
        // feedBeanList takes the adapter's data list.
        if (!isAllType()) {
            feedBeanList = new ArrayList<>(data);
        } else {
            feedBeanList = myAdapter.getDatas();
        }
    }

    /**
     * Direction reported by the last response, written in onSuccess before the result is
     * delivered; it starts at "1", which makes next-page results append.
     */
    private String appendnearyMemoFeedDirection = "1";
    @Override
    public void onLoadNextResult(List<NearbyMemoFeedBean> data) {
        // When a next-page response carries direction "0", the page is cached and a forced refresh
        // starts so that it replaces the list instead of being appended; the flag goes back to "1"
        // first.
        if ("0".equals(appendnearyMemoFeedDirection)) {
            appendnearyMemoFeedDirection = "1";
            cacheData = data;
            performForceRefresh();
        } else {
            needRefresh = false;
            myAdapter.appendData(data);
            if (!isAllType()) {
                // In filtered mode feedBeanList is a separate list, so new items are added to it
                // directly; in all-types mode it is pointed at the adapter's data again.
                feedBeanList.addAll(data);
            } else {
                feedBeanList = myAdapter.getDatas();
            }
        }
    }

    @Override
    public boolean isCanLoadMore(boolean isLoad) {
        // Load more stays enabled whatever the page number or result size.
        return true;
    }

    @Override
    public RecyclerView.Adapter onObtainListAdapter() {
        // Kept in myAdapter, which onRequest, the menu and the event handlers all use, so they
        // rely on this having run first.
        myAdapter = new MyAdapter(getContext(), R.layout.item_category_nearyby, new ArrayList<NearbyMemoFeedBean>());
        myAdapter.setOnItemClickListener(this);
        return myAdapter;
    }

    @Override
    public RecyclerView.LayoutManager onObtainLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public RecyclerView.ItemDecoration onObtainItemDecoration() {
        return new DividerItemDecoration(getContext(),
                getResources().getDrawable(R.drawable.shape_category_divider), 1);
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, NearbyMemoFeedBean o, int position) {
        NearbySliceActivity.openActivity(getActivity(), o);
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, NearbyMemoFeedBean o, int position) {
        // Returning false leaves long presses unhandled.
        return false;
    }

    private class MyAdapter extends CommonAdapter<NearbyMemoFeedBean> {
        public MyAdapter(Context context, int layoutId, List<NearbyMemoFeedBean> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, NearbyMemoFeedBean category, int position) {
            // Tapping the person area opens the author's profile, passing the signed-in user's UID
            // together with the author's info.
            holder.setOnClickListener(R.id.rl_nearby_category_person, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.openActivity(NearbyStoryFragment.this.getActivity(),
                            UserService.getInstance(NearbyStoryFragment.this.getContext()).getUID(),
                            category.getUserInfo());
                }
            });
            MemoFeedBean nodeInfo = category.getNodeInfo();
            UserInfoBean userInfo = category.getUserInfo();
            RelativeLayout rl_category_memo_item_container = (RelativeLayout) holder.getView(R.id.rl_category_memo_item_container);
            // The tag marks a container whose height is already set, so the size is applied once
            // per view: 40% of the screen width, for example 432 px on a 1080 px wide screen.
            if (rl_category_memo_item_container.getTag() == null) {
                ViewGroup.LayoutParams layoutParams = rl_category_memo_item_container.getLayoutParams();
                layoutParams.height = (int) (DimenUtility.getScreenWidth(NearbyStoryFragment.this.getContext()) * 0.4);
                rl_category_memo_item_container.setLayoutParams(layoutParams);
                rl_category_memo_item_container.setTag(true);
            }
            holder.setText(R.id.text_category_title, nodeInfo.getNodeName());
            holder.setText(R.id.text_category_desc, nodeInfo.getWords());
            holder.setText(R.id.text_category_name, nodeInfo.getStoryTypeText());
            holder.setText(R.id.text_category_time, nodeInfo.getTime());
            holder.setText(R.id.text_category_username, userInfo.getUserName());
            holder.setText(R.id.text_category_like, nodeInfo.getThumbupNum());
            holder.setText(R.id.text_category_comment, nodeInfo.getCommentNum());
            holder.setText(R.id.text_category_follower_num, NearbyStoryFragment.this.getString(R.string.desc_followed)
                            + "  |  " + userInfo.getFollowedNum());
            // The like icon follows the thumbup state on every bind, so a setThumbupOK from an
            // event shows after notifyDataSetChanged.
            holder.setImageResource(R.id.image_category_like, nodeInfo.isThumbup() ? R.drawable.yellow_heart : R.drawable.feed_like);
            FilterImageView cover = (FilterImageView) holder.getView(R.id.image_category_cover);
            CircleImageView avatar = (CircleImageView) holder.getView(R.id.circle_image_category_avatar);
            UserService.loadStoryBackground(cover, nodeInfo);
            UserService.loadUserAvatar(avatar, userInfo);
            UserService.loadUserGender((ImageView) holder.getView(R.id.image_category_gender), userInfo);
        }

    }

    /**
     * Returns the user info of the first story in feedBeanList whose author UID matches, or null
     * if none does; UID must be non-null.
     */
    private UserInfoBean findStoryListUserInfo(String UID) {
        for (NearbyMemoFeedBean feedBean : feedBeanList) {
            if (UID.equals(feedBean.getUserInfo().getUID())) {
                return feedBean.getUserInfo();
            }
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) {
        // Only the first matching story's user info gets the new followed count, and the list is
        // redrawn only when a match exists.
        UserInfoBean userInfo = findStoryListUserInfo(event.UID);
        if (userInfo != null) {
            userInfo.setFollowedNum(event.followedNum);
            myAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoadEvent(FileLoadEvent event) {
        // Redraws only for finished loads (progress 100) whose path belongs to a story currently
        // shown.
        if (event.progress == 100 && UserService.isContainNearbyLoadPath(event.path, myAdapter.getDatas())) {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMemoEvent(BaseEvent event) {
        // For event code 22 the event object is cast to ActionUpdate and matched on MID and UID;
        // Type values other than 1 and 2 change nothing.
        if (event.getEventCode() == 22) {
            BaseEvent.ActionUpdate actionUpdate = (BaseEvent.ActionUpdate) event.getEventObj();
            NearbyMemoFeedBean findMemoWithMIDAndUID = findMemoWithMIDAndUID(actionUpdate.MID, actionUpdate.UID);
            if (findMemoWithMIDAndUID != null) {
                // 1评论2赞
                if (1 == actionUpdate.Type) {
                    findMemoWithMIDAndUID.getNodeInfo().setCommentNum(actionUpdate.Number);
                    myAdapter.notifyDataSetChanged();
                } else if (2 == actionUpdate.Type) {
                    findMemoWithMIDAndUID.getNodeInfo().setThumbupNum(actionUpdate.Number);
                    findMemoWithMIDAndUID.getNodeInfo().setThumbupOK();
                    myAdapter.notifyDataSetChanged();
                }
            }
        } else if (event.getEventCode() == 32) {
            // Code 32 only redraws the list from its current data.
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Searches the adapter's shown data, not feedBeanList, so a story hidden by the type filter is
     * not found; returns null when the adapter is missing or empty.
     */
    private NearbyMemoFeedBean findMemoWithMIDAndUID(String MID, String UID) {
        if (null != myAdapter && myAdapter.getDatas() != null && myAdapter.getDatas().size() > 0) {
            List<NearbyMemoFeedBean> memoFeedBeanList = myAdapter.getDatas();
            for (NearbyMemoFeedBean memoFeedBean : memoFeedBeanList) {
                if (MID.equals(memoFeedBean.getNodeInfo().getMID()) && UID.equals(memoFeedBean.getNodeInfo().getUID())) {
                    return memoFeedBean;
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public void onTimeout() {
        // Timeouts and failures both end the request through notifyRequestError without delivering
        // any data.
        notifyRequestError();
    }

    @Override
    public void onSuccess(Object object) {
        // Stored first so that any result callback running during delivery sees this response's
        // direction and not the previous one.
        appendnearyMemoFeedDirection = JsonParse.getNearyMemoFeedDirection(object.toString());
        deliveryRequestResult(JsonParse.getNearyMemoFeed(object.toString()));
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        notifyRequestError();
    }
}
