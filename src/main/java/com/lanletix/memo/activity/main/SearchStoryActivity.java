/*
 * Hosts a story search screen with a search bar on top and a SearchStoryFragment below that shows
 * the results. Submitting keywords sends a SEARCH_STORY request with the user's UID and the
 * keyword while a progress indicator shows. On success the MemoNodes list is parsed and passed
 * directly to the fragment's onRefreshResult; failures and timeouts only hide the progress
 * indicator.
 */
package com.lanletix.memo.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.widget.CommonSearchBar;

import java.util.HashMap;

public class SearchStoryActivity extends BaseActivity implements IResponseExtension {


    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void openActivity(Activity context) {
        Intent intent = new Intent(context, SearchStoryActivity.class);
        context.startActivity(intent);
    }

    @Bind(R.id.common_searchbar)
    CommonSearchBar mCommonSearchBar;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_search_story;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("搜索我的回忆");
        mCommonSearchBar.setOnSearchInputListener(new CommonSearchBar.OnSearchInputListener() {
            @Override
            public void onDone(String keywords) {
                search(keywords);
            }
        });
        // Adds the results fragment only when none with its tag exists, so a recreated activity
        // reuses the restored fragment instead of adding a second one.
        if (getSupportFragmentManager().findFragmentByTag(SearchStoryFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_search_fragment, SearchStoryFragment.newInstance(), SearchStoryFragment.TAG).commit();
        }
    }

    private void search(String keywords) {
        // Empty or null keywords show a toast and send nothing, so no progress indicator is left
        // on screen.
        if (TextUtils.isEmpty(keywords)) {
            showToast("搜索关键字不能为空");
            return;
        }
        showProgress();
        HashMap<String, String> params = new HashMap();
        params.put("UID", UserService.getInstance(this).getUID());
        params.put("KeyWord", keywords);

        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.SEARCH_STORY)
                .setParamter(params)
                .setTag(this)
                .setResponse(this)
                .build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests that search enqueued with this activity as their tag.
        NetworkClient.getInstance().cancel(this);
    }

    @Override
    public void onSuccess(Object object) {
        dismissProgress();
        ListDataBean memoNodes = JsonParse.getMemoFeed(object.toString(), "MemoNodes");
        // Found by the same tag used when it was added in initializeView.
        SearchStoryFragment fragment = (SearchStoryFragment) getSupportFragmentManager().findFragmentByTag(SearchStoryFragment.TAG);
        fragment.onRefreshResult(memoNodes.getData());
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        dismissProgress();
    }

    @Override
    public void onTimeout() {
        dismissProgress();
    }
}
