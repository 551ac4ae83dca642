/*
 * Hosts one ProfileFavoriteSliceFragment, built from the MID and story extras that openActivity
 * writes, and answers the IStoryView getters by forwarding each call to that fragment. The
 * fragment is found again by its string tag, so initializeView and the three getters must use
 * exactly the same tag.
 */
package com.lanletix.memo.activity.profile;

import android.app.Activity;
import android.content.Intent;

import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.tools.Logger;
import com.lanletix.memo.view.IStoryView;

import java.util.List;

public class ProfileFavoriteSliceActivity extends BaseActivity implements IStoryView {
    private Logger logger = Logger.getLogger(ProfileFavoriteSliceActivity.class);

    public static void openActivity(Activity context, MemoFeedBean story, String MID) {
        Intent intent = new Intent(context, ProfileFavoriteSliceActivity.class);
        intent.putExtra("MID", MID);
        intent.putExtra("story", story);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_common_fragmet;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("回忆片断");
        // The null check stops a second copy from being added when the activity is recreated,
        // since the fragment manager restores fragments it already held under that tag.
        if (getSupportFragmentManager().findFragmentByTag("ProfileFavoriteSliceFragment") == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_fragment_container,
                           ProfileFavoriteSliceFragment.newInstance(getIntent().getStringExtra("MID"),(MemoFeedBean) getIntent().getParcelableExtra("story")),"ProfileFavoriteSliceFragment")
                    .commit();
        }
    }

    @Override
    protected void initializeData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the screen is destroyed, network requests are cancelled using this activity as the
        // key.
        NetworkClient.getInstance().cancel(ProfileFavoriteSliceActivity.this);
    }

    @Override
    public String getMID() {
        // Each getter casts the tagged fragment directly, so it may only be called after the add
        // transaction has run. Before that, findFragmentByTag returns null and the call cannot
        // reach the fragment.
        return ((ProfileFavoriteSliceFragment) getSupportFragmentManager().findFragmentByTag("ProfileFavoriteSliceFragment")).getMID();
    }

    @Override
    public List<SliceBean> getCurrentSliceBean() {
        return ((ProfileFavoriteSliceFragment) getSupportFragmentManager().findFragmentByTag("ProfileFavoriteSliceFragment")).getCurrentSliceBean();
    }

    @Override
    public MemoFeedBean getCurrentStory() {
        return ((ProfileFavoriteSliceFragment) getSupportFragmentManager().findFragmentByTag("ProfileFavoriteSliceFragment")).getCurrentStory();
    }
}
