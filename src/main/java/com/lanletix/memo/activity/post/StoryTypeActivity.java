/*
 * Shows a list of memory types as RelativeLayout rows, marks the current type and returns the
 * user's pick to the caller. Type ids start at 1 while row indices start at 0, so the incoming
 * "storyID" is shifted down by one to mark a row. The clicked row's index is shifted up by one for
 * the result. A click clears every row's icon, shows the clicked row's icon, and finishes with the
 * id and the row's own title text.
 */
package com.lanletix.memo.activity.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;

public class StoryTypeActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.ll_story_type_container)
    LinearLayoutCompat mContainer;

    private int mSelected;


    public static void openActivity(Activity context, Bundle args, int requestCode) {
        Intent intent = new Intent(context, StoryTypeActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_story_type;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // Defaults to 1, which maps to the first row.
        mSelected = intent.getIntExtra("storyID", 1);
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("选择回忆类型");
        setupClickListener();
        // Example: storyID 3 marks row index 2; storyID 0 gives index -1, for which getChildAt
        // returns null, so no row is marked.
        setupDefaultSelectedState(mSelected - 1);
    }




    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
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
        // A view that is not directly inside the container yields -1, and then no result is set.
        int index = mContainer.indexOfChild(v);
        if (index != -1) {
            RelativeLayout container = (RelativeLayout) v;
            // The title comes from the row's first child, so each row must keep its TextView at
            // position 0 and its icon at position 1.
            TextView titleView = (TextView) container.getChildAt(0);
            Intent intent = new Intent();
            // Clicking row index 2 returns storyID 3.
            intent.putExtra("storyID", index + 1);
            intent.putExtra("storyTitle", titleView.getText().toString());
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

    private void setupClickListener() {
        int count = mContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            mContainer.getChildAt(i).setOnClickListener(this);
        }
    }

    private void setupDefaultSelectedState(int index) {
        View v = mContainer.getChildAt(index);
        if (v != null) {
            RelativeLayout container = (RelativeLayout) v;
            View iconImageView = container.getChildAt(1);
            if (iconImageView != null) {
                iconImageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
