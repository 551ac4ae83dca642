/*
 * Lets the user check followers from FollowerDao.queryAllFollowersIn and returns their UIDs to the
 * caller as an activity result. A caller starts it for result with userId, CID and a preselected
 * UIDS list, optionally with an action. onReceiveIntent reads these into fields, initializeView
 * binds views and wires the toolbar and submit button, and initializeData builds FriendAdapter.
 * When the action equals ACTION, the signed-in user's followers are shown unchecked and the result
 * holds only UIDS. Otherwise userId's followers are shown, rows whose UID is in UIDS start
 * checked, and the result also echoes CID.
 */
package com.lanletix.memo.activity.relation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.common.widget.adapter.XCBaseAdapter;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.dao.FollowerDao;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：选择好友界面
 */
public class SelectFriendToCircleActivity extends BaseActivity {

    @Bind(R.id.list_view_select)
    ListView mSelectListView;
    @Bind(R.id.text_select_able_lable)
    TextView mSelectLableTextView;

    /**
     * Created in initializeData or initDataWithAction with the user id that the current mode uses.
     */
    private FollowerDao mFollowerDao;
    /**
     * Circle id passed through unchanged and returned in the non-action result.
     */
    private String CID;
    /**
     * UIDs to precheck; read only in the non-action mode, where it must not be null because
     * contains is called on it.
     */
    private List<String> UIDS;
    private String action;
    FriendAdapter mAdapter;

    /**
     * Action value that selects the mode listing the signed-in user's followers, with nothing
     * prechecked and no CID in the result.
     */
    public static final String ACTION = "action.selected";

    /**
     * Starts for result with the fixed request code 100, so the caller's onActivityResult must
     * match 100.
     */
    public static void openActivity(Activity activity, String userId, String CID, ArrayList<String> UIDS, String action) {
        Intent intent = new Intent(activity, SelectFriendToCircleActivity.class);
        intent.setAction(action);
        intent.putExtra("userId", userId);
        intent.putExtra("CID", CID);
        intent.putStringArrayListExtra("UIDS", UIDS);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Same as the overload above, but lets the caller choose the request code to tell results
     * apart.
     */
    public static void openActivity(Activity activity, String userId, String CID, ArrayList<String> UIDS, String action, int requestCode) {
        Intent intent = new Intent(activity, SelectFriendToCircleActivity.class);
        intent.setAction(action);
        intent.putExtra("userId", userId);
        intent.putExtra("CID", CID);
        intent.putStringArrayListExtra("UIDS", UIDS);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets no action, so getAction returns null and the non-action mode, with prechecking and CID,
     * is used.
     */
    public static void openActivity(Activity activity, String userId, String CID, ArrayList<String> UIDS) {
        Intent intent = new Intent(activity, SelectFriendToCircleActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("CID", CID);
        intent.putStringArrayListExtra("UIDS", UIDS);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        userId = intent.getStringExtra("userId");
        CID = intent.getStringExtra("CID");
        UIDS = intent.getStringArrayListExtra("UIDS");
        // May be null; every later comparison is written so that a null action falls into the
        // non-action branch instead of throwing.
        action = intent.getAction();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_select_friend_circle;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);

        if (!ACTION.equals(action)) {
            setNavigationCenter("关系圈管理");
        }

        // Routes the toolbar's navigation button through onBackPressed, so leaving that way also
        // returns the selection.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.text_submit_selected_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(action) && action.equals(ACTION)) {
                    ensureSelectedFriendsWithAction();
                } else {
                    ensureSelectedFriends();
                }
            }
        });
    }

    /**
     * Replaces the default back behaviour: instead of cancelling, back always finishes with
     * RESULT_OK and whatever is currently checked, even nothing.
     */
    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(action) && action.equals(ACTION)) {
            ensureSelectedFriendsWithAction();
        } else {
            ensureSelectedFriends();
        }
    }

    private void ensureSelectedFriends() {
        // Reads the checked positions and maps each to the adapter item at the same index;
        // SparseBooleanArray.get returns false for positions never checked. For example, with
        // three followers and rows 0 and 2 checked, selectIds becomes the UIDs of items 0 and 2 in
        // list order.
        SparseBooleanArray sba = mSelectListView.getCheckedItemPositions();
        List<FollowerBean> followerBeanList = mAdapter.getData();
        List<String> selectIds = new ArrayList<String>();
        for (int i = 0; i < followerBeanList.size(); i++) {
            Log.i("TAG", "boolean:" + sba.get(i));
            if (sba.get(i)) {
                FollowerBean follower = followerBeanList.get(i);
                selectIds.add(follower.getUID());
            }
        }

        // An empty selection still returns RESULT_OK, with an empty list rather than no extra, so
        // callers can read UIDS without a null check.
        if (selectIds.size() == 0) {
            Intent intent = new Intent();
            intent.putExtra("CID", CID);
            intent.putStringArrayListExtra("UIDS", new ArrayList<String>());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("CID", CID);
            intent.putStringArrayListExtra("UIDS", (ArrayList<String>) selectIds);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void initializeData() {
        if (!TextUtils.isEmpty(action) && action.equals(ACTION)) {
            initDataWithAction();
        } else {
            // This mode reads followers of the userId from the intent, not those of the signed-in
            // user.
            mFollowerDao = new FollowerDao(this, userId);
            List<FollowerBean> followerBeens = mFollowerDao.queryAllFollowersIn();
            mAdapter = new FriendAdapter(this, followerBeens);
            mSelectListView.setAdapter(mAdapter);

            // Prechecks rows by list index and relies on adapter positions matching this list's
            // indices. For example, if UIDS holds the UID of the second follower, position 1 is
            // checked.
            for (int i = 0; i < followerBeens.size(); i++) {
                FollowerBean follower = followerBeens.get(i);
                if (UIDS.contains(follower.getUID())) {
                    mSelectListView.setItemChecked(i, true);
                }
            }

            if (followerBeens == null || followerBeens.size() == 0) {
                mSelectLableTextView.setText("没有与你相互关注的用户");
            } else {
                mSelectLableTextView.setText("可选择的用户:");
            }
        }
    }

    private void initDataWithAction() {
        // Uses the signed-in user's UID from UserService, ignoring the userId extra, and prechecks
        // no rows.
        mFollowerDao = new FollowerDao(this, UserService.getInstance(this).getUID());
        List<FollowerBean> followerBeens = mFollowerDao.queryAllFollowersIn();
        mAdapter = new FriendAdapter(this, followerBeens);
        mSelectListView.setAdapter(mAdapter);
        if(followerBeens==null||followerBeens.size()==0) {
            mSelectLableTextView.setText("没有与你相互关注的用户:");
        } else {
            mSelectLableTextView.setText("可选择的用户:");
        }
    }

    /**
     * Same selection walk as ensureSelectedFriends, but the result carries only UIDS, with no CID.
     */
    private void ensureSelectedFriendsWithAction() {

        SparseBooleanArray sba = mSelectListView.getCheckedItemPositions();
        List<FollowerBean> followerBeanList = mAdapter.getData();
        List<String> selectIds = new ArrayList<String>();
        for (int i = 0; i < followerBeanList.size(); i++) {
            Log.i("TAG", "boolean:" + sba.get(i));
            if (sba.get(i)) {
                FollowerBean follower = followerBeanList.get(i);
                selectIds.add(follower.getUID());
            }
        }
        if (selectIds.size() == 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("UIDS", new ArrayList<String>());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("UIDS", (ArrayList<String>) selectIds);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    /**
     * Holds one row's views, bound by ButterKnife from the row view; bindData fills the name and
     * avatar but not the checked state, which the ListView tracks by position.
     */
    static class ViewHolder {
        @Bind(R.id.image_follower_msg_avatar)
        CircleImageView avatarImageView;
        @Bind(R.id.text_follower_username)
        TextView username;
        @Bind(R.id.image_follower_check_flag)
        ImageView checkFlagImageView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void bindData(FollowerBean follower) {
            username.setText(follower.getUserName());
            UserService.loadUserAvatar(avatarImageView, follower);
        }
    }

    private class FriendAdapter extends XCBaseAdapter<FollowerBean> {

        public FriendAdapter(Context context, List<FollowerBean> data) {
            super(context, data);
        }

        /**
         * Reuses convertView when one is given and takes its holder from the tag set at inflation,
         * so each recycled row is rebound with the item at position. The check flag is made
         * visible on every row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder follow_info_list_holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_list, parent, false);
                follow_info_list_holder = new ViewHolder(convertView);
                convertView.setTag(follow_info_list_holder);
            } else {
                follow_info_list_holder = (ViewHolder) convertView.getTag();
            }
            follow_info_list_holder.bindData((FollowerBean) getItem(position));
            follow_info_list_holder.checkFlagImageView.setVisibility(View.VISIBLE);
            return convertView;
        }
    }
}
