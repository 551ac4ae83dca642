/*
 * Loads the "url" extra into a WebView below the toolbar. The toolbar title starts as "用户协议" for
 * the agreement address and empty otherwise, then follows the page's own title. A WebViewClient
 * keeps link navigation inside this view, a WebChromeClient drives the progress bar, and back
 * walks the page history before closing the screen.
 */
package com.lanletix.memo.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;

/**
 * Shows one web page under the toolbar: the help pages, or the user agreement when no address is
 * given.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * 用户协议, opened from the register screen and from About.
     */
    public static final String URL_PROTOCOL = "http://app.example/mobile/protocol.html";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mUrl;

    public static void openActivity(Context context) {
        openActivity(context, URL_PROTOCOL);
    }

    public static void openActivity(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        mUrl = intent.getStringExtra("url");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initializeView() {
        // This is an exact string match, so any other address, including a variant of the
        // agreement one, starts with an empty title.
        setNavigationCenter(URL_PROTOCOL.equals(mUrl) ? "用户协议" : "");
        mProgressBar = (ProgressBar) findViewById(R.id.progress_web_view);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps links the user follows in this
                // view instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar hides only at 100, so it shows again when a new page starts loading.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page without a title leaves whatever title is already showing.
                if (!TextUtils.isEmpty(title)) {
                    setNavigationCenter(title);
                }
            }
        });
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages reached inside this view; only with no history left does
        // it close the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
