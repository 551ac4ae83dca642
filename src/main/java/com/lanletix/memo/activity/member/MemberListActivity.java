package com.lanletix.memo.activity.member;

import android.app.Activity;
import android.content.Intent;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.MemoFeedBean;

/**
 * 共享成员管理
 */
public class MemberListActivity extends BaseActivity {

    /**
     * The memo travels under the "memo" extra. initializeView reads that same key, so a rename has
     * to change both places.
     */
    public static void openActivity(Activity activity, MemoFeedBean memoFeedBean) {
        Intent intent = new Intent(activity, MemberListActivity.class);
        intent.putExtra("memo", memoFeedBean);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_member_list;
    }

    @Override
    protected void initializeView() {
        setNavigationCenter("共享成员管理");
        // The memo is forwarded unchanged into the fragment's arguments. A fragment restored with
        // the screen is kept, so no second one is added.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container,
                    MemberListFragment.newInstance((MemoFeedBean) getIntent().getParcelableExtra("memo"))).commit();
        }
    }
}
