/*
 * Shows the stored story-video results for the user id passed in the intent, using a CommonAdapter
 * built inline. onReceiveIntent stores userId, initializeData creates VideoMsgDao with it and
 * fills the adapter that initializeView made. Each row shows the title, a formatted time and a
 * done or failed label. A tap does nothing. A long press confirms, deletes through the DAO and
 * reloads the whole list from the table.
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

import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.dao.VideoMsgDao;
import com.lanletix.memo.modle.entity.VideoResultBean;
import com.lanletix.memo.tools.Utils;
import com.lanletix.memo.widget.TheAlertDialog;

import java.util.ArrayList;

/**
 * 视频合成消息列表: the story-video results stored in video_msg (push 11), newest first. A long
 * press deletes one.
 */
public class VideoMessageListActivity extends BaseActivity {

    /**
     * Starts with an empty list so the RecyclerView can be attached before any data is read.
     */
    private CommonAdapter<VideoResultBean.MessagesBean> mAdapter;
    /**
     * Created only in initializeData; the delete handler uses it without a null check.
     */
    private VideoMsgDao videoMsgDao;

    /**
     * Static launcher; the userId extra is read back in onReceiveIntent.
     */
    public static void openActivity(Activity activity, String userId) {
        Intent intent = new Intent(activity, VideoMessageListActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // Inherited field; it has to be set before initializeData passes it to VideoMsgDao.
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        // cancelAll removes every notification this app has posted, not only video ones.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_common_recycler_view;
    }

    @Override
    protected void initializeView() {
        setNavigationCenter(getString(R.string.video_msg_title));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_activity_common);
        // convert fills one row; R.layout.item_video_message must hold the three text views it
        // writes.
        mAdapter = new CommonAdapter<VideoResultBean.MessagesBean>(this, R.layout.item_video_message,
                new ArrayList<VideoResultBean.MessagesBean>()) {
            @Override
            protected void convert(ViewHolder holder, VideoResultBean.MessagesBean video, int position) {
                holder.setText(R.id.text_video_message_title, video.getTitle());
                // The stored time is passed to Utils.getChatTime and shown as that method formats
                // it.
                holder.setText(R.id.text_video_message_time, Utils.getChatTime(video.getTime()));
                // The server answers "0" for a video that was made.
                holder.setText(R.id.text_video_message_status, getString("0".equals(video.getStatus())
                        ? R.string.video_msg_status_done : R.string.video_msg_status_failed));
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<VideoResultBean.MessagesBean>() {
            // Taps are ignored; only the long press acts on a row.
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, VideoResultBean.MessagesBean video, int position) {
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final VideoResultBean.MessagesBean video, int position) {
                new TheAlertDialog.Builder(VideoMessageListActivity.this)
                        .setTitle("删除提示")
                        .setMessage(getString(R.string.video_msg_delete))
                        .setOthers(new String[]{"取消", "删除"}, new TheAlertDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Rows are keyed by memo and user, so every result of that memo
                                // goes; the list is read again to show what is kept.
                                if (position == 1) {
                                    // Both ids come from the pressed row.
                                    videoMsgDao.deleteVideoMsgByMIDAndUID(video.getMID(), video.getUID());
                                    // The list is replaced with a fresh read, the same call
                                    // initializeData uses, instead of removing one item.
                                    mAdapter.refreshData(videoMsgDao.getAllVideoMsg());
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
        videoMsgDao = new VideoMsgDao(this, userId);
        // The whole table is read once when the screen opens; nothing else reloads it apart from a
        // delete.
        mAdapter.refreshData(videoMsgDao.getAllVideoMsg());
    }
}
