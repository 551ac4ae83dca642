/*
 * Shows one user's stored connection notifications in a list, with unread ones ahead of read ones.
 * The user can clear them all, delete one, approve a request or open the sender's profile.
 * MessageDao, created in initializeData with the user id from the launching intent, is the
 * persistent store, and the adapter's list is the in-memory copy that each action changes
 * alongside it. Profile and approve actions send a request through NetworkClient and update both
 * copies only after a successful reply. When the screen stops, every connection still held is
 * marked read and written back.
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.adapter.ConnectionMessageAdapter;
import com.lanletix.memo.dao.MessageDao;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.modle.entity.BaseBean;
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

public class ConnectionMessageListActivity extends BaseActivity implements ConnectionMessageAdapter.OnActionListener {

    /**
     * Filled by ButterKnife.bind in initializeView; the generated binder sets it back to null on
     * unbind.
     */
    @Bind(R.id.recycler_view_activity_common)
    RecyclerView mRecyclerView;
    private ConnectionMessageAdapter mAdapter;
    /**
     * Null until initializeData runs; the clear button checks for this, while the other handlers
     * assume it is already set.
     */
    private MessageDao messageDao;

    /**
     * Callers must pass the user id, because onReceiveIntent reads it under the "userId" key and
     * every DAO call and request depends on it.
     */
    public static void openActivity(Activity activity, String userId) {
        Intent intent = new Intent(activity, ConnectionMessageListActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        // Cancels every notification this app has posted when the screen opens, not only
        // connection ones.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_common_recycler_view;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("关注消息");
        setNavigationRight("清除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wipes the stored connections, then refreshes the adapter with null so the list
                // matches the emptied store.
                if (messageDao != null) {
                    messageDao.clearConnection();
                    mAdapter.refreshData(null);
                }

            }
        });
        // The activity is the adapter's OnActionListener, so row buttons reach onAllow and
        // onClickAvatar.
        mAdapter = new ConnectionMessageAdapter(this, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<NotifyMessageBean.Connection>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final NotifyMessageBean.Connection connection, int position) {
                // Queries the tapped sender's user info; the profile opens and the row is marked
                // read only when the reply parses as a success, while a failure just hides the
                // progress.
                showProgress();
                NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                        .setMessageType(Constants.CMD.QUERY_USER)
                        .setParamter("UID", userId)
                        .setParamter("PUID", connection.getUID())
                        .setResponse(new IResponse() {
                            @Override
                            public void onSuccess(Object object) {
                                dismissProgress();
                                UserInfoBean userInfoBean = JsonParse.getSingleOBj(object.toString(), UserInfoBean.class);
                                if (userInfoBean.isSuccess()) {
                                    ProfileActivity.openActivity(ConnectionMessageListActivity.this, userId, userInfoBean);
                                    handleReadOnly(connection);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                dismissProgress();
                            }
                        })
                        .build());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final NotifyMessageBean.Connection connection, int position) {
                new TheAlertDialog.Builder(ConnectionMessageListActivity.this)
                        .setTitle("删除提示")
                        .setMessage("你确定删除这条关注消息吗？")
                        .setOthers(new String[]{"取消", "删除"}, new TheAlertDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                // Index 1 is the second option in the dialog's array; any other
                                // choice keeps the row. The row leaves the adapter first so the
                                // list updates at once, then the row whose tb_id equals the
                                // connection's TBID is deleted from the tb_connection table.
                                if (position == 1) {
                                    mAdapter.getDatas().remove(connection);
                                    mAdapter.notifyDataSetChanged();
                                    String whereClause = "tb_id=?";
                                    String[] whereArgs = new String[]{String.valueOf(connection.getTBID())};
                                    messageDao.deleteMessageWithParameter("tb_connection", whereClause, whereArgs);
                                }

                            }
                        })
                        .builder().show();

                // Returning true marks the long press as handled.
                return true;
            }
        });
    }

    @Override
    protected void initializeData() {
        // Needs initializeView to have run first, since mAdapter is used below.
        messageDao = new MessageDao(this, userId);
        // Unread rows (isread "0") replace the list first and read rows ("1") are appended after
        // them, so unread ones always come first.
        String selection = "isread=?";
        String[] selectionArgs = new String[]{"0"};
        List<NotifyMessageBean.Connection> connections = messageDao.queryAllConnections(selection, selectionArgs);
        sort(connections);
        mAdapter.refreshData(connections);

        selectionArgs = new String[]{"1"};
        connections = messageDao.queryAllConnections(selection, selectionArgs);
        sort(connections);
        mAdapter.appendData(connections);
    }

    /**
     * Only reverses the DAO's order in place; for example, [a, b, c] is shown as [c, b, a].
     */
    private void sort(List<NotifyMessageBean.Connection> shares) {
        Collections.reverse(shares);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so avatar-load events arrive only while the
        // screen is in the foreground.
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
    }

    @Override
    protected void onStop() {
        super.onStop();
        List<NotifyMessageBean.Connection> datas = mAdapter.getDatas();
        List<NotifyMessageBean.Connection> list = new ArrayList<>();
        // With nothing shown there is nothing to mark, so the store is left untouched.
        if (datas == null || datas.size() == 0) {
            return;
        }

        // Every row still in the adapter is marked read and the whole list is written back, so the
        // next visit shows them all in the read group.
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).setIsRead("1");
        }
        messageDao.insertConnectionMessages(datas);
    }

    @Subscribe
    public void onFileLoadEvent(FileLoadEvent event) {
        // Redraws the whole list once an avatar download reaches 100 percent, so newly saved
        // avatars appear in the rows; other file types and partial progress are ignored.
        if (event.fileHeader.getType() == Constants.CMD.FILE_TYPE_AVATAR && event.progress == 100) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAllow(final NotifyMessageBean.Connection connection) {
        showProgress();
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.ALLOW_REQUEST)
                .setParamter("UID", userId)
                .setParamter("PUID", connection.getUID())
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        BaseBean baseBean = JsonParse.getBaseBean(null, object.toString());
                        if (baseBean.isSuccess()) {
                            handleRead(connection);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissProgress();
                    }
                })
                .build());

    }

    @Override
    public void onClickAvatar(final NotifyMessageBean.Connection connection) {
        showProgress();
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.QUERY_USER)
                .setParamter("UID", userId)
                .setParamter("PUID", connection.getUID())
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        UserInfoBean userInfoBean = JsonParse.getSingleOBj(object.toString(), UserInfoBean.class);
                        if (userInfoBean.isSuccess()) {
                            ProfileActivity.openActivity(ConnectionMessageListActivity.this, userId, userInfoBean);
                            handleReadOnly(connection);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissProgress();
                    }
                })
                .build());
    }

    /**
     * Marks the adapter's own object read, redraws, and replaces its stored row so the read flag
     * lasts past this screen.
     */
    private void handleReadOnly(NotifyMessageBean.Connection connection) {
        connection.setIsRead("1");
        mAdapter.notifyDataSetChanged();
        messageDao.replaceConnectionMessage(connection);
    }

    /**
     * Like handleReadOnly, but also records the approval with setAllowedOK before the row is
     * redrawn and saved.
     */
    private void handleRead(NotifyMessageBean.Connection connection) {
        connection.setIsRead("1");
        connection.setAllowedOK();
        mAdapter.notifyDataSetChanged();
        messageDao.replaceConnectionMessage(connection);
    }
}
