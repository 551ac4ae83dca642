/*
 * User search screen: tapping a collapsed header opens a text field, and the OK button sends
 * message type 117 (response 118) with the current UID and the trimmed keyword, then fills a
 * RecyclerView with the matching users. Tapping a result opens ProfileActivity for that user. The
 * activity registers with the default EventBus after its view is created and unregisters in
 * onDestroy. While registered, it redraws the list when an avatar file finishes loading and copies
 * new follower counts from FollowEvent into matching rows. The userId extra identifies the
 * searching user and is passed to the search request and to each profile it opens.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.adapter.SearchListAdapter;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.event.FollowEvent;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.SoftKeyboardStateHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchUserActivity extends BaseActivity {

    private View mHeaderView;
    private TextView mSearchOkTextView;
    private TextView mSearchCancelTextView;
    private TextView mSearchResultLabelTextView;
    private EditText mSearchContentEditText;
    private LinearLayout mSearchContentLayout;
    private RecyclerView mRecyclerView;
    private SearchListAdapter mAdapter;

    public static void openActivity(Activity activity, String id) {
        Intent intent = new Intent(activity, SearchUserActivity.class);
        intent.putExtra("userId", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        // Must be balanced by the unregister in onDestroy, or the bus keeps a reference to this
        // activity and keeps delivering events to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFileLoadEvent(FileLoadEvent event) {
        // Only avatar files cause a redraw, and the whole list is rebound because the event does
        // not say which row shows that avatar.
        if (event.fileHeader.getType() == Constants.CMD.FILE_TYPE_AVATAR) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onFollowEvent(FollowEvent event) {
        // Every row whose UID matches gets the new count, so duplicates are all updated. No notify
        // call follows, so rows already on screen show the new count only once they are bound
        // again.
        List<UserInfoBean> datas = mAdapter.getDatas();
        for (UserInfoBean data : datas) {
            if (event.UID.equals(data.getUID())) {
                data.setFollowedNum(event.followedNum);
            }
        }
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // The extra is kept as given; a missing extra leaves userId null.
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_search_user;
    }

    @Override
    protected void initializeView() {

        setNavigationCenter("用户搜索");
        mHeaderView = findViewById(R.id.rl_search_header_view);
        mSearchOkTextView = (TextView) findViewById(R.id.text_search_ok);
        mSearchCancelTextView = (TextView) findViewById(R.id.text_search_cancel);
        mSearchContentEditText = (EditText) findViewById(R.id.edit_text_search_content);
        mSearchContentLayout = (LinearLayout) findViewById(R.id.ll_search_header_view_edit);
        mSearchResultLabelTextView = (TextView) findViewById(R.id.text_search_result_label);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_search_result);

        mAdapter = new SearchListAdapter(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // The result label stays hidden until the first search returns.
        mSearchResultLabelTextView.setVisibility(View.GONE);

        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<UserInfoBean>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, UserInfoBean o, int position) {
                // Passes the searching user's id together with the tapped row's bean.
                ProfileActivity.openActivity(SearchUserActivity.this, userId, o);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, UserInfoBean o, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

        // The header and the edit layout swap visibility: tapping the header shows the input field
        // and the keyboard, and cancel reverses this and also empties the field.
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchContentLayout.setVisibility(View.VISIBLE);
                mHeaderView.setVisibility(View.GONE);
                SoftKeyboardStateHelper.showKeyboard(v.getContext());
                mSearchContentEditText.requestFocus();
                mSearchContentEditText.setSelection(0);
            }
        });

        mSearchCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardStateHelper.hideKeyboard(SearchUserActivity.this);
                mSearchContentLayout.setVisibility(View.GONE);
                mHeaderView.setVisibility(View.VISIBLE);
                mSearchContentEditText.setText("");
            }
        });

        mSearchOkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed, so input made only of spaces counts as empty and shows the hint toast
                // instead of searching.
                final String KeyWord = mSearchContentEditText.getText().toString().trim();

                if(TextUtils.isEmpty(KeyWord)){
                    showToast("请输入用户名关键字或手机号码搜索");
                }else {

                    SoftKeyboardStateHelper.hideKeyboard(SearchUserActivity.this);
                    // Both callbacks below dismiss the progress shown here.
                    showProgress();

                    NetworkClient.getInstance()
                            .enqueueRequest(new Request.Builder()
                                    .setMessageType(117)
                                    .setResponseType(118)
                                    .setParamter("UID", userId)
                                    .setParamter("KeyWord", KeyWord)
                                    .setTag(this)
                                    .setResponse(new IResponse() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            dismissProgress();

                                            ListDataBean<UserInfoBean> users = JsonParse.getUsers(object.toString());

                                            // On success the rows are replaced with the new
                                            // results. On an unsuccessful result the previous rows
                                            // are cleared and the label changes.
                                            if(users.isSuccess()){

                                                // KeyWord is the trimmed text captured when OK was
                                                // pressed, so edits made to the field after that
                                                // don't change the label.
                                                mSearchResultLabelTextView.setText("搜索'" + KeyWord + "'的结果");
                                                mAdapter.refreshData(users.getData());
                                                mSearchResultLabelTextView.setVisibility(View.VISIBLE);

                                            }else{
                                                // The adapter's own list is emptied in place, then
                                                // the view is redrawn.
                                                mAdapter.getDatas().clear();
                                                mAdapter.notifyDataSetChanged();
                                                mSearchResultLabelTextView.setVisibility(View.VISIBLE);
                                                mSearchResultLabelTextView.setText("抱歉没有搜索与'" + KeyWord + "'相关的内容");
                                            }

                                        }

                                        @Override
                                        public void onFailure(int errorCode, String errorMsg) {
                                            dismissProgress();
                                            // Earlier results and the label are left as they were;
                                            // only the server's message is shown.
                                            showToast(errorMsg);
                                        }
                                    })
                                    .build());

                }

            }
        });

    }

    @Override
    protected void initializeData() {

    }
}
