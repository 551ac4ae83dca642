/*
 * Shows a memo's story slices by hosting one MessageSliceFragment, tagged "MessageSliceFragment",
 * which is built from the "MID" and "story" intent extras. The IStoryView getters look the
 * fragment up by that tag and return its values.
 */
package com.lanletix.memo.activity.message;

import android.app.Activity;
import android.content.Intent;

import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.tools.Logger;
import com.lanletix.memo.view.IStoryView;
import com.lanletix.memo.widget.CommonGridLayout;

import java.util.List;

/**
 * 回忆消息在这里显示故事
 */
public class MessageSliceActivity extends BaseActivity implements IStoryView {
    private Logger logger = Logger.getLogger(MessageSliceActivity.class);

    /**
     * The story goes in as a Parcelable extra next to its MID, and initializeView reads both back.
     */
    public static void openActivity(Activity activity, MemoFeedBean story, String MID) {
        Intent intent = new Intent(activity, MessageSliceActivity.class);
        intent.putExtra("MID", MID);
        intent.putExtra("story", story);
        activity.startActivity(intent);
    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_common_fragmet;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("回忆片断");

        // The tag lookup stops a recreated activity, whose fragment the system has already
        // restored, from adding a second copy.
        if (getSupportFragmentManager().findFragmentByTag("MessageSliceFragment") == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container
                    , MessageSliceFragment.newInstance(getIntent().getStringExtra("MID")
                            , (MemoFeedBean) getIntent().getParcelableExtra("story"))
                    , "MessageSliceFragment").commit();
        }
    }

    @Override
    protected void initializeData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears CommonGridLayout's shared cache pool when this screen goes away.
        CommonGridLayout.clearCachePool();
    }

    /**
     * Each getter casts the fragment found by tag, so it needs the fragment transaction to have
     * been carried out already. Before that, findFragmentByTag returns null.
     */
    @Override
    public String getMID() {
        return ((MessageSliceFragment) getSupportFragmentManager()
                .findFragmentByTag("MessageSliceFragment")).getMID();
    }

    @Override
    public List<SliceBean> getCurrentSliceBean() {
        return ((MessageSliceFragment) getSupportFragmentManager()
                .findFragmentByTag("MessageSliceFragment")).getCurrentSliceBean();
    }

    @Override
    public MemoFeedBean getCurrentStory() {
        return ((MessageSliceFragment) getSupportFragmentManager()
                .findFragmentByTag("MessageSliceFragment")).getCurrentStory();
    }


}
