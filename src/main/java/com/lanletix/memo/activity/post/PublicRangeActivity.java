/*
 * Lets the user pick one public range from a vertical list of rows and returns the choice to the
 * calling activity. The incoming "storyRange" index marks the starting row, and every row gets
 * this activity as its click listener. A click hides every row's marker, shows the clicked row's
 * marker, and finishes with that row's index and title as the result. Each row is treated as a
 * RelativeLayout whose second child is the selection icon.
 */
package com.lanletix.memo.activity.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.StoryTypeModel;

public class PublicRangeActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.ll_range_container)
    LinearLayoutCompat mContainer;

    /**
     * Zero-based row index read from the "storyRange" extra, 0 when absent; it only sets the
     * initial marker and clicks never update it.
     */
    public int mSelected;

    public static void openActivity(Activity context, Bundle args, int requestCode) {
        Intent intent = new Intent(context, PublicRangeActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_public_range;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        mSelected = intent.getIntExtra("storyRange", 0);
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("选择公开范围");
        // Must run after ButterKnife.bind, because it reads mContainer, which is unset before
        // binding.
        setupDefaultSelectedState(mSelected);
        setupClickListener();
    }

    @Override
    protected void initializeData() {

    }


    @Override
    public void onClick(View v) {
        // Clearing every marker first keeps at most one row marked after the click.
        reSetupAllViewState();
        if (v instanceof RelativeLayout) {
            RelativeLayout container = (RelativeLayout) v;
            View iconImageView = container.getChildAt(1);
            if (iconImageView != null) {
                iconImageView.setVisibility(View.VISIBLE);
                dispatchResult(v);
            }
        }

    }

    private void dispatchResult(View v) {
        // indexOfChild returns -1 for a view that is not a direct row of the container, and then
        // no result is set. Clicking the third row returns storyRange 2 and the title
        // StoryTypeModel gives for index 2.
        int index = mContainer.indexOfChild(v);
        if (index != -1) {
            Intent intent = new Intent();
            intent.putExtra("storyRange", index);
            intent.putExtra("storyRangeTitle", StoryTypeModel.getInstance().getStoryPublicRangeText(index));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void reSetupAllViewState() {
        int count = mContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            RelativeLayout container = (RelativeLayout) mContainer.getChildAt(i);
            View imageView = container.getChildAt(1);
            if (imageView != null)
                imageView.setVisibility(View.GONE);
        }
    }

    private void setupDefaultSelectedState(int index) {
        // getChildAt returns null for an index outside the rows, so an out-of-range stored value
        // leaves no row marked.
        View v = mContainer.getChildAt(index);
        if (v != null) {
            RelativeLayout container = (RelativeLayout) v;
            View iconImageView = container.getChildAt(1);
            if (iconImageView != null) {
                iconImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupClickListener() {
        int count = mContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            mContainer.getChildAt(i).setOnClickListener(this);
        }
    }
}
