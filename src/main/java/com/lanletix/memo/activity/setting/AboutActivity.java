/*
 * Shows the about screen: the overrides supply the activity_about layout and, in initializeView,
 * set the centered title, make two rows open the web-view page and the guide, and fill the version
 * label from the installed package info; initializeData does nothing.
 */
package com.lanletix.memo.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.GuideActivity;
import com.lanletix.memo.activity.WebViewActivity;
import com.lanletix.memo.activity.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    /**
     * Starts this screen from any activity with a plain explicit intent and no extras.
     */
    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initializeView() {
        setNavigationCenter("关于点滴");

        findViewById(R.id.rl_about_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.openActivity(AboutActivity.this);
            }
        });

        findViewById(R.id.rl_about_welcome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideActivity.openActivity(AboutActivity.this, true);
            }
        });

        // Looks up this app's own package; versionName is shown after the label prefix, and if the
        // lookup throws NameNotFoundException the trace is printed and the label keeps the text
        // from the layout.
        final TextView versionTextView = findViewById(R.id.text_about_version);
        PackageInfo pinfo = null;
        try {
            pinfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            String versionName = pinfo.versionName;
            versionTextView.setText("版本号 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initializeData() {

    }
}
