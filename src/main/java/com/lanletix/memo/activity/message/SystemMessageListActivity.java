/*
 * Lists the stored system announcements for the user id passed in the intent and keeps their read
 * state in step with MessageDao. onReceiveIntent stores userId, initializeData builds the DAO from
 * it and fills the adapter that initializeView created, so the list is loaded in two passes. A tap
 * opens the detail screen, then marks the row read in memory, on screen and in the table. A long
 * press deletes one row after a confirm dialog, and the 清除 button empties the table.
 */
package com.lanletix.memo.activity.message;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.adapter.SystemMessageAdapter;
import com.lanletix.memo.dao.MessageDao;
import com.lanletix.memo.modle.entity.NotifyMessageBean;
import com.lanletix.memo.widget.TheAlertDialog;

import java.util.Collections;
import java.util.List;

/**
 * 系统公告列表: the announcements stored in tb_system_notify, unread ones first. A row opens
 * SystemMessageDescActivity and is then stored as read.
 */
public class SystemMessageListActivity extends BaseActivity {

    /**
     * Views and DAO shared by the click handlers; messageDao only exists once initializeData has
     * run.
     */
    private RecyclerView mRecyclerView;
    private SystemMessageAdapter mAdapter;
    private MessageDao messageDao;

    /**
     * Static launcher; the userId extra is read back in onReceiveIntent.
     */
    public static void openActivity(Activity activity, String userId) {
        Intent intent = new Intent(activity, SystemMessageListActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // userId is an inherited field and must be set here, before initializeData passes it to
        // MessageDao.
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        // cancelAll removes every notification this app has posted, not only announcement notices.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_common_recycler_view;
    }

    @Override
    protected void initializeView() {
        setNavigationCenter("系统公告");
        // The null check covers a tap that comes before initializeData has created the DAO; the
        // table is emptied first, then the adapter is given null in place of a list.
        setNavigationRight("清除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageDao != null) {
                    messageDao.clearSystemMessage();
                    mAdapter.refreshData(null);
                }
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_activity_common);
        mAdapter = new SystemMessageAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<NotifyMessageBean.SystemNotify>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, NotifyMessageBean.SystemNotify notify, int position) {
                // The detail screen greys out an announcement that was already read.
                SystemMessageDescActivity.openActivity(SystemMessageListActivity.this, notify.getTitle(),
                        notify.getContent(), notify.getTime(), "1".equals(notify.getIsRead()));
                // The read flag is changed only after the detail screen was opened with the old
                // value, so a first open is not shown as already read.
                notify.setIsRead("1");
                // Redraws the row with its new flag; it stays in the unread block until the list
                // is loaded again.
                mAdapter.notifyDataSetChanged();
                // Persists the flag, so the next initializeData puts this row among the read ones.
                messageDao.updateSystemNotifyMessage(notify);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final NotifyMessageBean.SystemNotify notify, int position) {
                new TheAlertDialog.Builder(SystemMessageListActivity.this)
                        .setTitle("删除提示")
                        .setMessage("你确定删除这条系统公告吗？")
                        .setOthers(new String[]{"取消", "删除"}, new TheAlertDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Position 1 is "删除" in the options array; "取消" at 0 does nothing.
                                // The row leaves the adapter list first, then the table row whose
                                // S_SID equals the notify's SIID is deleted.
                                if (position == 1) {
                                    mAdapter.getDatas().remove(notify);
                                    mAdapter.notifyDataSetChanged();
                                    messageDao.deleteMessageWithParameter("tb_system_notify", "S_SID=?",
                                            new String[]{notify.getSIID()});
                                }
                            }
                        })
                        .builder().show();
                // Reports the long press as handled.
                return true;
            }
        });
    }

    @Override
    protected void initializeData() {
        messageDao = new MessageDao(this, userId);
        // Unread first, then read; each part newest first.
        List<NotifyMessageBean.SystemNotify> unread = messageDao.queryAllSystemNotifies("is_read=?", new String[]{"0"});
        Collections.reverse(unread);
        mAdapter.refreshData(unread);
        List<NotifyMessageBean.SystemNotify> read = messageDao.queryAllSystemNotifies("is_read=?", new String[]{"1"});
        Collections.reverse(read);
        mAdapter.appendData(read);
    }
}
