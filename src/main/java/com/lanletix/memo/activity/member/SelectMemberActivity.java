/*
 * Screen for choosing a person to invite into a shared memo, listing the user's cached followers
 * in two relationship groups. A keyword search adds a third group, placed first, of users returned
 * by the server. Tapping a row opens that person's profile, while the adapter's invite callback
 * shows a confirmation dialog that sends the invite request. Missing follower avatars are
 * downloaded in the background, and each finished avatar download arriving through EventBus
 * redraws the list.
 */
package com.lanletix.memo.activity.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.CommentResult;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.adapter.SelectMemberAdapter;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.SoftKeyboardStateHelper;
import com.lanletix.memo.widget.TheAlertDialog;
import com.lanletix.memo.widget.expandrecyclerview.bean.RecyclerViewData;
import com.lanletix.memo.widget.expandrecyclerview.listener.OnRecyclerViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the adapter's click listener and its invite callback, so every user interaction
 * with a row comes back into this activity.
 */
public class SelectMemberActivity extends BaseActivity implements OnRecyclerViewListener.OnItemClickListener<String, FollowerBean>, SelectMemberAdapter.InviteCallBack {

    @Bind(R.id.recycler_view_select_member)
    RecyclerView mRecyclerView;

    @Bind(R.id.edit_text_search_content)
    EditText mSearchBar;

    @Bind(R.id.text_search_result_label)
    TextView mSearchResultLabelTextView;

    /**
     * Built in initializeData before any list load, because requestMemberList and the search
     * callback push data straight into it.
     */
    private SelectMemberAdapter mAdapter;
    /**
     * The memo the invite is for; its UID and MID become the owner and memo ids in the invite
     * request.
     */
    private MemoFeedBean memoFeedBean;
    /**
     * UIDs handed to the adapter at creation; this activity never reads them itself.
     */
    private ArrayList<String> memberUIDList;
    private List<String> mId;
    /**
     * Current group list shown by the adapter, replaced with a new list on each load or successful
     * search rather than edited in place.
     */
    private List<RecyclerViewData<String, FollowerBean>> mDatas;

    /**
     * The extra keys "memo" and "memberUIDList" must match the ones initializeData reads back.
     */
    public static void openActivity(Activity activity, MemoFeedBean memoFeedBean, ArrayList<String> memberUIDList) {
        Intent intent = new Intent(activity, SelectMemberActivity.class);
        intent.putExtra("memo", memoFeedBean);
        intent.putStringArrayListExtra("memberUIDList", memberUIDList);
        activity.startActivity(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so avatar events are only handled while the
        // screen is in the foreground; downloads finishing while paused cause no redraw.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

    }

    /**
     * Delivered on the main thread, so the adapter can be refreshed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoadEvent(FileLoadEvent event) {
        // Only avatar file events matter here; the whole list is redrawn because the event is not
        // matched to a specific row.
        if (event.fileHeader.getType() == Constants.CMD.FILE_TYPE_AVATAR) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_select_member;
    }

    @Override
    protected void initializeView() {
        // Fills the @Bind fields; the later setup in this class uses them and depends on this
        // having run.
        ButterKnife.bind(this);
        setNavigationCenter("选择邀请人");
        mSearchResultLabelTextView.setVisibility(View.GONE);
        mSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and a hardware Enter key. It returns
                // true, consuming the event, only when the box has text, so an empty query falls
                // through to false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboardForCurrentFocus();
                    if (mSearchBar.getText().toString().length() > 0) {

                        doSearch(mSearchBar.getText().toString());
                        return true;
                    }
                } else if (actionId == 0 && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            hideKeyboardForCurrentFocus();
                            if (mSearchBar.getText().toString().length() > 0) {
                                doSearch(mSearchBar.getText().toString());
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }

        });
    }

    @Override
    protected void initializeData() {
        super.initializeData();
        // Reads back the extras put in by openActivity; opening this screen any other way leaves
        // both fields null.
        memoFeedBean = getIntent().getParcelableExtra("memo");
        memberUIDList = getIntent().getStringArrayListExtra("memberUIDList");
        mAdapter = new SelectMemberAdapter(this, new ArrayList<RecyclerViewData<String, FollowerBean>>(), memberUIDList);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setInviteCallBack(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and is filled by requestMemberList straight after, using only
        // cached data, with no network call.
        mRecyclerView.setAdapter(mAdapter);
        requestMemberList();
    }

    /**
     * The empty check shows a hint toast; the editor listener already filters out empty text, so
     * that branch only matters for other callers.
     */
    private void doSearch(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入用户名关键字或手机号码搜索");
        } else {
            SoftKeyboardStateHelper.hideKeyboard(SelectMemberActivity.this);
            showProgress();
            // The search sends the current user's UID and the keyword. The request is tagged with
            // the activity object.
            NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(117)
                    .setResponseType(118)
                    .setParamter("UID", UserService.getInstance(this).getUID())
                    .setParamter("KeyWord", keyword)
                    .setTag(SelectMemberActivity.this)
                    .setResponse(new IResponse() {
                        @Override
                        public void onSuccess(Object object) {
                            dismissProgress();
                            ListDataBean<UserInfoBean> users = JsonParse.getUsers(object.toString());
                            // An unsuccessful parse result is reported as "no results for keyword"
                            // rather than as an error.
                            if (users.isSuccess()) {
                                mDatas = new ArrayList<>();
                                mId = new ArrayList<>();
                                List<FollowerBean> followerBeansThree = new ArrayList<>();
                                // Each UserInfoBean is copied field by field into a FollowerBean,
                                // because the adapter's child type is FollowerBean.
                                for (int i = 0; i < users.getData().size(); i++) {
                                    FollowerBean followerBean = new FollowerBean();
                                    followerBean.setUID(users.getData().get(i).getUID());
                                    followerBean.setAccount(users.getData().get(i).getAccount());
                                    followerBean.setAuthentication(users.getData().get(i).getAuthentication());
                                    followerBean.setBackground(users.getData().get(i).getBackground());
                                    followerBean.setGender(users.getData().get(i).getGender());
                                    followerBean.setBKGround(users.getData().get(i).getBKGround());
                                    followerBean.setFollowedNum(users.getData().get(i).getFollowedNum());
                                    followerBean.setFollowNum(users.getData().get(i).getFollowNum());
                                    followerBean.setPortrait(users.getData().get(i).getPortrait());
                                    followerBean.setCode(users.getData().get(i).getCode());
                                    followerBean.setBirthDay(users.getData().get(i).getBirthDay());
                                    followerBean.setDirection(users.getData().get(i).getDirection());
                                    followerBean.setStatus(users.getData().get(i).getStatus());
                                    followerBean.setSignature(users.getData().get(i).getSignature());
                                    followerBean.setMaster(users.getData().get(i).getMaster());
                                    followerBean.setUserName(users.getData().get(i).getUserName());
                                    followerBeansThree.add(followerBean);
                                }
                                // The two follower groups are rebuilt from the cache on every
                                // search so they stay listed below the results. For example, 3
                                // search hits plus cached followers with relationships "2", "2",
                                // "1" give groups of sizes 3, 2 and 1.
                                List<FollowerBean> followerBeen = CacheService.getInstance(SelectMemberActivity.this).getAllFollowers();
                                List<FollowerBean> followerBeansOne = new ArrayList<>();
                                List<FollowerBean> followerBeansTwo = new ArrayList<>();
                                for (int i = 0; i < followerBeen.size(); i++) {

                                    // Relationship "2" goes to the first cached group and "1" to
                                    // the second; a follower with any other value appears in
                                    // neither.
                                    if (followerBeen.get(i).getRelationship().equals("2")) {
                                        followerBeansTwo.add(followerBeen.get(i));
                                    } else if (followerBeen.get(i).getRelationship().equals("1")) {
                                        followerBeansOne.add(followerBeen.get(i));
                                    }
                                }
                                // The search group is the only one built with true as its third
                                // argument, and the keyword is put into its title.
                                RecyclerViewData<String, FollowerBean> serachGroup = new RecyclerViewData<>("搜索'" + keyword + "'的结果", followerBeansThree, true);
                                RecyclerViewData<String, FollowerBean> doubleGroup = new RecyclerViewData<>("双向关注的人", followerBeansTwo, false);
                                RecyclerViewData<String, FollowerBean> singleGroup = new RecyclerViewData<>("单向关注的人", followerBeansOne, false);
                                mDatas.add(serachGroup);
                                mDatas.add(doubleGroup);
                                mDatas.add(singleGroup);
                                // Replaces everything the adapter showed, including an earlier
                                // search group, so only the latest search appears.
                                mAdapter.setAllDatas(mDatas);
                            } else {
                                showToast("抱歉没有搜索与'" + keyword + "'相关的内容");
                            }


                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            dismissProgress();
                            showToast(errorMsg);
                        }

                    })
                    .build());
        }
    }

    /**
     * 请求成员列表
     */
    private void requestMemberList() {
        mDatas = new ArrayList<>();
        // Works only from CacheService, so the list shows whatever followers were cached earlier.
        List<FollowerBean> followerBeen = CacheService.getInstance(SelectMemberActivity.this).getAllFollowers();
        for (int i = 0; i < followerBeen.size(); i++) {
            // A follower whose local avatar file does not exist gets a background download; when
            // it finishes, onFileLoadEvent refreshes the list.
            File file = new File(followerBeen.get(i).getLoadAvatarPath());
            if (!file.exists()) {
                FileLoader.getInstance(SelectMemberActivity.this).loadImage(new FileLoader.ImageRequest("0", followerBeen.get(i).getUID(), "0", 1, Constants.CMD.FILE_TYPE_AVATAR));
            }
        }
        List<FollowerBean> followerBeansOne = new ArrayList<>();
        List<FollowerBean> followerBeansTwo = new ArrayList<>();
        // Same split as in doSearch, but without a search group, so the list starts with just the
        // two relationship groups.
        for (int i = 0; i < followerBeen.size(); i++) {

            if (followerBeen.get(i).getRelationship().equals("2")) {
                followerBeansTwo.add(followerBeen.get(i));
            } else if (followerBeen.get(i).getRelationship().equals("1")) {
                followerBeansOne.add(followerBeen.get(i));
            }
        }
        RecyclerViewData<String, FollowerBean> doubleGroup = new RecyclerViewData<>("双向关注的人", followerBeansTwo, false);
        RecyclerViewData<String, FollowerBean> singleGroup = new RecyclerViewData<>("单向关注的人", followerBeansOne, false);
        mDatas.add(doubleGroup);
        mDatas.add(singleGroup);
        mAdapter.setAllDatas(mDatas);

    }


    /**
     * If no view has focus there is no window token to hide the keyboard from, so the input method
     * is toggled instead.
     */
    private void hideKeyboardForCurrentFocus() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Group header taps are deliberately ignored.
     */
    @Override
    public void onGroupItemClick(String s, int position, int groupPosition, View ivForbid) {

    }

    @Override
    public void onChildItemClick(FollowerBean followerBean, int position, int groupPosition, int childPosition, View itemView) {
        // Opens the profile of the tapped person; a null bean is skipped.
        if (followerBean != null) {
            ProfileActivity.openActivity(this, userId, followerBean);
        }

    }

    /**
     * 弹出确认取消去话框
     */
    private void showAlertDialog(final FollowerBean user) {
        // Only option 0 ("确定") sends the invite; any other choice makes no request.
        new TheAlertDialog.Builder(SelectMemberActivity.this).setTitle("确定邀请'" + user.getUserName() + "'共同创建回忆?").setOthers(new String[]{"确定", "取消"}, new TheAlertDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        showProgress();
                        Map<String, String> params = new HashMap<>();
                        // The memo's owner UID and MID identify the memo, InvUID is the logged-in
                        // user sending the invite, and TarUID is the person chosen.
                        params.put("UID", memoFeedBean.getUID());
                        params.put("MID", memoFeedBean.getMID());
                        params.put("InvUID", UserService.getInstance(SelectMemberActivity.this).getUID());
                        params.put("TarUID", user.getUID());
                        NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.CMD.SHARE_INVITE)
                                .setParamter(params)
                                .setTag(this)
                                .setResponse(new IResponseExtension() {

                                    // A timeout and a failure only close the progress indicator,
                                    // with no toast, unlike the search's failure path.
                                    @Override
                                    public void onTimeout() {
                                        dismissProgress();
                                    }

                                    @Override
                                    public void onSuccess(Object object) {
                                        dismissProgress();
                                        CommentResult result = JsonParse.getSingleOBj(object.toString(), CommentResult.class);
                                        // Success and failure of the invite are judged from the
                                        // parsed result's flag, not from the transport callback
                                        // alone.
                                        if (result.isSuccess()) {
                                            showToast("邀请已发送,等待对方确认");
                                        } else {
                                            showToast("邀请失败");
                                        }

                                    }

                                    @Override
                                    public void onFailure(int errorCode, String errorMsg) {
                                        dismissProgress();
                                    }
                                }).build());
                        break;
                    default:
                        break;
                }
            }
        }).builder().show();


    }


    @Override
    public void doInvite(FollowerBean followerBean) {
        showAlertDialog(followerBean);
    }
}
