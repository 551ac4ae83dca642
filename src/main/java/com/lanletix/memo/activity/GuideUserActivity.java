/*
 * Shows hint pages one at a time over the main screen. mPages holds the pages in layout order and
 * mCurrentPage the index of the visible one. Each tap on the root moves forward one page. A tap on
 * the last page, or back from any page, calls close(), which records the guide as seen unless
 * isShow is set.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.tools.SharedPreferenceUtility;

/**
 * Full-screen overlay over the main screen on its first start: two pages of hints, each tap shows
 * the next, the last tap (or back) closes it. Opened with isShow true it only shows; otherwise
 * closing also records that the main page guide was seen.
 */
public class GuideUserActivity extends BaseActivity {

    private boolean isShow;
    private View[] mPages;
    private int mCurrentPage;

    public static void openActivity(Activity activity, boolean isShow) {
        Intent intent = new Intent(activity, GuideUserActivity.class);
        intent.putExtra("isShow", isShow);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Requested before super.onCreate, which sets the content view; once content is set, the
        // window feature can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        isShow = intent.getBooleanExtra("isShow", false);
    }

    @Override
    protected boolean toolbarIsEnable() {
        return false;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_guide_user;
    }

    @Override
    protected void initializeView() {
        mPages = new View[]{findViewById(R.id.rl_guide_user_page1), findViewById(R.id.rl_guide_user_page2)};
        findViewById(R.id.fl_guide_user_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPage();
            }
        });
    }

    private void showNextPage() {
        // With two pages, the first tap hides page 1 and shows page 2 (index 1). The second tap
        // reaches the else branch and closes.
        if (mCurrentPage < mPages.length - 1) {
            mPages[mCurrentPage].setVisibility(View.GONE);
            mCurrentPage++;
            mPages[mCurrentPage].setVisibility(View.VISIBLE);
        } else {
            close();
        }
    }

    private void close() {
        if (!isShow) {
            // Only an opening with isShow false marks the main page guide as seen, so a replay
            // leaves the flag as it is.
            SharedPreferenceUtility.setAppMainPageOpen(this, true);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
