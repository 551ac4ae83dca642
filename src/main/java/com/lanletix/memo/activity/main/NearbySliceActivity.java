/*
 * Hosts a NearbySliceFragment for one nearby memo feed item. openActivity passes the item as the
 * Parcelable extra "story". On first creation, the activity reads it back and adds the fragment to
 * the container. On destroy, it clears CommonGridLayout's shared cache pool.
 */
package com.lanletix.memo.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.NearbyMemoFeedBean;
import com.lanletix.memo.widget.CommonGridLayout;

public class NearbySliceActivity extends BaseActivity {

    public static void openActivity(Activity sender, NearbyMemoFeedBean feed) {
        Intent intent = new Intent(sender, NearbySliceActivity.class);
        intent.putExtra("story", feed);
        sender.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_common_fragmet;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("回忆片断");
    }

    @Override
    protected void initializeData() {
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        // After a recreation the fragment manager restores the fragment it already holds. Adding
        // it only when there is no saved state keeps two copies from stacking in the container.
        if (savedInstanceState == null) {
            // If the "story" extra is absent this is null, and it is passed to newInstance
            // unchanged.
            NearbyMemoFeedBean bean = getIntent().getParcelableExtra("story");
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_fragment_container, NearbySliceFragment.newInstance(bean))
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearCachePool is a static call, so it clears the pool for every CommonGridLayout, not
        // only those in this screen.
        CommonGridLayout.clearCachePool();
    }
}
