/*
 * Shows the private chat conversation list from the cache, keeps it current from event bus chat
 * events, and opens a chat when a row is tapped. Rows are matched to people by UID against the
 * cached follower list. An unknown UID triggers a user query whose result is appended to that
 * list, after which the rows redraw. Deleting a conversation runs on a background task that clears
 * its unread count, cached conversation, cached messages and their downloaded audio and picture
 * files, then removes the row on the main thread. The adapter's data list is the shared state that
 * clicks, events and activity results all edit in place before calling notifyDataSetChanged.
 */
package com.lanletix.memo.activity.message;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.chat.ChatActivity;
import com.lanletix.memo.activity.chat.SelectFriendToChatActivity;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.ChatEvent;
import com.lanletix.memo.event.ConversionEvent;
import com.lanletix.memo.modle.entity.ChatBean;
import com.lanletix.memo.modle.entity.ConversionBean;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.Utils;
import com.lanletix.memo.widget.RoundImageView;
import com.lanletix.memo.widget.TheAlertDialog;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 私聊会话列表
 */
public class ChatConversionListActivity extends BaseActivity {

    private ChatConversionAdapter mAdapter;
    /**
     * Request code for the friend picker, and onActivityResult acts only on results that carry it.
     */
    public static final int REQUEST_CODE_USER = 0x001;

    @Bind(R.id.recycler_view_activity_common)
    RecyclerView mRecyclerView;

    /**
     * Cached followers loaded once in initializeView. getUserByUID searches this list and
     * fetchUserInfo appends to it, so it can grow while the activity lives.
     */
    private List<FollowerBean> mFollowerBeans;

    /**
     * Starts the list with no extras, because the user id comes from UserService in
     * onReceiveIntent.
     */
    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, ChatConversionListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 是否显示在界面
     */
    public static boolean isVisible = false;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_common_recycler_view;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        userId = UserService.getInstance(this).getUID();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // Cancels every notification this app has posted each time the list comes to the front.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @Override
    protected void initializeView() {
        // Must run before mRecyclerView is used below, or the field is still null.
        ButterKnife.bind(this);

        setNavigationCenter("私聊");
        setNavigationRight(R.drawable.icon_send_add);
        setNavigationRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectFriendToChatActivity.openActivity(ChatConversionListActivity.this, REQUEST_CODE_USER);
            }
        });

        // Loaded before the adapter is attached because binding each row reads this list through
        // getUserByUID.
        mFollowerBeans = CacheService.getInstance(this).getAllFollowers();
        mAdapter = new ChatConversionAdapter(this, CacheService.getInstance(this).getConversionBeans());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<ConversionBean>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, ConversionBean o, int position) {
                // A tap on a row whose UID has no matching follower does nothing. That user's info
                // may still be loading through fetchUserInfo.
                UserInfoBean userInfoBean = getUserByUID(o.getUID());
                if (userInfoBean != null) {
                    ChatActivity.openActivity(ChatConversionListActivity.this, userInfoBean);
                    // The unread count is reset in the cache by UID and on the row object, and
                    // replaceConversion then saves the row so the cache matches the list.
                    CacheService.getInstance(ChatConversionListActivity.this).putNumber(o.getUID(), 0);
                    o.setNumber(0);
                    mAdapter.notifyDataSetChanged();
                    //更新列表
                    CacheService.getInstance(ChatConversionListActivity.this).replaceConversion(o);
                    // Tells other subscribers about the change with event code 34 and no payload.
                    EventBus.getDefault().post(new BaseEvent(34, null));
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, ConversionBean o, final int position) {
                // Option index 0 is cancel. Any other index deletes the row.
                new TheAlertDialog.Builder(ChatConversionListActivity.this)
                        .setTitle("确定删除此消息吗")
                        .setOthers(new String[]{"取消", "确定"}, new TheAlertDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int _position) {
                                if (_position != 0) {
                                    // Reads the row again by the position captured when the long
                                    // press happened.
                                    ConversionBean conversionBean = mAdapter.getDatas().get(position);
                                    deleteTheConversion(conversionBean);
                                }
                            }
                        })
                        .builder().show();
                return true;
            }
        });
    }

    /**
     * Deletes one conversation off the main thread and removes its row once the cache and files
     * are cleared.
     */
    private void deleteTheConversion(ConversionBean conversion) {
        new AsyncTask<ConversionBean, Void, ConversionBean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background work. onPostExecute dismisses the
                // progress.
                showProgress();
            }

            @Override
            protected ConversionBean doInBackground(ConversionBean... params) {
                ConversionBean _conversionBean = params[0];
                CacheService.getInstance(ChatConversionListActivity.this).putNumber(_conversionBean.getUID(), 0);
                CacheService.getInstance(ChatConversionListActivity.this).deleteConversion(_conversionBean.getUID());
                // Messages are read before deleteChatBeans runs below, because each file path is
                // built from a message's fields.
                List<ChatBean> chatBeans = CacheService.getInstance(ChatConversionListActivity.this).getChatBeans(_conversionBean.getUID());
                String UID = UserService.getInstance(ChatConversionListActivity.this).getUID();

                for (ChatBean chatBean : chatBeans) {
                    // Type "3" messages have audio files and type "1" messages have picture files.
                    // Files are removed only for these two types.
                    if ("3".equals(chatBean.getType())) {
                        String downloadChatAudioPath;
                        // With direction 0 the message UID comes first and the current user second
                        // in the path arguments. Any other direction swaps them.
                        if (chatBean.getChatDirection() == 0) {
                            downloadChatAudioPath = FileUtils.getDownloadChatAudioPath(chatBean.getUID(), UID, chatBean.getIndexInteger(), Constants.CMD.FILE_TYPE_CHAT_AUDIO);
                            deleteFile(downloadChatAudioPath);
                        } else {
                            downloadChatAudioPath = FileUtils.getDownloadChatAudioPath(UID, chatBean.getUID(), chatBean.getIndexInteger(), Constants.CMD.FILE_TYPE_CHAT_AUDIO);
                            deleteFile(downloadChatAudioPath);
                        }
                    } else if ("1".equals(chatBean.getType())) {
                        String downloadChatAudioPath;
                        if (chatBean.getChatDirection() == 0) {
                            downloadChatAudioPath = FileUtils.getDownloadChatPicturePath(chatBean.getUID(), UID, chatBean.getIndexInteger(), Constants.CMD.FILE_TYPE_CHAT_PICTURE);
                            deleteFile(downloadChatAudioPath);
                        } else {
                            downloadChatAudioPath = FileUtils.getDownloadChatPicturePath(UID, chatBean.getUID(), chatBean.getIndexInteger(), Constants.CMD.FILE_TYPE_CHAT_PICTURE);
                            deleteFile(downloadChatAudioPath);
                        }
                    }
                }
                // Cached messages are deleted only after every file path has been built from them.
                CacheService.getInstance(ChatConversionListActivity.this).deleteChatBeans(_conversionBean.getUID());
                return _conversionBean;
            }

            // Returns false for a path that is missing or is a directory. Callers ignore the
            // result.
            private boolean deleteFile(String filePath) {
                File file = new File(filePath);
                if (file.isFile() && file.exists()) {
                    return file.delete();
                }
                return false;
            }

            @Override
            protected void onPostExecute(ConversionBean conversionBean) {
                super.onPostExecute(conversionBean);
                dismissProgress();
                // Removes the same instance that was taken from the adapter list when the delete
                // was confirmed. If it is no longer in the list, nothing changes.
                mAdapter.getDatas().remove(conversionBean);
                mAdapter.notifyDataSetChanged();
            }
        }.execute(conversion);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop, not onPause, so the flag stays true while the screen is paused but
        // still partly visible.
        isVisible = false;
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        // Registration lasts until onDestroy, so events keep updating the list while the activity
        // is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatSettingEvent(ConversionEvent event) {
        // Only type 1 is handled, and it just redraws. convert then re-reads per-row cached values
        // such as the mute flag.
        if (1 == event.type) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 新消息到了
     *
     * @param chatEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversionEvent(ChatEvent chatEvent) {
        // Only action codes 1 and 3 change the list. All other codes are ignored.
        if (chatEvent.actionCode == 1 || chatEvent.actionCode == 3) {
            List<ConversionBean> datas = mAdapter.getDatas();
            ChatBean chatBean = chatEvent.chatBean;
            for (int i = 0; i < datas.size(); i++) {
                ConversionBean conversionBean = datas.get(i);
                // Conversations are matched by UID, and only the first match is updated.
                if (conversionBean.getUID().equals(chatBean.getUID())) {
                    conversionBean.setTime(chatBean.getTime());
                    conversionBean.setNumber(chatEvent.number);
                    // Type "0" shows the message text and type "3" shows the voice label. Every
                    // other type, including "1", shows the picture label.
                    if ("0".equals(chatBean.getType())) {
                        conversionBean.setWords(chatBean.getWords());
                    } else if ("3".equals(chatBean.getType())) {
                        conversionBean.setWords("[语音]");
                    } else {
                        conversionBean.setWords("[图片]");
                    }
                    // Moves the row to the top unless it is already there. For example, a match at
                    // index 2 in [A, B, C] gives [C, A, B].
                    if (i != 0) {
                        datas.remove(conversionBean);
                        datas.add(0, conversionBean);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Returning here skips building a new row below.
                    return;
                }
            }
            //列表中没有该会话，新建一个放到最前面
            ConversionBean conversionBean = new ConversionBean();
            // This new row exists only in the adapter, because this branch writes nothing to
            // CacheService.
            conversionBean.setTime(chatBean.getTime());
            conversionBean.setNumber(chatEvent.number);
            conversionBean.setUID(chatBean.getUID());
            if ("0".equals(chatBean.getType())) {
                conversionBean.setWords(chatBean.getWords());
            } else if ("3".equals(chatBean.getType())) {
                conversionBean.setWords("[语音]");
            } else {
                conversionBean.setWords("[图片]");
            }
            conversionBean.setUpdateTimestamp(System.currentTimeMillis());
            // Index 0 puts the new conversation at the top of the list.
            mAdapter.appendData(0, conversionBean);
        }
    }

    /**
     * Queries one user by PUID on behalf of the current UID. On success the parsed follower is
     * added to mFollowerBeans and the rows redraw, so convert can then show that name and avatar.
     */
    private void fetchUserInfo(String UID) {
        NetworkClient.getInstance()
                .enqueueRequest(new Request.Builder()
                        .setMessageType(Constants.CMD.QUERY_USER)
                        .setParamter("UID", UserService.getInstance(this).getUID())
                        .setParamter("PUID", UID)
                        .setResponse(new IResponse() {
                            @Override
                            public void onSuccess(Object object) {
                                dismissProgress();
                                FollowerBean userInfoBean = JsonParse.getSingleOBj(object.toString(), FollowerBean.class);
                                mFollowerBeans.add(userInfoBean);
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                dismissProgress();
                            }

                        })
                        .build());
    }

    /**
     * Linear search that returns the first follower with this UID, or null when none matches.
     * FollowerBean is returned as a UserInfoBean.
     */
    private UserInfoBean getUserByUID(String UID) {
        UserInfoBean user = null;
        for (int i = 0; i < mFollowerBeans.size(); i++) {
            if (mFollowerBeans.get(i).getUID().equals(UID)) {
                user = mFollowerBeans.get(i);
                break;
            }
        }
        return user;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on OK results for REQUEST_CODE_USER. The chosen follower arrives in the "user"
        // extra.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_USER) {
            FollowerBean followerBean = data.getParcelableExtra("user");
            if (followerBean != null) {
                // A row is added only when no row has this UID. In both cases the chat opens next.
                if (!checkIsHave(followerBean)) {
                    ConversionBean conversionBean = new ConversionBean();
                    conversionBean.setUID(followerBean.getUID());
                    conversionBean.setTime(Utils.getCurrentTime());
                    conversionBean.setNumber(0);
                    conversionBean.setUpdateTimestamp(System.currentTimeMillis());
                    // Unlike rows created from chat events, this one is also saved to the cache.
                    mAdapter.appendData(0, conversionBean);
                    CacheService.getInstance(this).replaceConversion(conversionBean);
                }
                ChatActivity.openActivity(this, followerBean);
            }
        }
    }

    /**
     * Returns true as soon as any row's UID equals the follower's UID. The flag flips from false
     * to true once, and the loop then stops.
     */
    private boolean checkIsHave(FollowerBean followerBean) {
        List<ConversionBean> datas = mAdapter.getDatas();
        boolean isHave = false;
        for (int i = 0; i < datas.size(); i++) {
            if (followerBean.getUID().equals(datas.get(i).getUID())) {
                isHave = !isHave;
                break;
            }
        }
        return isHave;
    }

    /**
     * 会话列表
     */
    private class ChatConversionAdapter extends CommonAdapter<ConversionBean> {


        /**
         * Uses the item_conversion_message row layout.
         */
        public ChatConversionAdapter(Context context, List<ConversionBean> data) {
            this(context, R.layout.item_conversion_message, data);
        }

        public ChatConversionAdapter(Context context, int layoutId, List<ConversionBean> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, ConversionBean conversionBean, int position) {
            holder.setText(R.id.text_conversion_last_words, conversionBean.getWords());
            holder.setText(R.id.text_conversion_time, Utils.getChatTime(conversionBean.getTime()));


            // A count of 0 hides the badge. Any other count is shown as text, so 5 shows "5".
            if (conversionBean.getNumber() == 0) {
                holder.setVisible(R.id.view_conversion_badage, false);
            } else {
                holder.setVisible(R.id.view_conversion_badage, true);
                holder.setText(R.id.view_conversion_badage, String.valueOf(conversionBean.getNumber()));
            }

            RoundImageView roundImageView = (RoundImageView) holder.getView(R.id.image_conversion_avatar);
            // A UID with no known follower gets a blank name and the default avatar, and a lookup
            // is requested. When that lookup returns, the redraw fills in the row.
            UserInfoBean user = getUserByUID(conversionBean.getUID());
            if (user != null) {
                holder.setText(R.id.text_conversion_username, user.getUserName());
                UserService.loadUserAvatar(roundImageView, user);
            } else {
                holder.setText(R.id.text_conversion_username, "");
                roundImageView.setImageResource(R.drawable.default_portrait_white);
                fetchUserInfo(conversionBean.getUID());
            }
            //是否免打扰设置
            boolean isChatMute = CacheService.getInstance(ChatConversionListActivity.this).getIsChatMute(conversionBean.getUID());
            // The mute indicator is read from the cache each time a row is bound.
            holder.setVisible(R.id.jinyin,isChatMute);
        }
    }
}
