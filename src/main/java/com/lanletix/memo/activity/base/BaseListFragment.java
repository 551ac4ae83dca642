/*
 * Paged list fragment on top of BaseFragment. A SwipeRefreshLayout handles pull-to-refresh, and an
 * XRecyclerView handles load-more with its own pull refresh turned off. onRefresh and onLoadNext
 * each call onRequest with a page number, guarded by isRefreshing and isLoadNexting so only one
 * request runs at a time. The subclass performs the request and then calls deliveryRequestResult,
 * notifyRequestError or notifyReleaseLoading. These clear the flag, stop the indicators and pass
 * data on to onRefreshResult or onLoadNextResult. A first-page refresh starts on its own once the
 * view is created.
 */
package com.lanletix.memo.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lanletix.memo.R;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

public abstract class BaseListFragment<T>  extends BaseFragment
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both views come from common_refresh_recyclerview, looked up in initView.
     */
    protected XRecyclerView mRecyclerView;
    protected SwipeRefreshLayout mRefreshLayout;

    /**
     * True from onRefresh until a result or error clears it; while set, onLoadNext is ignored, and
     * the reverse holds for isLoadNexting.
     */
    protected boolean isRefreshing;
    protected boolean isLoadNexting;

    /**
     * Page for the next onRequest. A refresh resets it to 1, load-more raises it, and a failed or
     * released load-more lowers it again.
     */
    protected int page = 1;

    @Override
    protected int getRootViewLayout() {
        return R.layout.common_refresh_recyclerview;
    }

    @Override
    protected void initView(View v) {
        mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_common);
        mRecyclerView = (XRecyclerView) v.findViewById(R.id.recycler_view_common);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View headerView = onObtainHeaderView();
        // The header is added before the adapter is set below.
        if (headerView != null) mRecyclerView.addHeaderView(onObtainHeaderView());

        //初始化RefreshLayout
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Only controls the swipe gesture; performForceRefresh still loads the first page.
        mRefreshLayout.setEnabled(refreshEnable());

        //初始化RecyclerView
        mRecyclerView.setLayoutManager(onObtainLayoutManager());

        // onObtainItemDecoration可以返回null
        RecyclerView.ItemDecoration itemDecoration = onObtainItemDecoration();
        if (itemDecoration != null) mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(onObtainListAdapter());

        //设置XRecyclerView
        mRecyclerView.setLoadingMoreEnabled(loadMoreEnable());
        // XRecyclerView pull refresh is off, so refreshing only goes through the
        // SwipeRefreshLayout and XRecyclerView only drives load-more.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListenerAdapter() {
            @Override
            public void onLoadMore() {
                onLoadNext();
            }
        });

        setupRecyclerViewDecor(mRecyclerView);
        setupRefreshLayoutDecor(mRefreshLayout);

        // Loads page 1 as soon as the view is ready.
        performForceRefresh();
    }

    public boolean refreshEnable() {
        return true;
    }

    public boolean loadMoreEnable() {
        return true;
    }

    /**
     * 自动下拉刷新第一页
     */
    public void performForceRefresh() {
        if (mRefreshLayout != null) {
            // post defers the work until the view has been laid out, so the spinner can show
            // before onRefresh starts the page 1 request.
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(true);
                    onRefresh();
                }
            });
        }
    }

    public abstract RecyclerView.Adapter onObtainListAdapter();

    public abstract RecyclerView.ItemDecoration onObtainItemDecoration();

    public abstract RecyclerView.LayoutManager onObtainLayoutManager();

    public abstract void onLoadNextResult(List<T> data);

    public abstract void onRefreshResult(List<T> data);

    public abstract void onRequest(int page);

    @Override
    public void onRefresh() {
        // Ignored while either request is running, so a refresh cannot overlap a load-more.
        if (!isRefreshing && !isLoadNexting) {
            isRefreshing = true;
            page = 1;
            onRequest(page);
            Log.e("第一次进入加载索引" , "====page===="+page);
        }
    }

    public void onLoadNext() {
        if (!isLoadNexting && !isRefreshing) {
            isLoadNexting = true;
            // Advanced before the request; for example, page 1 becomes 2 and drops back to 1 if
            // notifyRequestError runs.
            page ++;
            onRequest(page);
            Log.e("加载索引","====="+"page===" + page);
        }
    }

    private void setRequestFinish(List<T> ret){
        // Data counts as effective only when the list is non-null and has at least one item.
        boolean isLoadEffectiveData = ret != null && ret.size() > 0;
        if (isRefreshing) {
            this.mRefreshLayout.setRefreshing(false);
            isRefreshing = false;
            // A refresh that returns items resets load-more with setNoMore(false), so paging can
            // go on past an earlier end of list.
            if (isLoadEffectiveData){
            this.mRecyclerView.loadMoreComplete();
            mRecyclerView.setNoMore(false);
            }
            onRefreshResult(ret);
        }

        if (isLoadNexting) {
            isLoadNexting = false;
            // A load-more with no items, say an empty page 3, marks the end with setNoMore(true),
            // and page stays at 3.
            if (isCanLoadMore(isLoadEffectiveData)) {
                this.mRecyclerView.loadMoreComplete();
            } else {
                this.mRecyclerView.setNoMore(true);
            }
            onLoadNextResult(ret);
        }
    }

    /**
     * Default allows more pages only when the last page had items; override it to use another stop
     * rule.
     */
    public boolean isCanLoadMore(boolean isLoadEffectiveData) {
        return isLoadEffectiveData;
    }

    protected void deliveryRequestResult(ListDataBean<T> resultBean) {
        // A null result counts as a network failure. A result that fails checkData shows its
        // message as an error toast unless its code is 404. Both branches still pass getData on,
        // so the indicators always stop.
        if (resultBean == null) {
            notifyRequestError();
        } else {
            if (!checkData(resultBean)) {
                if (resultBean.getCode() != 404) {
                    showErrorToast(resultBean.getMsg());
                }
                setRequestFinish(resultBean.getData());
            } else {
                setRequestFinish(resultBean.getData());
            }
        }
    }

    protected boolean checkData(ListDataBean<T> result) {
        // Default success test; subclasses can make it stricter.
        return result.isSuccess();
    }

    /**
     * 网络请求失败
     */
    protected void notifyRequestError() {
        // A failed load-more lowers page back, so the next load-more asks for the same page again;
        // a failed refresh only stops the spinner.
        showNetErrorToast();
        if (isLoadNexting) {
            this.mRecyclerView.loadMoreComplete();
            isLoadNexting = false;
            page--;
        }
        if (isRefreshing) {
            this.mRefreshLayout.setRefreshing(false);
            isRefreshing = false;
        }
    }

    /**
     * Same reset as notifyRequestError but without the toast, for subclasses that end a request
     * without showing an error.
     */
    protected void notifyReleaseLoading() {
        if (isLoadNexting) {
            this.mRecyclerView.loadMoreComplete();

            isLoadNexting = false;
            page--;
        }

        if (isRefreshing) {
            this.mRefreshLayout.setRefreshing(false);
            isRefreshing = false;
        }
    }

    public void setupRecyclerViewDecor(XRecyclerView recyclerView) {

    }

    public void setupRefreshLayoutDecor(SwipeRefreshLayout refreshLayout) {

    }

    /**
     * Return a view to place above the list; null adds no header.
     */
    public View onObtainHeaderView() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
