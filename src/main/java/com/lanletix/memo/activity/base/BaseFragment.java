/*
 * Base fragment that inflates the subclass layout in onCreateView and runs initView then initData
 * before returning the root view. It keeps the Context from onAttach and returns it from
 * getContext. Toast and progress calls are forwarded to the host, which must therefore be a
 * BaseActivity. Clicks delivered to this fragment as a listener reach the onViewClick hook.
 */
package com.lanletix.memo.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * @Description The Base Fragment
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView; null before that runs.
     */
    protected View fragmentRootView;

    public String userId;
    /**
     * Saved in onAttach; getContext and the progress helpers read this value.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public Context getContext() {
        return this.mContext;
    }

    public Activity getCurrentActivity() {
        // Assumes the fragment was attached with an Activity as its context.
        return (Activity) this.mContext;
    }

    public void showToast(String msg) {
        // The toast helpers check getActivity, so they do nothing while detached. The progress
        // helpers below use the stored context without that check.
        Activity activity = getActivity();
        if (activity != null) ((BaseActivity) activity).showToast(msg);
    }

    public void showToast(String msg, int duration) {
        Activity activity = getActivity();
        if (activity != null) ((BaseActivity) activity).showToast(msg, duration);
    }

    public void showErrorToast(String msg) {
        Activity activity = getActivity();
        if (activity != null) ((BaseActivity) activity).showErrorToast(msg);
    }

    public void showNetErrorToast() {
        Activity activity = getActivity();
        if (activity != null) ((BaseActivity) activity).showNetErrorToast();
    }

    public void showProgress() {
        ((BaseActivity) this.mContext).showProgress();
    }

    public void showProgress(String msg) {
        ((BaseActivity) this.mContext).showProgress(msg);
    }

    public void dismissProgress() {
        ((BaseActivity) this.mContext).dismissProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // system adds the returned view.
        fragmentRootView = inflater.inflate(getRootViewLayout() , container , false);
        initView(fragmentRootView);
        // Runs after initView, so data loading can use the views it found.
        initData();
        return fragmentRootView;
    }

    protected abstract int getRootViewLayout();

    protected abstract void initView(View v);

    protected abstract void initData();

    protected void onViewClick(View v){

    }

    @Override
    public void onClick(View v) {
        // Any view given this fragment as its click listener is routed here to the onViewClick
        // hook.
        onViewClick(v);
    }
}
