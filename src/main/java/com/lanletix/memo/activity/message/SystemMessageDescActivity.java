/*
 * Shows one system announcement whose title, content and time arrive entirely as intent extras;
 * nothing is loaded from the network or the database. Text for an announcement that has already
 * been read is drawn in a light grey.
 */
package com.lanletix.memo.activity.message;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;

public class SystemMessageDescActivity extends BaseActivity {

    @Bind(R.id.text_system_msg_title)
    TextView mTitleTextView;
    @Bind(R.id.text_system_msg_content)
    TextView mContentTextView;
    @Bind(R.id.text_system_msg_time)
    TextView mTimeTextView;


    /**
     * The extras use the keys "t", "c", "time" and "isRead", which initializeView reads back.
     */
    public static void openActivity(Activity activity, String title, String content, String time, boolean isRead) {
        Intent intent = new Intent(activity, SystemMessageDescActivity.class);
        intent.putExtra("t", title);
        intent.putExtra("c", content);
        intent.putExtra("time", time);
        intent.putExtra("isRead", isRead);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        NotificationManager nm = (NotificationManager)
                SystemMessageDescActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening an announcement cancels all notifications this app has shown.
        nm.cancelAll();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_system_notify_desc;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("系统公告");
        mTimeTextView.setText(getIntent().getStringExtra("time"));
        mTitleTextView.setText(getIntent().getStringExtra("t"));
        mContentTextView.setText(getIntent().getStringExtra("c"));
        // A missing "isRead" extra counts as false, so the text keeps the layout's default colors.
        if (getIntent().getBooleanExtra("isRead", false)) {
            mTimeTextView.setTextColor(getResources().getColor(R.color.colorD3D3D4));
            mTitleTextView.setTextColor(getResources().getColor(R.color.colorD3D3D4));
            mContentTextView.setTextColor(getResources().getColor(R.color.colorD3D3D4));
        }
    }

    @Override
    protected void initializeData() {

    }
}
