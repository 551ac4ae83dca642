/*
 * Shows a one-to-one chat with the user passed in the arguments: cached messages with that user
 * fill a multi-type list, and new text, picture and audio messages are sent from the send bar.
 * Text is cached and shown first and sent second, with a rollback on failure; pictures and audio
 * are sent first, and only once the server returns their index are they cached, shown and handed
 * to an upload service. EventBus events append incoming messages, rebind rows when a file finishes
 * loading and re-check whether sending is allowed. The proximity sensor switches playback between
 * speaker and headset mode, and the adapter tracks at most one playing audio row.
 */
package com.lanletix.memo.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.daasuu.bl.BubbleLayout;
import com.lanletix.common.widget.CircleImageView;
import com.lanletix.common.widget.adapter.ItemViewDelegate;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.memo.MemoApplication;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.LargeImagePreviewActivity;
import com.lanletix.memo.activity.base.BaseListFragment;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.audio.MediaController;
import com.lanletix.memo.audio.PlayerManager;
import com.lanletix.memo.event.ChatEvent;
import com.lanletix.memo.event.ChatFileLoadEvent;
import com.lanletix.memo.event.FollowEvent;
import com.lanletix.memo.event.FollowEventForChat;
import com.lanletix.memo.event.UseEvent;
import com.lanletix.memo.modle.entity.ChatBean;
import com.lanletix.memo.modle.entity.ChatResult;
import com.lanletix.memo.modle.entity.ConversionBean;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.modle.entity.UploadChatFileBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.ChatFileLoader;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UploadChatService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.BitmapUtil;
import com.lanletix.memo.tools.FileSizeUtil;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.SoftKeyboardStateHelper;
import com.lanletix.memo.tools.Utils;
import com.lanletix.memo.view.SendBar;
import com.lanletix.memo.widget.AudioRecorderButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends BaseListFragment<ChatBean> implements IResponseExtension, SensorEventListener {
    public static final String TAG = "ChatFragment";
    /**
     * Camera and gallery picks both use this code, so onActivityResult handles them in one branch.
     */
    public static final int REQUEST_CODE_PIC = 1;
    public static final int REQUEST_CODE_AUDIO = 2;
    /**
     * The chat partner, read from the "user" argument in onCreate; its UID selects the cached
     * messages and filters incoming events, and it is set as the UID of every message built here,
     * outgoing ones included.
     */
    private UserInfoBean mChatUser;
    @Bind(R.id.send_bar)
    SendBar mSendBar;
    @Bind(R.id.ll_chat_top_status)
    LinearLayout mChatTopStatus;
    /**
     * Assigned only in onObtainListAdapter; the lifecycle callbacks, event handlers and send paths
     * use it, so they rely on that method having run first.
     */
    private MyChatAdapter mChatAdapter;










    /**
     * build arguments
     * @param FollowerUser 聊天对象
     */
    public static ChatFragment newInstance(UserInfoBean FollowerUser) {
        // The "user" key must match the one onCreate reads back; without it mChatUser stays null.
        Bundle args = new Bundle();
        args.putParcelable("user", FollowerUser);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);




        // Registered here and unregistered in onDestroy, so events arrive for the whole life of
        // the fragment, including while it is paused.
        EventBus.getDefault().register(this);
        if (getArguments() != null && getArguments().containsKey("user"))
            mChatUser = getArguments().getParcelable("user");

        // The proximity sensor is only looked up here; listening starts in onResume and stops in
        // onPause.
        _sensorManager = (SensorManager) getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        PlayerManager.getManager().init(getContext());


    }

    SensorManager _sensorManager = null;
    Sensor mProximiny = null;

    float f_proximiny;
    @Override
    public void onSensorChanged(SensorEvent event) {
        f_proximiny = event.values[0];

        System.out.println("f_proximiny="+f_proximiny+" | "+mProximiny.getMaximumRange());

        // values[0] is the measured distance: a reading at or above the sensor's maximum range
        // means nothing is near the screen and selects the loudspeaker, while a closer reading
        // switches to headset mode only while audio is playing. Example: with a maximum range of
        // 5, a reading of 5 selects the speaker and a reading of 0 during playback selects headset
        // mode.
        if (f_proximiny >= mProximiny.getMaximumRange()){
            PlayerManager.getManager().changeToSpeakerMode();
        } else{
            if(MediaController.isPlay()){
                PlayerManager.getManager().changeToHeadsetMode();
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the sensor is only listened to while the
        // fragment is resumed.
        _sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the playing row before releasing the player resets its animation and time views
        // and clears mCurrentPlayPosition, so leaving the screen ends any audio.
        mChatAdapter.stopCurrentPlay();
        MediaController.release();

        _sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void onFileLoadEvent(ChatFileLoadEvent event) {
        // Only a finished load (progress 100) triggers a rebind; every row is rebound, so audio
        // and picture rows re-check whether their file now exists and drop their spinners.
        if (event.progress == 100) {
            mChatAdapter.notifyDataSetChanged();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatEvent event) {
        // Incoming messages posted with action code 1 are ignored. Messages this fragment posts
        // for its own sends carry direction 1 and never pass the direction-0 check below, so they
        // are not appended a second time; only incoming messages from this partner whose action
        // code is neither 1 nor 3 are appended and scrolled to.
        if (1 == event.actionCode && event.chatBean.getChatDirection() == 0) {
            return;
        }

        if (event.chatBean.getUID().equals(mChatUser.getUID())) {
            if (event.chatBean.getChatDirection() == 0) {
                if (3 != event.actionCode) {
                    mChatAdapter.appendData(event.chatBean);
                    mRecyclerView.smoothScrollToPosition(mChatAdapter.getItemCount());
                }
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) {
        // Follow changes for other users do not affect this chat, so only events naming the
        // partner's UID re-check the relationship.
        if (event.UID.equals(mChatUser.getUID())) {

            setupStatus();

        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEventChat(FollowEventForChat event) {
        // Same UID filter as onFollowEvent, for the chat-specific follow event.
        if (event.UID.equals(mChatUser.getUID())) {

            setupStatus();

        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UseEvent useEvent) {

        // User events carry no UID check, so each of them re-evaluates the relationship with the
        // partner.
        setupStatus();

    }
    /**
     * Reads the partner's follower row from the cache; only relationship "2" hides the top status
     * bar and enables the audio, picture and send buttons. A missing row or any other relationship
     * value shows the bar and disables all three, so nothing can be sent until the cache holds
     * "2". It uses the bound views, so it must run after ButterKnife.bind.
     */
    private void setupStatus(){

        FollowerBean mCurrFollowerRelationshipBean = CacheService.getInstance(getContext()).getFollowerByUID(mChatUser.getUID());
        if(mCurrFollowerRelationshipBean!=null){
            Log.d("TAG", mCurrFollowerRelationshipBean.toString());
            System.out.println("setupStatus:"+mCurrFollowerRelationshipBean.getRelationship());

        }

        if (mCurrFollowerRelationshipBean!=null && "2".equals(mCurrFollowerRelationshipBean.getRelationship())) {
            mChatTopStatus.setVisibility(View.GONE);

            mSendBar.setAudioButtonEnable(true);
            mSendBar.setPicButtonEnable(true);
            mSendBar.setSendEnable(true);
            mSendBar.setAudioButtonEnable(true);
        }else{
            mChatTopStatus.setVisibility(View.VISIBLE);

            mSendBar.setAudioButtonEnable(false);
            mSendBar.setPicButtonEnable(false);
            mSendBar.setSendEnable(false);
            mSendBar.setAudioButtonEnable(false);
        }
    }

    @Override
    protected int getRootViewLayout() { return R.layout.fragment_chat; }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Jumps straight to the end of the cached history when the view first appears; later
        // inserts scroll smoothly instead.
        mRecyclerView.scrollToPosition(mChatAdapter.getItemCount());
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        // Binding must come before setupStatus and the listeners below, which use mSendBar and
        // mChatTopStatus.
        ButterKnife.bind(this, parentView);

        setupStatus();

        // Each send action from the bar takes one path: text goes to createTextChat, while camera
        // and gallery both return through a PhotoGridActivity result under REQUEST_CODE_PIC, which
        // onActivityResult turns into a picture send.
        mSendBar.setSendClickListener(new SendBar.OnSendContentOkListener() {
            @Override
            public void onSendText(CharSequence charSequence) {
                // 发送文字消息
                createTextChat(charSequence.toString());

            }

            @Override
            public void onSendPictureWithCamera() {
                // 打开照相机获得图片并发送
                PhotoGridActivity.openCamera(ChatFragment.this, REQUEST_CODE_PIC, true);
            }

            @Override
            public void onSendPictureWithGallery() {
                // 从相册打开图片并发送
                Intent intent = PhotoGridActivity.buildIntentForStart(getContext(), REQUEST_CODE_PIC, true);
                startActivityForResult(intent, REQUEST_CODE_PIC);
            }

            // Audio does not come through this callback; it arrives through the recorder listener
            // set below.
            @Override
            public void onSendAudio() {

            }
        });
        mSendBar.setModel(SendBar.Model.CHAT);
        mSendBar.setAudioRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onRecordingFinish(float seconds, String filePath) {
                System.out.println("seconds = " + seconds + " real = " + FileSizeUtil.getVideoLength(filePath));

                // The recorder's seconds are truncated to an int for the stored media length, so
                // 7.8 becomes 7; type "3" marks audio.
                createFileChat(filePath, (int) seconds, "3");
            }
        });

        //hidesoftkeyboard
        mRecyclerView.setOnTouchListener(new RecyclerViewTouchListener());

        // When the keyboard opens, the list is scrolled to its end so the newest message stays in
        // view.
        SoftKeyboardStateHelper keyboardStateHelper = new SoftKeyboardStateHelper(parentView);
        keyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {

            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                mRecyclerView.smoothScrollToPosition(mChatAdapter.getItemCount());
            }

            @Override
            public void onSoftKeyboardClosed() {
            }
        });

    }

    /**
     * 创建一条聊天
     *
     * @param words
     */
    private void createTextChat(final String words) {
        // The message is shown optimistically: it is cached, announced and appended before the
        // request is queued, so it appears at once and onFailure has to undo each of those steps.
        showProgress();
        // The bean's id is the current time in milliseconds; onFailure uses it, with the
        // direction, to delete the cached row.
        final ChatBean chatBean = buildChatBean(words);
        // 先缓存到本地
        CacheService.getInstance(getContext()).insertChatBean(chatBean);
        // 刷新UI
        EventBus.getDefault().post(new ChatEvent(1, chatBean));
        mChatAdapter.appendData(chatBean);
        mRecyclerView.smoothScrollToPosition(mChatAdapter.getItemCount());
        // 网络请求
        HashMap<String, String> params = new HashMap<>();
        // UID is the sender and PUID the partner; Type "0" marks text, matching the type set on
        // the bean.
        params.put("UID", UserService.getInstance(getContext()).getUID());
        params.put("PUID", mChatUser.getUID());
        params.put("Time", Utils.getCurrentTime());
        params.put("Words", words);
        params.put("Type", "0");
        // Success and timeout only dismiss the progress indicator because the message is already
        // cached and shown; only an explicit failure rolls it back.
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.CHAT_SEND)
                .setParamter(params)
                .setTag(this)
                .setResponse(new IResponseExtension() {
                    @Override
                    public void onTimeout() {
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissProgress();
                        showToast("消息发送失败");

                        // 把第一步插入的数据删掉
                        CacheService.getInstance(getContext()).deleteChatBean(chatBean.getId(), String.valueOf(chatBean.getChatDirection()));
                        mChatAdapter.getDatas().remove(chatBean);
                        mChatAdapter.notifyDataSetChanged();

                        // 更新Conversion
                        List<ChatBean> chatBeans = mChatAdapter.getDatas();
                        ChatBean lastChatInChatBean = null;
                        if (chatBeans != null && chatBeans.size() > 0) {
                            for (int i = chatBeans.size() - 1; i >= 0; i--) {
                                lastChatInChatBean = chatBeans.get(i);
                                if (lastChatInChatBean.getChatDirection() == 1) {
                                    break;
                                } else {
                                    // Resetting keeps an incoming message from being taken as the
                                    // result when the loop runs out.
                                    lastChatInChatBean = null;
                                }
                            }
                        }
                        if (lastChatInChatBean == null) {
                            lastChatInChatBean = buildChatBean("");
                        }
                        EventBus.getDefault().post(new ChatEvent(1, lastChatInChatBean));
                    }
                })
                .build());

        // 更新Conversation Table
        updateConversionMessage(chatBean);
    }

    /**
     * 创建一条图片或语音聊天
     *
     * @param fileLocalPath
     */
    private void createFileChat(final String fileLocalPath, final int len, final String type) {
        // Unlike text, nothing is cached or shown until the server answers, because both the local
        // path and the upload need the index it returns; a network failure only shows a toast.
        showProgress();
        // 先网络请求
        HashMap<String, String> params = new HashMap<>();
        params.put("UID", UserService.getInstance(getContext()).getUID());
        params.put("PUID", mChatUser.getUID());
        params.put("Time", Utils.getCurrentTime());
        params.put("Type", "1");
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.CHAT_SEND)
                .setParamter(params)
                .setTag(this)
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        // A result that is not successful ends here with progress dismissed and no
                        // message added; a type other than "1" or "3" does the same.
                        ChatResult chatResult = JsonParse.getSingleOBj(object.toString(), ChatResult.class);
                        if (chatResult.isSuccess()) {
                            // 如果发送图片成功
                            if ("1".equals(type)) {
                                // 把图片移动到下载目录
                                String targetPath = FileUtils.getDownloadChatPicturePath(UserService.getInstance(getContext()).getUID(), mChatUser.getUID(), chatResult.getIndex(), Constants.CMD.FILE_TYPE_CHAT_PICTURE);
                                // The copy goes to the same path PictureOutChatItemDelegate
                                // builds, own UID first, then the partner's UID and the server
                                // index, so the sent picture displays from local storage without a
                                // download.
                                FileUtils.copyFileToCache(fileLocalPath, targetPath, true);
                                // 插入到本地
                                ChatBean chatBean = buildFileChatBean(String.valueOf(chatResult.getIndex()), 0, type);
                                CacheService.getInstance(getContext()).insertChatBean(chatBean);
                                // 刷新UI
                                EventBus.getDefault().post(new ChatEvent(1, chatBean));
                                mChatAdapter.appendData(chatBean);
                                mRecyclerView.smoothScrollToPosition(mChatAdapter.getItemCount());
                                // 交给后台上传服务
                                UploadChatFileBean uploadChatFileBEan = new UploadChatFileBean(UserService.getInstance(getContext()).getUIDInteger(), mChatUser.getUIDInteger(), Constants.CMD.FILE_TYPE_CHAT_PICTURE, chatResult.getIndex(), fileLocalPath);
                                Intent intent = new Intent(getContext(), UploadChatService.class);
                                intent.putExtra("uploadChatBean", uploadChatFileBEan);
                                getCurrentActivity().startService(intent);
                                // 更新Conversation Table
                                updateConversionMessage(chatBean);
                            } else if ("3".equals(type)) {
                                // 把语音移动到下载目录
                                String targetPath = FileUtils.getDownloadChatAudioPath(UserService.getInstance(getContext()).getUID(), mChatUser.getUID(), chatResult.getIndex(), Constants.CMD.FILE_TYPE_CHAT_AUDIO);
                                // Audio follows the same steps with the audio path and type; the
                                // copy lands at the path AudioOutChatItemDelegate stores as the
                                // bean's load path.
                                FileUtils.copyFileToCache(fileLocalPath, targetPath, true);
                                // 插入到本地
                                ChatBean chatBean = buildFileChatBean(String.valueOf(chatResult.getIndex()), len, type);
                                CacheService.getInstance(getContext()).insertChatBean(chatBean);
                                // 刷新UI
                                EventBus.getDefault().post(new ChatEvent(1, chatBean));
                                mChatAdapter.appendData(chatBean);
                                mRecyclerView.smoothScrollToPosition(mChatAdapter.getItemCount());
                                // 交给后台上传服务
                                UploadChatFileBean uploadChatFileBEan = new UploadChatFileBean(UserService.getInstance(getContext()).getUIDInteger(), mChatUser.getUIDInteger(), Constants.CMD.FILE_TYPE_CHAT_AUDIO, chatResult.getIndex(), fileLocalPath);
                                Intent intent = new Intent(getContext(), UploadChatService.class);
                                intent.putExtra("uploadChatBean", uploadChatFileBEan);
                                getCurrentActivity().startService(intent);
                                // 更新Conversation Table
                                updateConversionMessage(chatBean);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissProgress();
                        showToast("网络异常，请稍后再试");
                    }
                })
                .build());
    }

    /**
     * 更新Conversion表
     *
     * @param chatBean
     */
    private static void updateConversionMessage(ChatBean chatBean) {
        // Static and built on the application context, so the background task holds no reference
        // to the fragment. The conversation row takes the message's time and UID (the partner's)
        // and a short preview: the words for type "0", a voice placeholder for "3" and an image
        // placeholder for every other type. The replace result is only logged.
        new AsyncTask<ChatBean, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(ChatBean... params) {
                ChatBean chatBean = params[0];
                ConversionBean conversionBean = new ConversionBean();
                conversionBean.setTime(chatBean.getTime());
                conversionBean.setUID(chatBean.getUID());
                conversionBean.setUpdateTimestamp(System.currentTimeMillis());
                if ("0".equals(chatBean.getType())) {
                    conversionBean.setWords(chatBean.getWords());
                } else if ("3".equals(chatBean.getType())) {
                    conversionBean.setWords("[语音]");
                } else {
                    conversionBean.setWords("[图片]");
                }
                Boolean ret = CacheService.getInstance(MemoApplication.getAppContext()).replaceConversion(conversionBean);
                return ret;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                Log.d("TAG", "updateConversionMessage == " + aBoolean);
            }
        }.execute(chatBean);
    }

    /**
     * Builds an outgoing (direction 1) text message to the partner with index "0", stamped with
     * the current time string and an id taken from the current milliseconds.
     */
    private ChatBean buildChatBean(String words) {
        ChatBean chatBean = new ChatBean();
        chatBean.setIndex("0");
        chatBean.setWords(words);
        chatBean.setType("0");
        chatBean.setChatDirection(1);
        chatBean.setUID(mChatUser.getUID());
        chatBean.setTime(Utils.getCurrentTime());
        chatBean.setId(String.valueOf(System.currentTimeMillis()));
        return chatBean;
    }

    /**
     * Like buildChatBean but for a file message: the index comes from the server, the type is "1"
     * or "3" as passed, and len becomes the media length in seconds; no words are set.
     */
    private ChatBean buildFileChatBean(String index, int len, String type) {
        ChatBean chatBean = new ChatBean();
        chatBean.setIndex(index);
        chatBean.setType(type);
        chatBean.setChatDirection(1);
        chatBean.setUID(mChatUser.getUID());
        chatBean.setTime(Utils.getCurrentTime());
        chatBean.setId(String.valueOf(System.currentTimeMillis()));
        chatBean.setMediaLength(len);
        return chatBean;
    }

    @Override
    public void onRequest(int page) {
        // There are no pages to fetch, since the adapter gets every cached message up front; this
        // only ends the loading state.
        notifyReleaseLoading();
    }

    @Override
    public boolean loadMoreEnable() {
        return false;
    }

    @Override
    public boolean refreshEnable() {
        return false;
    }

    @Override
    public void onRefreshResult(List<ChatBean> chatBeans) {
        mChatAdapter.refreshData(chatBeans);
    }

    @Override
    public void onLoadNextResult(List<ChatBean> chatBeans) {
        mChatAdapter.appendData(chatBeans);
    }

    @Override
    public RecyclerView.Adapter onObtainListAdapter() {
        // All cached messages with the partner are loaded in one go, which is why refresh and
        // load-more are turned off.
        List<ChatBean> chatBeans = CacheService.getInstance(getContext()).getChatBeans(mChatUser.getUID());
        mChatAdapter = new MyChatAdapter(getContext(), chatBeans);
        return mChatAdapter;
    }

    @Override
    public RecyclerView.LayoutManager onObtainLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public RecyclerView.ItemDecoration onObtainItemDecoration() {
        return null;
    }

    @Override
    protected void initData() { }

    /**
     * The fragment's own response callbacks only dismiss the progress indicator.
     */
    @Override
    public void onTimeout() {
        dismissProgress();
    }

    @Override
    public void onSuccess(Object object) {
        dismissProgress();
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        dismissProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled; the first path of the "key_photo_url" list is sent as
        // a picture with length 0, and any further paths are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // 照片回调
            if (REQUEST_CODE_PIC == requestCode) {
                ArrayList<String> paths = data.getStringArrayListExtra("key_photo_url");
                createFileChat(paths.get(0), 0, "1");
            }
        }
    }

    /**
     * Six delegates render text, pictures and audio in both directions, each claiming items
     * through a ChatBean type check. Audio playback state is shared across them:
     * mCurrentPlayPosition is -1 when nothing plays, and mCurrentAnimationView and
     * mCurrentTimeView point at the playing row's views so stopCurrentPlay can reset them from
     * anywhere, including the completion callback.
     */
    public class MyChatAdapter extends MultiItemTypeAdapter<ChatBean> {
        private int mCurrentPlayPosition = -1;
        private ImageView mCurrentAnimationView;
        private TextView mCurrentTimeView;
        private MediaPlayer.OnCompletionListener mCompletionListener;

        public MyChatAdapter(Context context, List<ChatBean> datas) {
            super(context, datas);
            addItemViewDelegate(new AudioInChatItemDelegate());
            addItemViewDelegate(new PictureInChatItemDelegate());
            addItemViewDelegate(new TextInChatItemDelegate());
            addItemViewDelegate(new AudioOutChatItemDelegate());
            addItemViewDelegate(new PictureOutChatItemDelegate());
            addItemViewDelegate(new TextOutChatItemDelegate());

            // Playback reaching its end resets the playing row exactly as a manual stop does.
            mCompletionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopCurrentPlay();
                }
            };
        }

        @Override
        public void appendData(List<ChatBean> data) {
            super.appendData(data);
        }

        private void bindUserAvatar(CircleImageView civ) {
            // Incoming rows show the partner's avatar, and tapping it opens the partner's profile.
            UserService.loadUserAvatar(civ, mChatUser);
            civ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileActivity.openActivity(getCurrentActivity(), UserService.getInstance(getContext()).getUID(), mChatUser, true);
                }
            });
        }

        private void bindMyAvatar(CircleImageView civ) {
            // Outgoing rows show the current user's avatar with no click action.
            UserInfoBean user = UserService.getInstance(getContext()).getUser();
            UserService.loadMyAvatar(civ, user);
        }

        private void stopCurrentPlay() {
            // With nothing playing the bean stays null, so the reset below still hides any
            // remembered animation view but leaves the time text as it is.
            ChatBean playChatBean = null;
            if (mCurrentPlayPosition >= 0) {
                playChatBean = mDatas.get(mCurrentPlayPosition);
            }
            stopPlayAudioAndResetStatus(mCurrentAnimationView, mCurrentTimeView, playChatBean);
        }

        private void stopPlayAudioAndResetStatus(ImageView animationImageView, TextView timeTextView, ChatBean playChatBean) {
            // Pauses and then releases the shared player before touching any views, and clears
            // mCurrentPlayPosition even when both views are null; the remembered views themselves
            // are kept. The time text is rebuilt from the bean, so a length of 7 shows as 7''.
            MediaController.pause();
            MediaController.release();
            if (animationImageView != null) {
                animationImageView.setVisibility(View.GONE);
                Drawable drawable = animationImageView.getDrawable();
                if (animationImageView != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable)drawable).stop();
                }
            }
            if (timeTextView != null) {
                timeTextView.setVisibility(View.VISIBLE);
                if (playChatBean != null) {
                    timeTextView.setText(playChatBean.getMediaLength() + "''");
                }
            }
            mCurrentPlayPosition = -1;
        }

        private void startPlayAudioAndSetStatus(ImageView animationImageView, TextView timeTextView, int position, ChatBean chatBean) {
            // Records the row's views and position before starting, so a completion callback or
            // another row's tap can find and reset this row. The animation view's drawable must be
            // an AnimationDrawable, or the cast fails.
            mCurrentAnimationView = animationImageView;
            mCurrentTimeView = timeTextView;
            mCurrentPlayPosition = position;
            mCurrentAnimationView.setVisibility(View.VISIBLE);
            mCurrentTimeView.setVisibility(View.GONE);
            AnimationDrawable animation = (AnimationDrawable) mCurrentAnimationView.getDrawable();
            animation.start();
            // 开始播放
            MediaController.playSound(chatBean.getLoadFilePath(), mCompletionListener);
        }

        /**
         * A recycled row that is not playing gets its animation stopped and hidden, and its views no
         * longer stand for the playing row.
         */
        private void resetIdleAudioRow(ImageView animationImageView) {
            animationImageView.setVisibility(View.GONE);
            Drawable drawable = animationImageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            // Without this, a later stopCurrentPlay would reset views that now show a different
            // message.
            if (mCurrentAnimationView == animationImageView) {
                mCurrentAnimationView = null;
                mCurrentTimeView = null;
            }
        }

        private class AudioInChatItemDelegate implements ItemViewDelegate<ChatBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.chat_item_in_audio;
            }

            @Override
            public boolean isForViewType(ChatBean item, int position) {
                return item.isInAudioChat();
            }

            @Override
            public void convert(ViewHolder holder, final ChatBean chatBean, final int position) {
                final ImageView animationImageView = (ImageView) holder.getView(R.id.image_chat_in_audio_animation);
                final TextView timeTextView = (TextView) holder.getView(R.id.text_chat_in_audio_time);
                BubbleLayout bl = (BubbleLayout) holder.getView(R.id.bubble_layout);
                ImageView progressImageView = (ImageView) holder.getView(R.id.image_chat_in_audio_progress);
                //未读红点
                final  View badge= holder.getView(R.id.view_chat_audio_badge);
                CircleImageView civ = (CircleImageView) holder.getView(R.id.image_chat_in_avatar);

                bindUserAvatar(civ);
                timeTextView.setText(chatBean.getMediaLength() + "''");
                // The local path is derived once and stored on the bean; incoming files are keyed
                // by the partner's UID first, then the own UID and the message index.
                if (TextUtils.isEmpty(chatBean.getLoadFilePath())) {
                    String filePath = FileUtils.getDownloadChatAudioPath(mChatUser.getUID(), UserService.getInstance(getContext()).getUID(), chatBean.getIndexInteger(), Constants.CMD.FILE_TYPE_CHAT_AUDIO);
                    chatBean.setLoadFilePath(filePath);
                }
                bl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the playing row stops it. Otherwise, if the file is on disk, any
                        // other playing row is stopped, the message is marked read in the list and
                        // the cache, and playback starts; with no file yet, the tap does nothing.
                        if (mCurrentPlayPosition == position) { // 停止播放
                            stopPlayAudioAndResetStatus(animationImageView, timeTextView, chatBean);
                        } else if (chatBean.fileIsExist()) { // 立即播放
                            // 先停止当前播放
                            if (mCurrentPlayPosition >= 0) {
                                stopCurrentPlay();
                            }
                            // 开始播放
                            if (chatBean.fileIsExist()) {
                                // 已读标记
                                if(!chatBean.isRead()){
                                    badge.setVisibility(View.GONE);
                                    chatBean.setRead(true);
                                    CacheService.getInstance(getContext()).updateChatBean(chatBean);
                                }
                                startPlayAudioAndSetStatus(animationImageView, timeTextView, position, chatBean);
                            }
                        }
                    }
                });

                // 判断状态，用于刷新时状态丢失
                if (mCurrentPlayPosition == position) {
                    mCurrentAnimationView = animationImageView;
                    mCurrentTimeView = timeTextView;
                    animationImageView.setVisibility(View.VISIBLE);
                    timeTextView.setVisibility(View.GONE);
                    AnimationDrawable animation = (AnimationDrawable) animationImageView.getDrawable();
                    animation.start();
                } else {
                    resetIdleAudioRow(animationImageView);
                    // isFileExist is the flag cached on the bean and skips the disk check; only
                    // when it is false does fileIsExist look at the disk, and its answer is stored
                    // on the bean.
                    if (chatBean.isFileExist()) {
                        progressImageView.setVisibility(View.GONE);
                        timeTextView.setVisibility(View.VISIBLE);
                        AnimationDrawable progressAnimation = (AnimationDrawable) progressImageView.getDrawable();
                        progressAnimation.stop();
                        // A length of 0 is filled in once from the file and persisted; the
                        // getVideoLength value is divided by 1000 and truncated, so 4500 gives 4.
                        if (chatBean.getMediaLength() == 0) {
                            chatBean.setMediaLength((int)(FileSizeUtil.getVideoLength(chatBean.getLoadFilePath()) / 1000));
                            CacheService.getInstance(getContext()).updateChatBean(chatBean);
                        }
                        timeTextView.setText(chatBean.getMediaLength() + "''");
                    } else {
                        boolean isFileExist = chatBean.fileIsExist();
                        chatBean.setFileExist(isFileExist);
                        if (isFileExist) {
                            progressImageView.setVisibility(View.GONE);
                            timeTextView.setVisibility(View.VISIBLE);
                            AnimationDrawable progressAnimation = (AnimationDrawable) progressImageView.getDrawable();
                            progressAnimation.stop();
                            if (chatBean.getMediaLength() == 0) {
                                chatBean.setMediaLength((int)(FileSizeUtil.getVideoLength(chatBean.getLoadFilePath()) / 1000));
                                CacheService.getInstance(getContext()).updateChatBean(chatBean);
                            }
                            timeTextView.setText(chatBean.getMediaLength() + "''");
                        } else {
                            progressImageView.setVisibility(View.VISIBLE);
                            timeTextView.setVisibility(View.GONE);
                            AnimationDrawable progressAnimation = (AnimationDrawable) progressImageView.getDrawable();
                            progressAnimation.start();
                            // Until the file exists the spinner runs and a download is requested;
                            // a ChatFileLoadEvent at 100 rebinds the list, so this row is checked
                            // again.
                            ChatFileLoader.getInstance(getContext()).loadChatFile(new ChatFileLoader.ChatFileRequest(mChatUser.getUID(), UserService.getInstance(getContext()).getUID(), chatBean.getIndexInteger(), Constants.CMD.FILE_TYPE_CHAT_AUDIO));
                        }
                    }
                }
                // Bubble width grows with duration: the screen width minus 164 dp is scaled by
                // seconds / 60, then 60 dp is added. Example on a 1080 px screen at 3 px per dp:
                // 1080 − 492 = 588, a 30 s clip adds 294, and adding 180 gives 474 px.
                int screenWidth = DimenUtility.getScreenWidth(getContext()) - DimenUtility.dp2px(getContext(), 164);
                float scale = chatBean.getMediaLength() * 1.0f / 60;
                int extra = (int) (screenWidth * scale);
                int padding = extra + DimenUtility.dp2px(getContext(), 60);
                ViewGroup.LayoutParams layoutParams = bl.getLayoutParams();
                layoutParams.width = padding;
                bl.setLayoutParams(layoutParams);
                //mark red ，对于该条消息没有被点开过的
                if(!chatBean.isRead()){
                    badge.setVisibility(View.VISIBLE);
                }else{
                    badge.setVisibility(View.GONE);
                }
            }
        }

        private class PictureInChatItemDelegate implements ItemViewDelegate<ChatBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.chat_item_in_picture;
            }

            @Override
            public boolean isForViewType(ChatBean item, int position) {
                return item.isInPictureChat();
            }

            @Override
            public void convert(ViewHolder holder, final ChatBean chatBean, final int position) {
                ImageView pictureView = (ImageView) holder.getView(R.id.image_chat_in_picture);
                ImageView progressImageView = (ImageView) holder.getView(R.id.image_chat_in_picture_progress);
                CircleImageView civ = (CircleImageView) holder.getView(R.id.image_chat_in_avatar);

                bindUserAvatar(civ);
                // Incoming pictures are keyed by the partner's UID first; Integer.parseInt needs a
                // numeric index on the bean.
                final String filePath = FileUtils.getDownloadChatPicturePath(mChatUser.getUID(), UserService.getInstance(getContext()).getUID(), Integer.parseInt(chatBean.getIndex()), Constants.CMD.FILE_TYPE_CHAT_PICTURE);
                // A download is requested on every bind, before the existence check below.
                ChatFileLoader.getInstance(getContext()).loadChatFile(new ChatFileLoader.ChatFileRequest(mChatUser.getUID(), UserService.getInstance(getContext()).getUID(), Integer.parseInt(chatBean.getIndex()), Constants.CMD.FILE_TYPE_CHAT_PICTURE));

                // While the file is missing, the spinner runs and the click listener is removed,
                // so a recycled row cannot open another message's picture; the load event's
                // refresh rebinds the row later.
                boolean exists = new File(filePath).exists();
                if (exists) { // 证明已经下载完成
                    AnimationDrawable progressAnimation = (AnimationDrawable) progressImageView.getDrawable();
                    progressAnimation.stop();
                    progressImageView.setVisibility(View.GONE);
                    pictureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayList<String> picUrls = new ArrayList<>();
                            picUrls.add(filePath);
                            LargeImagePreviewActivity.openActivity(getCurrentActivity(), picUrls, 0);
                        }
                    });
                    // Bounds come from the bean's isDecodeBounds when set, otherwise from decoding
                    // the file, and the decoded pair is not stored back. If element 0 exceeds
                    // element 1 the view is 135×90 dp, otherwise 90×135 dp, so equal values get
                    // the taller frame; Glide then loads the file at that size.
                    int[] decodeBounds = chatBean.isDecodeBounds;
                    if (decodeBounds == null) {
                        decodeBounds = BitmapUtil.inJustDecodeBounds(filePath);
                    }
                    if (decodeBounds[0] > decodeBounds[1]) {
                        ViewGroup.LayoutParams layoutParams = pictureView.getLayoutParams();
                        layoutParams.width = DimenUtility.dp2px(getContext(), 135);
                        layoutParams.height = DimenUtility.dp2px(getContext(), 90);
                        pictureView.setLayoutParams(layoutParams);
                        Glide.with(getContext()).load(new File(filePath)).override(DimenUtility.dp2px(getContext(), 135), DimenUtility.dp2px(getContext(), 90)).into(pictureView);
                    } else {
                        ViewGroup.LayoutParams layoutParams = pictureView.getLayoutParams();
                        layoutParams.width = DimenUtility.dp2px(getContext(), 90);
                        layoutParams.height = DimenUtility.dp2px(getContext(), 135);
                        pictureView.setLayoutParams(layoutParams);
                        Glide.with(getContext()).load(new File(filePath)).override(DimenUtility.dp2px(getContext(), 90), DimenUtility.dp2px(getContext(), 135)).into(pictureView);
                    }
                } else {
                    // show progress
                    progressImageView.setVisibility(View.VISIBLE);
                    AnimationDrawable progressAnimation = (AnimationDrawable) progressImageView.getDrawable();
                    progressAnimation.start();
                    pictureView.setOnClickListener(null);
                }
            }
        }

        private class TextInChatItemDelegate implements ItemViewDelegate<ChatBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.chat_item_in_text;
            }

            @Override
            public boolean isForViewType(ChatBean item, int position) {
                return item.isInTextChat();
            }

            @Override
            public void convert(ViewHolder holder, ChatBean chatBean, int position) {
                holder.setText(R.id.text_chat_in_words, chatBean.getWords());
                CircleImageView civ = (CircleImageView) holder.getView(R.id.image_chat_in_avatar);
                bindUserAvatar(civ);
            }
        }

        private class AudioOutChatItemDelegate implements ItemViewDelegate<ChatBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.chat_item_out_audio;
            }

            @Override
            public boolean isForViewType(ChatBean item, int position) {
                return item.isOutAudioChat();
            }

            @Override
            public void convert(ViewHolder holder, final ChatBean chatBean, final int position) {
                final ImageView animationImageView = (ImageView) holder.getView(R.id.image_chat_out_audio_animation);
                final TextView timeTextView = (TextView) holder.getView(R.id.text_chat_audio_time);
                BubbleLayout bl = (BubbleLayout) holder.getView(R.id.bubble_layout);
                CircleImageView civ = (CircleImageView) holder.getView(R.id.image_chat_out_avatar);

                bindMyAvatar(civ);
                timeTextView.setText(chatBean.getMediaLength() + "''");
                // Width follows the same duration formula as incoming audio bubbles.
                int screenWidth = DimenUtility.getScreenWidth(getContext()) - DimenUtility.dp2px(getContext(), 164);
                float scale = chatBean.getMediaLength() * 1.0f / 60;
                int extra = (int) (screenWidth * scale);
                int padding = extra + DimenUtility.dp2px(getContext(), 60);
                ViewGroup.LayoutParams layoutParams = bl.getLayoutParams();
                layoutParams.width = padding;
                bl.setLayoutParams(layoutParams);
                // The path is built with the own UID first, matching the copy createFileChat makes
                // when sending, so outgoing audio needs no download and has no unread badge.
                if (TextUtils.isEmpty(chatBean.getLoadFilePath())) {
                    String filePath = FileUtils.getDownloadChatAudioPath(UserService.getInstance(getContext()).getUID(), mChatUser.getUID(), chatBean.getIndexInteger(), Constants.CMD.FILE_TYPE_CHAT_AUDIO);
                    chatBean.setLoadFilePath(filePath);
                }
                bl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the incoming row, the current row is stopped even when this row's
                        // file is missing, so such a tap still ends other playback.
                        if (mCurrentPlayPosition == position) {
                            stopPlayAudioAndResetStatus(animationImageView, timeTextView, chatBean);
                        } else {
                            // 先停止当前播放
                            if (mCurrentPlayPosition >= 0) {
                                stopCurrentPlay();
                            }
                            if (chatBean.fileIsExist()) { // 立即播放
                                startPlayAudioAndSetStatus(animationImageView, timeTextView, position, chatBean);
                            }
                        }
                    }
                });
                // A recycled row that is not playing is reset to the idle state here.
                if (mCurrentPlayPosition == position) {
                    mCurrentAnimationView = animationImageView;
                    mCurrentTimeView = timeTextView;
                    animationImageView.setVisibility(View.VISIBLE);
                    timeTextView.setVisibility(View.GONE);
                    AnimationDrawable animation = (AnimationDrawable) animationImageView.getDrawable();
                    animation.start();
                } else {
                    // The time text is shown again because a playing row had hidden it.
                    resetIdleAudioRow(animationImageView);
                    timeTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        private class PictureOutChatItemDelegate implements ItemViewDelegate<ChatBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.chat_item_out_picture;
            }

            @Override
            public boolean isForViewType(ChatBean item, int position) {
                return item.isOutPictureChat();
            }

            @Override
            public void convert(ViewHolder holder, ChatBean chatBean, int position) {
                ImageView pictureView = (ImageView) holder.getView(R.id.image_chat_out_picture);
                ImageView progressImageView = (ImageView) holder.getView(R.id.image_chat_out_picture_progress);
                CircleImageView civ = (CircleImageView) holder.getView(R.id.image_chat_out_avatar);

                bindMyAvatar(civ);
                // The path puts the own UID first, the reverse of incoming pictures, and no
                // download is requested.
                final String filePath = FileUtils.getDownloadChatPicturePath(UserService.getInstance(getContext()).getUID(), mChatUser.getUID(), Integer.parseInt(chatBean.getIndex()), Constants.CMD.FILE_TYPE_CHAT_PICTURE);
                // 发送的图片已复制到本地下载目录
                Glide.with(getContext()).load(new File(filePath)).override(DimenUtility.dp2px(getContext(), 100), DimenUtility.dp2px(getContext(), 140)).into(pictureView);
                pictureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> picUrls = new ArrayList<>();
                        picUrls.add(filePath);
                        LargeImagePreviewActivity.openActivity(getCurrentActivity(), picUrls, 0);
                    }
                });
                // Sized by the same bounds rule as incoming pictures, then loaded again at the
                // final size.
                int[] decodeBounds = chatBean.isDecodeBounds;
                if (decodeBounds == null) {
                    decodeBounds = BitmapUtil.inJustDecodeBounds(filePath);
                }
                if (decodeBounds[0] > decodeBounds[1]) {
                    ViewGroup.LayoutParams layoutParams = pictureView.getLayoutParams();
                    layoutParams.width = DimenUtility.dp2px(getContext(), 135);
                    layoutParams.height = DimenUtility.dp2px(getContext(), 90);
                    pictureView.setLayoutParams(layoutParams);
                    Glide.with(getContext()).load(new File(filePath)).override(DimenUtility.dp2px(getContext(), 135), DimenUtility.dp2px(getContext(), 90)).into(pictureView);
                } else {
                    ViewGroup.LayoutParams layoutParams = pictureView.getLayoutParams();
                    layoutParams.width = DimenUtility.dp2px(getContext(), 90);
                    layoutParams.height = DimenUtility.dp2px(getContext(), 135);
                    pictureView.setLayoutParams(layoutParams);
                    Glide.with(getContext()).load(new File(filePath)).override(DimenUtility.dp2px(getContext(), 90), DimenUtility.dp2px(getContext(), 135)).into(pictureView);
                }
            }
        }

        private class TextOutChatItemDelegate implements ItemViewDelegate<ChatBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.chat_item_out_text;
            }

            @Override
            public boolean isForViewType(ChatBean item, int position) {
                return item.isOutTextChat();
            }

            @Override
            public void convert(ViewHolder holder, ChatBean chatBean, int position) {
                holder.setText(R.id.text_chat_out_words, chatBean.getWords());
                CircleImageView civ = (CircleImageView) holder.getView(R.id.image_chat_out_avatar);
                bindMyAvatar(civ);
            }
        }
    }



    /**
     * 隐藏软键盘
     *
     * @param context
     */
    public static void hideKeyboard(Context context) {
        // Casts the context, so it must be an Activity; the keyboard is hidden only when the input
        // method is active and some view has focus, whose window token is used.
        Activity activity = (Activity) context;
        if (activity != null) {
            InputMethodManager mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (mInputManager.isActive() && activity.getCurrentFocus() != null) {
                mInputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }


    public static void showKeyboard(Context context) {

        // Also casts the context to an Activity and takes the focused view's window token, so it
        // needs a focused view; it then toggles the soft input.
        Activity activity = (Activity) context;
        if (activity != null) {
            InputMethodManager mInputManager = (InputMethodManager) activity.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            mInputManager.showSoftInputFromInputMethod(activity.getCurrentFocus()
                    .getWindowToken(), 0);
            mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    //side hide keyboard
    final class RecyclerViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hiding is posted 50 ms later, and false is returned so the touch still reaches the
            // list for scrolling and clicks.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard(getContext());
                }
            }, 50);
            return false;
        }
    }
}
