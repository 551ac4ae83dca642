/*
 * Shows the stored interaction messages for one user as a list, unread ones first, and lets the
 * user open, delete or clear them. initializeData reads rows from MessageDao into
 * InteractionMessageAdapter. The adapter callbacks and the item click listener send requests
 * through NetworkClient. On a success reply they open a profile, a comment list or a message slice
 * screen and mark the item read in memory. Read flags reach the database only in onDestroy, which
 * writes the whole adapter list back on a background thread. Every handler shares messageDao,
 * which exists only once initializeData has run.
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

import com.lanletix.bitmap.logger.Log;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.CommentListActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.adapter.InteractionMessageAdapter;
import com.lanletix.memo.dao.MessageDao;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.modle.entity.AcceptInviteResBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.NotifyMessageBean.Interaction;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.widget.TheAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 互动消息列表
 */

public class InteractionMessageListActivity extends BaseActivity {

    /**
     * Starts the screen for the given user ID; the "userId" extra key must match the one read in
     * onReceiveIntent.
     */
    public static void openActivity(Activity activity,String UID){
        Intent i = new Intent(activity,InteractionMessageListActivity.class);
        i.putExtra("userId",UID);
        activity.startActivity(i);
    }

    @Bind(R.id.recycler_view_activity_common)
    RecyclerView          mRecyclerView;
    private InteractionMessageAdapter mAdapter;
    private List<Interaction>         interactions    = new ArrayList<>();
    /**
     * Created in initializeData; the handlers below that use it without a null check rely on that
     * having happened first.
     */
    private MessageDao messageDao;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_common_recycler_view;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // userId keys the MessageDao and is sent as UID in the memo and user queries.
        userId=intent.getStringExtra("userId");
    }

    @Override
    protected void onCreateViewAfter(Bundle savedState) {
        super.onCreateViewAfter(savedState);
        // Opening this list cancels every notification the app has posted, not only interaction
        // ones.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("互动消息");
        setNavigationRight("清除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until initializeData has created messageDao, the clear button does nothing;
                // afterwards it wipes the stored interactions and empties the list.
                if (messageDao != null) {
                    messageDao.clearInteraction();
                    mAdapter.refreshData(null);
                }
            }
        });

        // onAllow accepts a shared-memo invitation and onClickAvatar opens the sender's profile;
        // both show progress and dismiss it on success and on failure alike.
        mAdapter=new InteractionMessageAdapter(this,new InteractionMessageAdapter.OnActionListener() {
            @Override
            public void onAllow(final Interaction interaction) {
                showProgress();
                NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                        .setMessageType(Constants.CMD.SHARE_AGREE)
                        .setParamter("UID", interaction.getMUID())
                        .setParamter("MID", interaction.getMID())
                        .setParamter("ReqUID", UserService.getInstance(InteractionMessageListActivity.this).getUID())
                        .setResponse(new IResponse() {
                            @Override
                            public void onSuccess(Object object) {
                                dismissProgress();
                                AcceptInviteResBean result = JsonParse.getAcceptInviteResult(object.toString());
                                // Status "0" means the join went through and passes the memo's
                                // open state to handleJoinShareMemo; "1" reports the memo deleted,
                                // "2" the share limit reached, and any other value gets a generic
                                // failure toast.
                                if (result.getStatus().equals("0")) {
                                    handleJoinShareMemo(interaction,result.getOpenStat());
                                } else if (result.getStatus().equals("1")) {
                                    showToast("此回忆已被删除");
                                } else if (result.getStatus().equals("2")) {
                                    showToast("加入失败：此回忆已达共享人数上限");
                                }else {
                                    showToast("加入失败");
                                }
                                // This runs after every status, so the invitation shows as read
                                // even when joining failed; only a network failure leaves it
                                // unread.
                                handleRead(interaction);
                            }
                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                dismissProgress();
                            }
                        }).build());
            }
            @Override
            public void onClickAvatar(final Interaction interaction) {
                showProgress();
                // Queries the sender's profile with the current user as UID and the interaction's
                // UID as PUID; the profile opens and the item is marked read only on a success
                // reply.
                NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                        .setMessageType(Constants.CMD.QUERY_USER)
                        .setParamter("UID",userId)
                        .setParamter("PUID",interaction.getUID())
                        .setResponse(new IResponse() {
                            @Override
                            public void onSuccess(Object object) {
                                dismissProgress();
                                UserInfoBean userInfoBean=JsonParse.getSingleOBj(object.toString(),UserInfoBean.class);
                                if(userInfoBean.isSuccess()){
                                    ProfileActivity.openActivity(InteractionMessageListActivity.this,userId,userInfoBean);
                                    handleRead(interaction);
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
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Interaction>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final Interaction interaction, int position) {
                showProgress();
                // Fetches the memo the interaction points to (owner MUID, memo MID) before
                // choosing a screen for it.
                NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                        .setMessageType(Constants.CMD.QUERY_MEMO)
                        .setParamter("UID",userId)
                        .setParamter("PUID", interaction.getMUID())
                        .setParamter("MID", interaction.getMID())
                        .setParamter("Authorized","0")
                        .setResponse(new IResponse() {
                            @Override
                            public void onSuccess(Object object) {
                                dismissProgress();
                                MemoFeedBean memoFeedBean=JsonParse.getSingleOBj(object.toString(),MemoFeedBean.class);
                                Log.d("TAG","status:"+memoFeedBean.getStatus());
                                if(memoFeedBean.isSuccess()){
                                    // The interaction type picks the screen: "0" opens the comment
                                    // list with mode 2, "1" or "2" opens it with mode 1, and any
                                    // other type opens the message slice view.
                                    if("0".equals(interaction.getType())){
                                        CommentListActivity.openActivity(InteractionMessageListActivity.this,userId,memoFeedBean,2);
                                    }else if("1".equals(interaction.getType())||"2".equals(interaction.getType())){
                                        CommentListActivity.openActivity(InteractionMessageListActivity.this,userId,memoFeedBean,1);
                                    }else {
                                        MessageSliceActivity.openActivity(InteractionMessageListActivity.this,memoFeedBean,memoFeedBean.getMID());
                                    }
                                    handleRead(interaction);
                                }else {
                                    // Status "2" means the memo is gone, so the stale interaction
                                    // is removed from both the list and the database through
                                    // deleteData; other failures only show a toast.
                                    if("2".equals(memoFeedBean.getStatus())){
                                        showToast("该回忆已被删除");
                                        deleteData(interaction);
                                    }else {
                                        showToast("查询失败");
                                    }
                                }
                            }
                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                dismissProgress();
                            }
                        }).build());
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final Interaction interaction, int position) {
                // Asks for confirmation; only option index 1, the second button, removes the item
                // from the list and deletes its row from tb_interaction by its tb_id.
                new TheAlertDialog.Builder(InteractionMessageListActivity.this)
                        .setTitle("删除提示")
                        .setMessage("你确定删除这条互动消息吗？")
                        .setOthers(new String[]{"取消", "删除"}, new TheAlertDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position2) {
                                if (position2 == 1) {
                                    mAdapter.getDatas().remove(interaction);
                                    mAdapter.notifyDataSetChanged();
                                    String senction = "tb_id=?";
                                    String[] arg= new String[]{String.valueOf(interaction.getTBID())};
                                    messageDao.deleteMessageWithParameter("tb_interaction",senction,arg);
                                }
                            }
                        }).builder().show();
                return true;
            }
        });
    }

    /**
     * Does the same removal as the long-click dialog, without asking; List.remove finds the entry
     * by equals, then the row is deleted by its table ID.
     */
    private void deleteData(Interaction interaction){
        mAdapter.getDatas().remove(interaction);
        mAdapter.notifyDataSetChanged();
        String senction = "tb_id=?";
        String[] arg= new String[]{String.valueOf(interaction.getTBID())};
        messageDao.deleteMessageWithParameter("tb_interaction",senction,arg);
    }


    @Override
    protected void initializeData() {
        // The DAO is scoped to userId, so userId must already have been read from the intent.
        messageDao = new MessageDao(this, userId);
        // Both queries use the selection "isread=?": first with "0" for unread rows, then with "1"
        // for read rows, so every unread message sits above every read one.
        String sections="isread=?";
        String[] args= new String[]{"0"};
        List<Interaction> recentShares = filter(messageDao.queryAllInteractions(sections,args));
        // Each group is reversed on its own; for example, unread rows A, B, C and read rows D, E
        // from the DAO display as C, B, A, E, D.
        sort(recentShares);
        mAdapter.refreshData(recentShares);
        String[] args2= new String[]{"1"};
        List<Interaction> shares = filter(messageDao.queryAllInteractions(sections, args2));
        sort(shares);
        // Refreshing with the unread group and then appending the read group keeps the unread
        // messages on top.
        mAdapter.appendData(shares);
    }


    /**
     * Only reverses the list in place, so the displayed order depends on the order in which the
     * DAO returns rows; no field is compared.
     */
    private void sort(List<Interaction> shares) {
        Collections.reverse(shares);
    }


    // Leaves out interactions of type "2" and "7"
    private List<Interaction> filter(List<Interaction> interactions) {
        List<Interaction> tmp = new ArrayList<>();
        for (Interaction i : interactions) {
            if (!i.getType().equals("2") && !i.getType().equals("7")) {
                tmp.add(i);
            }
        }
        return tmp;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so avatar download events posted while the screen is
        // paused are not delivered and cause no redraw.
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
        // Marks every listed message as read and stores them in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is read after super.onDestroy(), so whatever handleRead and the
                // deletions left in it is what gets saved; a null or empty list skips the write.
                List<Interaction> datas = mAdapter.getDatas();
                if (datas == null || datas.size() == 0) {
                    return;
                }
                for(int i=0;i<datas.size();i++){
                    datas.get(i).setIsRead("1");
                }
                // Every row is passed with isRead "1", the value initializeData queries for the
                // read group next time.
                messageDao.insertInteractionMessages(datas);
            }
        }).start();
    }

    @Subscribe
    public void onFileLoadEvent(FileLoadEvent event) {
        // Only a finished avatar download (progress 100) redraws the whole list so the new image
        // shows; partial progress and other file types are ignored.
        if (event.fileHeader.getType() == Constants.CMD.FILE_TYPE_AVATAR) {
            if (event.progress == 100) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Changes only the in-memory flag and redraws the list; the flag is persisted later, by
     * onDestroy.
     */
    private   void handleRead(Interaction interaction){
        mAdapter.getDatas();
        interaction.setIsRead("1");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Saves the acceptance with setIsAgreed(1) through replaceInteractionMessage before anything
     * else, so the stored record shows it as agreed even if the memo fetch fails. An open state of
     * "3" marks a secret memo, which is not fetched. Any other state queries the memo, saves it
     * through CacheService and posts a BaseEvent with code 110 carrying it.
     */
    private void handleJoinShareMemo(Interaction interaction,String OpenStat){
        interaction.setIsAgreed(1);
        messageDao.replaceInteractionMessage(interaction);
        if(OpenStat.equals("3")){
            showToast("这是个秘密回忆，只有通过查询可见");
        }else {
            NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                    .setMessageType(Constants.CMD.QUERY_MEMO)
                    .setParamter("UID", userId)
                    .setParamter("PUID", interaction.getMUID())
                    .setParamter("MID", interaction.getMID())
                    .setParamter("Authorized", "0")
                    .setResponse(new IResponse() {
                        @Override
                        public void onSuccess(Object object) {
                            dismissProgress();
                            MemoFeedBean memoBean = JsonParse.getSingleOBj(object.toString(), MemoFeedBean.class);
                            if (memoBean.isSuccess()) {
                                // The fetched memo's own open state is checked again; only memos
                                // whose state is not "3" are cached and posted.
                                if(memoBean.getOpenStat().equals("3")){
                                    showToast("这是个秘密回忆，只有通过查询可见");
                                }else {
                                    CacheService.getInstance(InteractionMessageListActivity.this).insertLocalMemo(memoBean);
                                    EventBus.getDefault().post(new BaseEvent(110,memoBean));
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
}
