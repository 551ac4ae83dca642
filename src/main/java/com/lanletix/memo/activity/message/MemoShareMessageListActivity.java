/*
 * Shows the current user's shared-memory messages stored in the local database, and lets the user
 * open, delete or clear them. initializeData loads the unread shares and then the read shares from
 * MessageDao, so unread entries sit above read ones. Tapping an item sends a QUERY_MEMO request,
 * and the reply decides what happens: the slice screen opens, a view-once secret is confirmed and
 * then removed, or the entry is dropped because the memo is gone. Tapping an avatar queries the
 * user and opens ProfileActivity. When the screen is destroyed, every listed entry is marked read
 * and written back on a background thread.
 */
package com.lanletix.memo.activity.message;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.adapter.MemoMessageAdapter;
import com.lanletix.memo.dao.MessageDao;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.NotifyMessageBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.widget.TheAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoShareMessageListActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in initializeView; it must be bound before the adapter is
     * attached.
     */
    @Bind(R.id.recycler_view_activity_common)
    RecyclerView mRecyclerView;

    /**
     * Created in initializeData for the current userId. It stays null until then, which the clear
     * button checks.
     */
    private MessageDao messageDao;
    private MemoMessageAdapter mAdapter;


    /**
     * The user id goes into the "userId" extra, which onReceiveIntent reads back into userId for
     * the DAO and for request parameters.
     */
    public static void openActivity(Activity activity, String userId) {
        Intent intent = new Intent(activity, MemoShareMessageListActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        NotificationManager nm = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening this screen cancels all notifications this app has shown, not only the memory
        // ones.
        nm.cancelAll();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_common_recycler_view;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // userId must be set before initializeData, because the DAO is keyed by it.
        this.userId = intent.getStringExtra("userId");
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("回忆消息");
        setNavigationRight("清除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check ignores the tap if initializeData has not yet created messageDao.
                // Clearing empties both the database and the adapter.
                if (null != messageDao) {
                    // 将数据库内存储的回忆消息移除，并清空列表
                    messageDao.clearShare();
                    mAdapter.refreshData(null);
                }
            }
        });
        // On an avatar tap, a QUERY_USER request is sent with UID (the current user) and PUID (the
        // sharer). Only a successful reply opens the profile and marks the entry read. A failure,
        // or a reply whose isSuccess is false, just hides the progress indicator.
        mAdapter = new MemoMessageAdapter(this, new MemoMessageAdapter.OnActionListener() {
            @Override
            public void onClickAvatar(final NotifyMessageBean.Share share) {
                showProgress();
                NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                        .setMessageType(Constants.CMD.QUERY_USER)
                        .setParamter("UID", userId)
                        .setParamter("PUID", share.getUID())
                        .setResponse(new IResponse() {
                            @Override
                            public void onSuccess(Object object) {
                                dismissProgress();
                                UserInfoBean userInfoBean =
                                        JsonParse.getSingleOBj(object.toString(), UserInfoBean.class);
                                if (userInfoBean.isSuccess()) {
                                    //启动用户信息页面
                                    ProfileActivity.openActivity(MemoShareMessageListActivity.this, userId, userInfoBean);
                                    // Marks the entry read only in memory. The database is updated
                                    // in onDestroy.
                                    handleRead(share);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                dismissProgress();
                            }
                        }).build());
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<NotifyMessageBean.Share>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final NotifyMessageBean.Share share, int position) {
                // A secret item (openStat "3" with type "0") asks for confirmation before any
                // request is sent. Every other item queries the server right away.
                if (share.getOpenStat().equals("3") && share.getType().equals("0")) { //密咪
                    handleMimi(share);
                } else {
                    showProgress();

                    // The request body holds UID, PUID, MID and Authorized. The same body is built
                    // in handleMimi.
                    JSONObject messageBody = new JSONObject();
                    try {
                        messageBody.put("UID", userId);
                        messageBody.put("PUID", share.getUID());
                        messageBody.put("MID", share.getMID());
                        messageBody.put("Authorized", share.isShareMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                            .setMessageType(Constants.CMD.QUERY_MEMO)
                            .setMessageBody(messageBody.toString())
                            .setResponse(new IResponse() {
                                @Override
                                public void onSuccess(Object object) {
                                    dismissProgress();

                                    MemoFeedBean singleOBj = JsonParse.getSingleOBj(object.toString(), MemoFeedBean.class);
                                    if (singleOBj.isSuccess()) {
                                        // The share type decides the password case. For example, a
                                        // security memo with type "1" gives 1 < 3 and goes to
                                        // handleMimiDetail, while type "3" opens the slice screen
                                        // directly and is marked read.
                                        int MsgType = Integer.parseInt(share.getType());
                                        if (singleOBj.isSecurity() && MsgType < 3) { //密码保护
                                            handleMimiDetail(singleOBj, share);
                                        } else {
                                            MessageSliceActivity.openActivity(MemoShareMessageListActivity.this, singleOBj, singleOBj.getMID());
                                            handleRead(share);
                                        }
                                    } else {
                                        // Status "2" (deleted) and status "3" (no longer public)
                                        // both show a toast and remove the entry from the list and
                                        // the database. Any other failure status leaves the list
                                        // as it is, with no message.
                                        if ("2".equals(singleOBj.getStatus())) {
                                            showToast("该回忆已被删除");
                                            //从消息列表移除
                                            deleteData(share);
                                        } else if ("3".equals(singleOBj.getStatus())) {
                                            showToast("此回忆已不再公开");
                                            //从消息列表移除
                                            deleteData(share);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    dismissProgress();
                                }
                            }).build());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final NotifyMessageBean.Share share, int position) {
                new TheAlertDialog.Builder(MemoShareMessageListActivity.this)
                        .setTitle("删除提示")
                        .setMessage("你确定删除这条回忆消息吗？")
                        .setOthers(new String[]{"取消", "删除"}, new TheAlertDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                if (position == 1) {
                                    mAdapter.getDatas().remove(share);
                                    mAdapter.notifyDataSetChanged();
                                    String whereClause = "tb_id=?";
                                    String[] whereArgs = new String[]{String.valueOf(share.getTBID())};
                                    messageDao.deleteMessageWithParameter("tb_share", whereClause, whereArgs);
                                }
                            }
                        })
                        .builder().show();
                return true;
            }
        });
    }

    /**
     * Runs after the user confirms a secret item. A successful query removes the share from the
     * list and the database before the slice screen opens, so the secret can be opened from here
     * only once. On a status "2" or "3" failure, only a toast is shown and the entry stays, unlike
     * in the normal item path.
     */
    private void handleMimi(final NotifyMessageBean.Share share) {
        new TheAlertDialog.Builder(MemoShareMessageListActivity.this)
                .setTitle("这是一个秘密你看后即会销毁")
                .setOthers(new String[]{"取消", "确定"}, new TheAlertDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (position == 1) {
                            showProgress();

                            JSONObject messageBody = new JSONObject();
                            try {
                                messageBody.put("UID", userId);
                                messageBody.put("PUID", share.getUID());
                                messageBody.put("MID", share.getMID());
                                messageBody.put("Authorized", share.isShareMessage());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                                    .setMessageType(Constants.CMD.QUERY_MEMO)
                                    .setMessageBody(messageBody.toString())
                                    .setResponse(new IResponse() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            dismissProgress();

                                            MemoFeedBean singleOBj = JsonParse.getSingleOBj(object.toString(), MemoFeedBean.class);
                                            if (singleOBj.isSuccess()) {
                                                //从消息列表移除
                                                List<NotifyMessageBean.Share> datas = mAdapter.getDatas();
                                                datas.remove(share);
                                                // Passes back the same list object the adapter
                                                // returned, now without the share, so the adapter
                                                // redraws from it.
                                                mAdapter.refreshData(datas);
                                                //数据库移除
                                                String whereClause = "tb_id=?";
                                                String[] whereArgs = new String[]{String.valueOf(share.getTBID())};
                                                // The boolean result is only logged. The slice
                                                // screen opens whether or not the row was deleted.
                                                boolean b = messageDao.deleteMessageWithParameter("tb_share", whereClause, whereArgs);
                                                Log.i("TAG", "delete:" + b);
                                                MessageSliceActivity.openActivity(MemoShareMessageListActivity.this, singleOBj, singleOBj.getMID());
                                            } else {
                                                if ("2".equals(singleOBj.getStatus())) {
                                                    showToast("该回忆已被删除");
                                                } else if ("3".equals(singleOBj.getStatus())) {
                                                    showToast("此回忆已不再公开");
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String errorMsg) {
                                            dismissProgress();
                                        }
                                    })
                                    .build());
                        }
                    }
                }).builder().show();
    }

    /**
     * 构建只含 Authorized 字段的参数
     *
     * @param authorized Authorized 字段的值
     */
    private JSONObject getAuthorizedParams(boolean authorized) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Authorized", authorized);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The memo was already fetched by the item click, so confirming sends no new request. It
     * removes the share from the list and the database, then opens the slice screen with the memo
     * it already has.
     */
    private void handleMimiDetail(final MemoFeedBean memo, final NotifyMessageBean.Share share) {
        new TheAlertDialog.Builder(MemoShareMessageListActivity.this)
                .setTitle("这是一个秘密你看后即会销毁")
                .setOthers(new String[]{"取消", "确定"}, new TheAlertDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (position == 1) {
                            //从消息列表移除
                            List<NotifyMessageBean.Share> datas = mAdapter.getDatas();
                            datas.remove(share);
                            mAdapter.refreshData(datas);
                            //数据库移除
                            String whereClause = "tb_id=?";
                            String[] whereArgs = new String[]{String.valueOf(share.getTBID())};
                            boolean b = messageDao.deleteMessageWithParameter("tb_share", whereClause, whereArgs);
                            Log.i("TAG", "delete:" + b);

                            MessageSliceActivity.openActivity(MemoShareMessageListActivity.this, memo, memo.getMID());
                        }
                    }
                }).builder().show();
    }

    @Override
    protected void initializeData() {
        // Uses mAdapter, so initializeView must have run first.
        messageDao = new MessageDao(this, userId);
        // Runs the same selection twice, with isread "0" and then "1". Unread rows replace the
        // adapter data and read rows are appended after them. For example, unread [a, b] and read
        // [c] become the list b, a, c.
        String selection = "isread=?";
        String[] selectionArgs = new String[]{"0"};//未读回忆
        List<NotifyMessageBean.Share> allShares = messageDao.queryAllShares(selection, selectionArgs);
        sort(allShares);
        mAdapter.refreshData(allShares);

        selectionArgs = new String[]{"1"};//已读回忆
        List<NotifyMessageBean.Share> readShares = messageDao.queryAllShares(selection, selectionArgs);
        sort(readShares);
        mAdapter.appendData(readShares);
    }

    /**
     * 将数据倒序排列
     *
     * @param memos 待处理的列表
     */
    private void sort(List<NotifyMessageBean.Share> memos) {
        // Reverses the list passed in, in place; no copy is made.
        Collections.reverse(memos);
    }

    //===========================事件处理=====================================
    @Override
    public void onResume() {
        super.onResume();
        // Registers on resume and unregisters on pause, so avatar events refresh the list only
        // while the screen is visible. EventBus rejects a second registration of the same
        // subscriber, so the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 将列表内所有消息标记为已读，并写回数据库
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NotifyMessageBean.Share> shareMessages = mAdapter.getDatas();
                List<NotifyMessageBean.Share> shareMessagesToUpdate = new ArrayList<>();
                if (null != shareMessages && shareMessages.size() != 0) {
                    for (int i = 0; i < shareMessages.size(); i++) {
                        NotifyMessageBean.Share share = shareMessages.get(i);
                        share.setIsRead("1");//列表每个item都转换为已读
                    }
                    //更新到DB
                    messageDao.insertShareMessages(shareMessages);
                }
            }
        }).start();
    }


    //从消息列表和数据库中删除 并更新UI
    private void deleteData(NotifyMessageBean.Share share) {
        // The entry is removed from the in-memory list first and the UI is refreshed, then its
        // tb_share row is deleted by tb_id.
        mAdapter.getDatas().remove(share);
        mAdapter.notifyDataSetChanged();
        String whereClause = "tb_id=?";
        String[] whereArgs = new String[]{String.valueOf(share.getTBID())};
        messageDao.deleteMessageWithParameter("tb_share", whereClause, whereArgs);
    }

    @Subscribe
    public void onFileLoadEvent(FileLoadEvent event) {
        // Only a finished avatar download (progress 100) redraws the list, so newly arrived
        // avatars show up. Other file types and partial progress are ignored.
        if (event.fileHeader.getType() == Constants.CMD.FILE_TYPE_AVATAR && event.progress == 100) {
            mAdapter.notifyDataSetChanged();
        }
    }

    //更新阅读状态
    private void handleRead( NotifyMessageBean.Share share) {
        // Changes only the share's in-memory flag and redraws the list. onDestroy persists the
        // flag.
        List<NotifyMessageBean.Share> datas = mAdapter.getDatas();
        share.setIsRead("1");
        mAdapter.notifyDataSetChanged();
    }
}
