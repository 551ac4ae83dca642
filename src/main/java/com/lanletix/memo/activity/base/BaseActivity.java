/*
 * Gives every screen a shared setup. onCreate sets the subclass layout, turns on dark status bar
 * icons where the platform allows it, then calls the hooks in a fixed order: onReceiveIntent,
 * toolbar setup, initializeView, decorationToolBar, onCreateViewAfter and initializeData. This
 * order lets subclasses read intent extras before any view work starts. getToolBar looks up the
 * toolbar views once, and the setNavigation* helpers then reuse them. The center setters create
 * their views on first use when the layout has none. The class also keeps one reusable Toast, one
 * loading dialog slot, a centered error toast and a connectivity check.
 */
package com.lanletix.memo.activity.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletix.common.widget.widget.LoadingDialog;
import com.lanletix.memo.R;

/**
 * @Description 创建BaseActivity
 * 1. 创建基于AppCompatActivity的Activity
 * 2. 把Toolbar设置为Activit的Actionbar
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set by getToolBar inside setupToolbar. It stays null when toolbarIsEnable returns false, yet
     * onCreate still passes it to decorationToolBar.
     */
    public Toolbar mToolbar;
    /**
     * Shared by showToast, so a new message reuses this toast and replaces the current text
     * instead of stacking a second toast.
     */
    public Toast toast;
    /**
     * Not assigned here; subclasses fill it themselves, for example from intent extras.
     */
    public String userId;
    /**
     * Holds only the most recently created loading dialog; showProgress replaces it only when no
     * dialog is showing.
     */
    protected LoadingDialog mProgressDialog;
    protected TextView mNavigationCenterText;
    protected ImageView mNavigationCenterIcon;
    protected ImageView mNavigationRightIcon;
    protected TextView mNavigationRightButton;

    /**
     * Each id missing from the layout leaves its field null. The setNavigationCenter overloads
     * then build their own view, while the setNavigationRight overloads use the field as found.
     */
    protected Toolbar getToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mNavigationCenterIcon = (ImageView) findViewById(R.id.image_toolbar_center_icon);
        mNavigationCenterText = (TextView) findViewById(R.id.text_toolbar_center_text);
        mNavigationRightIcon = (ImageView) findViewById(R.id.image_toolbar_right_icon);
        mNavigationRightButton = (TextView) findViewById(R.id.text_toolbar_right);
        return mToolbar;
    }

    /**
     * 设置导航栏中间Title TextView
     * @param text 文字显示
     */
    protected void setNavigationCenter(CharSequence text) {
        // Built once, centered, with 18sp text in the primary color, and added to mToolbar; later
        // calls only change the text. mToolbar must already be set, which setupToolbar does.
        if (mNavigationCenterText == null) {
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mNavigationCenterText = new TextView(this);
            mNavigationCenterText.setLayoutParams(params);
            mNavigationCenterText.setTextSize(18);
            mNavigationCenterText.setTextColor(getResources().getColor(R.color.colorPrimary));
            mToolbar.addView(mNavigationCenterText, params);
        }
        mNavigationCenterText.setVisibility(View.VISIBLE);
        mNavigationCenterText.setText(text);
    }

    /**
     * 设置导航栏中间ImageView
     * @param resId 资源ID
     */
    protected void setNavigationCenter(@DrawableRes int resId){
        // Same lazy pattern as the text version: the icon view is built once, centered and added
        // to mToolbar.
        if (mNavigationCenterIcon == null) {
            mNavigationCenterIcon = new ImageView(this);
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mNavigationCenterIcon.setLayoutParams(params);
            mToolbar.addView(mNavigationCenterIcon, params);
        }
        mNavigationCenterIcon.setVisibility(View.VISIBLE);
        mNavigationCenterIcon.setImageResource(resId);
    }

    /**
     * 设置ToolBar右侧ImageView
     * @param resId 资源ID
     */
    protected void setNavigationRight(@DrawableRes int resId) {
        // Unlike the center setters, this creates no view, so the layout must contain
        // image_toolbar_right_icon.
        mNavigationRightIcon.setImageResource(resId);
        mNavigationRightIcon.setVisibility(View.VISIBLE);

    }

    /**
     * Sets only the click handler and visibility; the picture comes from the layout or the other
     * overload.
     */
    protected void setNavigationRight(View.OnClickListener listener) {
        mNavigationRightIcon.setOnClickListener(listener);
        mNavigationRightIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 设置ToolBar右侧TextView
     * @param text 文字显示
     */
    protected void setNavigationRight(CharSequence text, View.OnClickListener listener) {
        // The right text button and the right icon are separate views, so showing one does not
        // hide the other.
        mNavigationRightButton.setVisibility(View.VISIBLE);
        mNavigationRightButton.setText(text);
        mNavigationRightButton.setOnClickListener(listener);
    }

    /**
     * 加载时显示的Progress
     */
    public void showProgress() {
        // A new dialog is built only when none exists or the last one has closed, so repeated
        // calls during loading leave one dialog on screen.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new LoadingDialog(this , "");
            mProgressDialog.show();
        }
    }

    /**
     * Same rule as showProgress(), but with the given message.
     */
    public  void showProgress(String string) {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new LoadingDialog(this, string);
            mProgressDialog.show();
        }
    }

    /**
     * 关闭Progress显示
     */
    public void dismissProgress() {
        // Does nothing when no dialog was created or it has already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the hooks, because getToolBar and initializeView look up views in this
        // layout.
        setContentView(getContentViewLayoutId());
        //浅色状态栏（深色图标）
        if (Build.VERSION.SDK_INT >= 23){
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, hence the version check.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        //在初始化view之前处理一些数据
        onReceiveIntent(getIntent());

        // 初始化ToolBar
        if (toolbarIsEnable()) setupToolbar();

        //初始化View
        initializeView();
        // Runs even when toolbarIsEnable is false; overrides then receive a null toolbar.
        decorationToolBar(mToolbar);
        // 初始化数据
        onCreateViewAfter(savedInstanceState);
        // Runs last, so data loading can rely on the views and the toolbar set up above.
        initializeData();
    }

    /**
     * Default does nothing; override it to read extras before any view is bound.
     */
    protected void onReceiveIntent(Intent intent) {
    }

    /**
     * Layout resource passed to setContentView at the start of onCreate.
     */
    protected abstract int getContentViewLayoutId();

    /**
     * Return false to skip setupToolbar; the layout then needs no toolbar id.
     */
    protected boolean toolbarIsEnable() {
        return true;
    }

    /**
     * Installs the layout toolbar as the support action bar and hides its built-in title, so
     * setNavigationCenter supplies the title. The back icon finishes the activity.
     */
    private void setupToolbar() {
        Toolbar toolbar = getToolBar();
        setSupportActionBar(toolbar);
        //对toolbar进行设置
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected int obtainThemeColorPrimary() {
        TypedValue typedValue = new TypedValue();
        // The true argument follows attribute references until a final value is reached; data then
        // holds the packed color int.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    @TargetApi(19)
    private void requestSystemUI() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions skip it.
        if(Build.VERSION.SDK_INT >= 19)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * 初始化View
     */
    protected abstract void initializeView();

    /**
     * Called after initializeView and decorationToolBar, with the same state onCreate received.
     */
    protected void onCreateViewAfter(Bundle savedInstanceState) {

    };

    protected void initializeData(){

    };

    /**
     * Receives mToolbar after initializeView, so overrides can restyle a toolbar that already
     * holds its center and right views.
     */
    protected void decorationToolBar(Toolbar toolBar) {

    };

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * The first call creates the toast; later calls change its text and duration and show it
     * again, so quick messages replace each other.
     */
    public void showToast(String msg, int duration) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, duration);
        }else {
            toast.setText(msg);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public void showErrorToast(String msg) {
        // A local toast shadows the field, so error toasts never disturb the reusable plain toast.
        Toast toast = new Toast(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because Toast.setView takes the detached view.
        View layout = inflater.inflate(R.layout.transient_notification, null);

        TextView errorTextView = (TextView) layout.findViewById(R.id.tv_transient_notify_text);
        errorTextView.setText(msg);
        toast.setGravity(Gravity.CENTER , 0, 0);

        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows str_net_error with the same centered error styling.
     */
    public void showNetErrorToast() {
        showErrorToast(getString(R.string.str_net_error));
    }

    /*判断网络是否可用*/
    public boolean networkAvailable(){
        // Returns true only when there is an active network that reports connected; no active
        // network gives false.
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
