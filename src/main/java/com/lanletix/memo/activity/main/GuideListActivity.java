/*
 * Lists usage-guide topics and opens each one as a web page. initializeView binds the activity,
 * which attaches the four row click handlers to onViewClick. onCreateViewAfter sets the navigation
 * title. onViewClick then maps each row id to a fixed page address passed to WebViewActivity.
 */
package com.lanletix.memo.activity.main;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.WebViewActivity;
import com.lanletix.memo.activity.base.BaseActivity;

public class GuideListActivity extends BaseActivity {

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_guide_list;
    }

    @Override
    protected void initializeView() {
        // The click handlers on the four rows exist only after this bind call.
        ButterKnife.bind(this);
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        setNavigationCenter("使用引导");
    }

    @OnClick({
            R.id.rl_how_transform,
            R.id.rl_how_post,
            R.id.rl_why_not_receive,
            R.id.rl_shared_memories,
    })
    public void onViewClick(View view) {
        // The branch is chosen by the clicked view's id. An id that matches none of the four cases
        // does nothing.
        switch (view.getId()) {
            case R.id.rl_how_transform:
                WebViewActivity.openActivity(this, "http://app-site.example/mobile/videotransform.html");
                break;
            case R.id.rl_how_post:
                WebViewActivity.openActivity(this, "http://app-site.example/mobile/howpost.html");
                break;
            case R.id.rl_why_not_receive:
                WebViewActivity.openActivity(this, "http://app-site.example/mobile/unreceive.html");
                break;
            case R.id.rl_shared_memories:
                WebViewActivity.openActivity(this, "http://app-site.example/mobile/shareMemo.html");
                break;

        }
    }
}
