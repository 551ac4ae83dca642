/*
 * Shows the user's followers from the cache in a list split over two radio-button tabs, opening a
 * profile on tap and user search from the toolbar. doRefresh reads every cached FollowerBean,
 * clears both lists and refills them by relationship. showOneFollowers or showTwoFollowers then
 * hands the checked tab's list to the single shared adapter. The refresh runs on each onStart and
 * on every FollowEvent, while a FileLoadEvent for the avatar path of a listed follower only
 * redraws the current tab.
 */
package com.lanletix.memo.activity.relation;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.bitmap.logger.Log;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.SearchUserActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.adapter.FollowerListAdapter;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.event.FollowEvent;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowerListActivity extends BaseActivity {
    @Bind(R.id.recycler_view_follower_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.text_follower_type)
    TextView mFollowerTypeTextView;
    @Bind(R.id.radio_group_comment_switch)
    RadioGroup mTabSwitchRadioGroup;
    @Bind(R.id.radio_button_comment_num)
    RadioButton mFollowerOneButton;
    @Bind(R.id.radio_button_thumbUp_num)
    RadioButton mFollowerTwoButton;

    /**
     * A single adapter serves both tabs; switching tabs changes which list it is given rather than
     * creating a new adapter.
     */
    private FollowerListAdapter mAdapter;
    /**
     * Filled only by handleResult and cleared on each doRefresh; shown while the first button is
     * checked, the second list while the second one is.
     */
    private List<FollowerBean> mFollowerOneList = new ArrayList<>();
    private List<FollowerBean> mFollowerTwoList = new ArrayList<>();

    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, FollowerListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscription is limited to the resumed state; registering here and unregistering in
        // onPause keeps the calls paired, since EventBus rejects registering the same subscriber
        // twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoad(FileLoadEvent event) {
        // Only events at progress 100 count, and only for a path matching an avatar in either
        // list; those redraw the current tab, and any other path is ignored.
        if (event.progress == 100) {
            if (UserService.isContainFollowerAvatarLoadPath(event.path, mFollowerOneList)
                    || UserService.isContainFollowerAvatarLoadPath(event.path, mFollowerTwoList)) {
                prepareShowFollowers();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) {
        // A follow change triggers a full reload from the cache rather than an edit of the
        // in-memory lists.
        doRefresh();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_follower_list;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
    }

    @Override
    protected void initializeView() {
        // Binding must come first: every later line here and the show methods dereference the
        // bound fields.
        ButterKnife.bind(this);
        setNavigationCenter("关注用户列表");
        setNavigationRight(R.drawable.ic_toolbar_add);
        setNavigationRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen receives the current user's UID from UserService.
                SearchUserActivity.openActivity(FollowerListActivity.this, UserService.getInstance(FollowerListActivity.this).getUID());
            }
        });

        // The adapter starts empty; data reaches it only through refreshData in the show methods.
        mAdapter = new FollowerListAdapter(this, new ArrayList());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<FollowerBean>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, FollowerBean o, int position) {
                ProfileActivity.openActivity(FollowerListActivity.this, UserService.getInstance(FollowerListActivity.this).getUID(), o);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, FollowerBean o, int position) {
                // Returning false leaves a long press unconsumed.
                return false;
            }
        });

        mFollowerOneButton.setText("相互关注的名单");
        mFollowerTwoButton.setText("单向关注的名单");
        // The check is set before the listener is attached, so it does not fire onCheckedChanged,
        // which is why the header text is set by hand on the next line.
        mFollowerOneButton.setChecked(true);
        mFollowerTypeTextView.setText(R.string.follower_type_one);
        mTabSwitchRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The two button ids pick which list is shown; any other id changes nothing.
                if (checkedId == R.id.radio_button_comment_num) {
                    showOneFollowers();
                } else if (checkedId == R.id.radio_button_thumbUp_num) {
                    showTwoFollowers();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start lets a return to this screen pick up cache changes made
        // elsewhere.
        doRefresh();
    }

    private void doRefresh() {
        List<FollowerBean> followerBeen = CacheService.getInstance(this).getAllFollowers();
        // Both lists are cleared before refilling; without this each refresh would append
        // duplicates of entries already present.
        mFollowerOneList.clear();
        mFollowerTwoList.clear();
        for (FollowerBean user : followerBeen) {
            Log.d("TAG", "UID=" + user.getUID() + " relaShip=" + user.getRelationship());
        }
        // On an empty result handleResult is skipped, and the checked tab is redrawn from the cleared lists.
        if (followerBeen != null && followerBeen.size() > 0) {
            handleResult(followerBeen);
        } else {
            prepareShowFollowers();
        }
    }

    @Override
    protected void initializeData() {

    }

    /**
     * Sorts followers by relationship string: "2" goes to the first list, "1" to the second, and
     * anything else is dropped. For relationships "2","1","2","0", the first list gets two
     * entries, the second gets one, and the last is skipped. Then the checked tab is redrawn, as
     * in prepareShowFollowers.
     */
    private void handleResult(List<FollowerBean> followers) {
        int size = followers.size();
        for (int i = 0; i < size; i++) {
            FollowerBean followerBean = followers.get(i);
            if (followerBean.getRelationship().equals("2")) {
                mFollowerOneList.add(followerBean);
            } else if (followerBean.getRelationship().equals("1")) {
                mFollowerTwoList.add(followerBean);
            }
        }
        if (mFollowerOneButton.isChecked()) {
            showOneFollowers();
        } else if (mFollowerTwoButton.isChecked()) {
            showTwoFollowers();
        }
    }

    /**
     * Redraws whichever tab is checked; if neither button is checked, nothing is redrawn.
     */
    private void prepareShowFollowers() {
        if (mFollowerOneButton.isChecked()) {
            showOneFollowers();
        } else if (mFollowerTwoButton.isChecked()) {
            showTwoFollowers();
        }
    }

    private void showOneFollowers() {
        mFollowerTypeTextView.setText(R.string.follower_type_one);
        // The adapter is handed the list field itself, the same object that doRefresh later clears
        // and refills.
        mAdapter.refreshData(mFollowerOneList);
    }

    private void showTwoFollowers() {
        mFollowerTypeTextView.setText(R.string.follower_type_two);
        mAdapter.refreshData(mFollowerTwoList);
    }
}
