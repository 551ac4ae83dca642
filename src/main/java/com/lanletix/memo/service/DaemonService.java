/*
 * Runs a sticky foreground service that handles the socket's push traffic. It registers one
 * NetworkClient response listener per push message type and reacts to EventBus connection events
 * and to connectivity broadcasts. Each push is acknowledged to the server, then stored through
 * DAOs and CacheService, added to per-user badges, announced on EventBus and shown as a local
 * notification. Heavy work runs in order on one single-thread executor, and notifications are
 * posted through a main-thread Handler. Connection messages wait in cacheConnections until
 * EventBus code 20 sets isInitWithUserInfo. The service instance's lock guards that flag and both
 * caches.
 */
package com.lanletix.memo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.chat.ChatActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.activity.message.ChatConversionListActivity;
import com.lanletix.memo.dao.FollowerDao;
import com.lanletix.memo.dao.MessageDao;
import com.lanletix.memo.dao.RelationshipCircleDao;
import com.lanletix.memo.dao.VideoMsgDao;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.ChatEvent;
import com.lanletix.memo.event.ClearEvent;
import com.lanletix.memo.event.FollowEvent;
import com.lanletix.memo.event.UseEvent;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.ChatBean;
import com.lanletix.memo.modle.entity.ChatPushMessageBean;
import com.lanletix.memo.modle.entity.ConversionBean;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.NotifyMessageBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.modle.entity.VideoResultBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.net.HeartPackageManager;
import com.lanletix.memo.net.ImageCache;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.SimpleImageLoader;
import com.lanletix.memo.net.SocketManager;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.Logger;
import com.lanletix.memo.tools.SharedPreferenceUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于启动消息服务
 */
public class DaemonService extends Service {

    /**
     * Also serves as the token for the delayed retry posted by performConnection, so onDestroy can
     * drop exactly those callbacks with removeCallbacksAndMessages(TAG).
     */
    private static final String TAG = DaemonService.class.getSimpleName();
    /**
     * The seven listener fields are recreated together by initRequestListener and handed to
     * NetworkClient by setupRequestListener; they stay null until onCreate has called
     * initRequestListener.
     */
    private HandleRequestListener handleRequestListener;
    private LogoutRequestListener logoutRequestListener;
    private ServerNotifyListener serverNotifyListener;
    private OnLineRequestListener onLineRequestListener;
    private SystemNotifyListener systemNotifyListener;
    private ChatPushListener chatPushListener;
    private VideoGenListener videoGenListener;
    /**
     * Notification id passed to startForeground here and in InnerService, so both services use the
     * same id.
     */
    private static final int DAEMON_SERVICE_ID = 1;
    /**
     * Static status read from outside the service: OnLineRequestListener sets "0" on success, "1"
     * when kicked and "2" for status "2", and LogoutRequestListener sets "1"; it starts at "0".
     */
    public static String sStatus = "0";
    private Logger logger = Logger.getLogger(DaemonService.class);

    /**
     * Set once EventBus code 20 arrives; until then handleNotifyMessage only caches connection
     * messages instead of handling them. Read and written only while holding the service's lock.
     */
    private boolean isInitWithUserInfo;
    /**
     * Single-thread executor, so submitted tasks run one at a time in submission order and
     * connection, interaction, share, system, chat and video work never overlap. After shutdown in
     * onDestroy, any further execute call throws RejectedExecutionException.
     */
    private Executor mExecutorThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private NetStatusBroadcastReceiver mNetStatusBroadcastReceiver = null;
    /**
     * A TimerTask can be scheduled only once, so initHeartTask replaces this instance and
     * stopHeart clears it.
     */
    private TimerTask mTimerTask;
    /**
     * Built while the service is constructed on the main thread, so its runnables run on the main
     * looper; postLocalNotification and performConnection depend on that.
     */
    private Handler mUIHandler = new Handler();
    /**
     * Connection messages received before code 20. cacheConnections appends to it, code 20 replays
     * a copy, and sendConnectionResponse removes entries once they are stored. Guarded by the
     * service's lock.
     */
    private List<NotifyMessageBean.Connection> cacheConnections;
    /**
     * Followers who accepted a follow request and whose profile still has to be fetched; filled by
     * handleConnectionMessage and drained one by one by handleFetchUserInfoResult. Guarded by the
     * service's lock.
     */
    private List<FollowerBean> mCacheFollowerBeans;


    public enum ConnectionStatus {
        YES,
        NO
    }

    /**
     * Shared static state: YES after EventBus code 2, NO after code 1 or when the receiver sees no
     * connected network; the delayed check in performConnection reads it.
     */
    public static ConnectionStatus mCurretStatus = ConnectionStatus.NO;

    /**
     * Only YES counts as connected, so the starting value NO reads as disconnected.
     */
    public static boolean isConnection() {
        return ConnectionStatus.YES.equals(mCurretStatus);
    }

    @Override
    public void onCreate() {
        // Starts the socket, subscribes to EventBus, watches connectivity broadcasts and creates
        // the listener objects. NetworkClient receives those listeners only later, when
        // onStartCommand calls setupRequestListener.
        super.onCreate();
        SocketManager.getInstance().start();
        EventBus.getDefault().register(this);
        mNetStatusBroadcastReceiver = new NetStatusBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Camera-button broadcasts also reach NetStatusBroadcastReceiver, which then checks the
        // current network state exactly as it does for a connectivity change.
        intentFilter.addAction(Intent.ACTION_CAMERA_BUTTON);
        registerReceiver(mNetStatusBroadcastReceiver, intentFilter);
        // Created here so startHeart has a timer ready; stopHeart sets it to null after cancel
        // because a cancelled Timer cannot schedule again.
        mHeartTimer = new Timer();
        Log.i(TAG, TAG + ":onCreate()#######");
        initRequestListener();
    }

    @Override
    public void onDestroy() {
        // Stops the socket and heartbeat and unsubscribes from EventBus, so no further events
        // reach a destroyed service. Any pending reconnect check posted with the TAG token is then
        // removed.
        super.onDestroy();
        SocketManager.getInstance().stop();
        HeartPackageManager.getInstance().stop();
        EventBus.getDefault().unregister(this);
        mUIHandler.removeCallbacksAndMessages(TAG);
        // Cancels the timer. The executor is then shut down: queued tasks still finish, but new
        // ones are rejected. The cast holds because newSingleThreadExecutor returns an
        // ExecutorService.
        if (mHeartTimer != null) {
            mHeartTimer.cancel();
        }
        ((ExecutorService) mExecutorThreadPool).shutdown();

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered; this one is registered in onCreate whenever it was created.
        if (mNetStatusBroadcastReceiver != null) {
            unregisterReceiver(mNetStatusBroadcastReceiver);
        }
        Log.i(TAG, TAG + ":onDestroy()#######");
    }

    /**
     * Runs on the main thread. The time check and the AsyncTask start happen there, while the file
     * deletion runs on the AsyncTask's background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearEvent(ClearEvent event) {
        cleanOtherCache();
    }

    /**
     * Deletes cached picture, audio and video files that do not belong to the current user, then
     * clears the Glide and SimpleImageLoader caches. Nothing runs when UserService reports that it
     * is not yet time; setClearFlag is called only after every step has finished.
     */
    private void cleanOtherCache() {
        if (!UserService.getInstance(DaemonService.this).isCanClear()) {
            Log.d("TAG", "还没到清理的时间");
            return;
        }
        // The prefixes are built once from the current UID and captured by the task. Example: with
        // UID "42", the audio folder keeps "audio_42_a" and deletes "audio_7_b".
        final String MyPicPrefix = "picture_" + UserService.getInstance(DaemonService.this).getUID();
        final String MyAudioPrefix = "audio_" + UserService.getInstance(DaemonService.this).getUID();
        final String MyVideoPrefix = "video_" + UserService.getInstance(DaemonService.this).getUID();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.d("TAG", "清理中");
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Each folder is checked only against its own prefix. Subfolders are never
                // entered, because only entries for which isFile() is true are considered.
                deleteAudioChildFile(FileUtils.getDoneAudioPath());
                deletePicChildFile(FileUtils.getDonePicturePath());
                deleteVideoChildFile(FileUtils.getDoneVideoPath());
                // Glide requires clearDiskCache off the main thread, so it runs here; clearMemory
                // must run on the main thread, which is why it runs in onPostExecute.
                Glide.get(DaemonService.this).clearDiskCache();
                return null;
            }

            // listFiles returns null when the path is not a readable directory, so the method
            // returns without work. The result of each delete is not checked, so a file that
            // cannot be removed is skipped silently.
            private void deleteAudioChildFile(File file) {
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }
                for (File f : files) {
                    if (f.isFile() && f.exists()) {
                        if (!f.getName().startsWith(MyAudioPrefix)) {
                            Log.i(TAG, "delete file :" + f.getAbsolutePath() + " name =" + f.getName());
                            f.delete();
                        }
                    }
                }
            }

            // Same pass as the audio folder, but it keeps only names starting with the video
            // prefix.
            private void deleteVideoChildFile(File file) {
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }
                for (File f : files) {
                    if (f.isFile() && f.exists()) {
                        if (!f.getName().startsWith(MyVideoPrefix)) {
                            Log.i(TAG, "delete file :" + f.getAbsolutePath() + " name =" + f.getName());
                            f.delete();
                        }
                    }
                }
            }

            // Same pass again, keeping only names starting with the picture prefix.
            private void deletePicChildFile(File file) {
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }
                for (File f : files) {
                    if (f.isFile() && f.exists()) {
                        if (!f.getName().startsWith(MyPicPrefix)) {
                            Log.i(TAG, "delete file :" + f.getAbsolutePath() + " name =" + f.getName());
                            f.delete();
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Glide.get(DaemonService.this).clearMemory();
                // After memory caches are cleared, stores the current time in milliseconds as the
                // new cache signature. It then empties SimpleImageLoader and finally sets the
                // clear flag.
                UserService.getInstance(DaemonService.this).setCacheSignature(String.valueOf(System.currentTimeMillis()));
                SimpleImageLoader.getInstance().clear();
                UserService.getInstance(DaemonService.this).setClearFlag();
                Log.d("TAG", "清理完成");
            }
        }.execute();


    }


    /**
     * Returning null means no client can bind; the service is driven only by start requests.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below API 18 the service calls startForeground directly. From 18 up it first starts
        // InnerService, which calls startForeground with the same id and then stops itself.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(DAEMON_SERVICE_ID, new Notification());
        } else {
            Intent innerIntent = new Intent(this, InnerService.class);
            try {
                startService(innerIntent);
            } catch (IllegalStateException e) {
                // Background start is not allowed while the process runs in the background.
            }
            startForeground(DAEMON_SERVICE_ID, new Notification());
        }
        Log.i(TAG, TAG + ":onStartCommand()#######");
        // Runs on every start request, so the listeners are registered again each time.
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read here, so the null intent of a recreated service needs no handling.
        setupRequestListener();
        return START_STICKY;
    }

    /**
     * Keys NetworkClient's dispatch by push message type, so each incoming push of a type reaches
     * its listener. This must come after initRequestListener, or null listeners would be passed.
     */
    private void setupRequestListener() {
        NetworkClient.getInstance().addResponseListener(Constants.PUSH_HANDLE_MESSAGE, handleRequestListener);
        NetworkClient.getInstance().addResponseListener(Constants.PUSH_LOGOUT_MESSAGE, logoutRequestListener);
        NetworkClient.getInstance().addResponseListener(Constants.PUSH_SERVER_NOTIFY_MESSAGE, serverNotifyListener);
        NetworkClient.getInstance().addResponseListener(Constants.ONLINE_REQUEST, onLineRequestListener);
        NetworkClient.getInstance().addResponseListener(Constants.PUSH_CHAT, chatPushListener);
        NetworkClient.getInstance().addResponseListener(Constants.PUSH_SYSTEM_NOTIFY_MESSAGE, systemNotifyListener);
        NetworkClient.getInstance().addResponseListener(Constants.PUSH_GEN_VIDEO, videoGenListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChange(BaseEvent event) {
        // Code 1 is treated as a lost connection. The method sends a local broadcast with status
        // false, clears FileLoader, sets NO, stops the socket and posts code 14, a code this
        // method ignores.
        if (event.getEventCode() == 1) {
            Intent intent = new Intent();
            intent.setAction("action.connection.change");
            intent.putExtra("extra.connection.status", false);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            FileLoader.getInstance(this).clear();
            mCurretStatus = ConnectionStatus.NO;
            SocketManager.getInstance().stop();
            EventBus.getDefault().post(new BaseEvent(14, null));
        } else if (event.getEventCode() == 2) {
            initRequestListener();
            setupRequestListener();
            HeartPackageManager.getInstance().setContext(this);
            HeartPackageManager.getInstance().stop();
            HeartPackageManager.getInstance().start();
            mCurretStatus = ConnectionStatus.YES;
        } else if (event.getEventCode() == 4) {
            initRequestListener();
            setupRequestListener();
        } else if (event.getEventCode() == 20) {
            // The flag is set and the cache is copied under the same lock that handleNotifyMessage
            // takes, so a concurrent batch is either cached before the copy or handled directly. A
            // copy is passed because the executor task runs later while the list can still change.
            synchronized (this) {
                isInitWithUserInfo = true;
                if (cacheConnections != null && cacheConnections.size() > 0) {
                    handleConnectionMessage(new ArrayList<>(cacheConnections));
                }
            }
        }
    }

    private Timer mHeartTimer;

    /**
     * Creates the timer and task only if they are missing. The first run comes after 100 ms, then
     * one every 1000*60*4 = 240000 ms, which is four minutes.
     */
    private void startHeart() {
        if (mHeartTimer == null) {
            mHeartTimer = new Timer();
        }
        if (mTimerTask == null) {
            initHeartTask();
        }
        // Schedules mTimerTask, which can be scheduled only once; after stopHeart, startHeart
        // builds a new task through initHeartTask.
        mHeartTimer.schedule(mTimerTask, 100l, 1000 * 60 * 4);
    }

    /**
     * Cancels and purges the timer and drops both references, so the next startHeart builds a new
     * timer and task; neither cancelled object can be scheduled again.
     */
    private void stopHeart() {
        if (mHeartTimer != null) {
            mHeartTimer.cancel();
            mHeartTimer.purge();
            mHeartTimer = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }

    }

    /**
     * Cancels the old task before replacing it, so it cannot fire again on a timer that still
     * holds it.
     */
    private void initHeartTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Posts one check to the main thread 2000 ms from now; every connectivity broadcast with a
     * connected network adds another check. The TAG token lets onDestroy cancel pending checks.
     */
    private void performConnection() {
        logger.e("DaemonService&performConnection@@@@@$$$$$$$$$$$$$$$");
        mUIHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // Only a still-disconnected state triggers the restart. Stopping first means the
                // start begins from a stopped socket.
                if (!isConnection()) {
                    //如果还是连接失败的,重测一次
                    SocketManager.getInstance().stop();
                    SocketManager.getInstance().start();
                }
            }
        }, TAG, SystemClock.uptimeMillis() + 2000);


    }


    /**
     * Creates new instances on every call; setupRequestListener must follow, or NetworkClient
     * keeps the previous ones.
     */
    private void initRequestListener() {
        handleRequestListener = new HandleRequestListener();
        logoutRequestListener = new LogoutRequestListener();
        serverNotifyListener = new ServerNotifyListener();
        onLineRequestListener = new OnLineRequestListener();
        chatPushListener = new ChatPushListener();
        systemNotifyListener = new SystemNotifyListener();
        videoGenListener = new VideoGenListener();
    }

    /**
     * Wipes memo, follower, message, circle, chat, conversion and unread-count data for the
     * current user and zeroes four badges.
     */
    private void clearLocalData() {
        CacheService.getInstance(this).clearLocalMemoTable();
        CacheService.getInstance(this).clearCacheMemoTable();
        CacheService.getInstance(this).clearFollowerTable();
        MessageDao messageDao = new MessageDao(this, UserService.getInstance(this).getUID());
        messageDao.clearAllMessage();
        RelationshipCircleDao relationshipCircleDao = new RelationshipCircleDao(this, UserService.getInstance(this).getUID());
        relationshipCircleDao.clearAll();
        CacheService.getInstance(this).clearChatTable();
        CacheService.getInstance(this).clearConversionTable();
        CacheService.getInstance(this).clearChatNumber();
        CacheService.getInstance(this).clear();
        // The UID is read before UserService.clear runs at the end, because every DAO and badge
        // key above is scoped to it.
        String userId = UserService.getInstance(this).getUID();
        SharedPreferenceUtility.setConnectionBadge(this, userId, 0);
        SharedPreferenceUtility.setShareBadge(this, userId, 0);
        SharedPreferenceUtility.setInteractionBadge(this, userId, 0);
        SharedPreferenceUtility.setSystemNotifyBadge(this, userId, 0);
        UserService.getInstance(this).clear();
    }

    /**
     * Builds one ConversionBean per chat message, not per sender. Each gets the message time, the
     * sender UID, the current time as update timestamp and an unread number.
     */
    private List<ConversionBean> buildConversion(List<ChatBean> chatBeanList) {
        List<ConversionBean> conversionBeenList = new ArrayList<>();
        for (ChatBean chat : chatBeanList) {
            ConversionBean conversion = new ConversionBean();
            // The unread number comes from CacheService.addNumber, which is called once per
            // message; a message for the open chat gets 0 and adds nothing.
            if (!chat.getUID().equals(ChatActivity.sUID)) {//查看的不是当前的会话才计数
                int number = CacheService.getInstance(this).addNumber(chat.getUID());
                conversion.setNumber(number);
            } else {
                conversion.setNumber(0);
            }
            // Type "0" shows the message text. Type "3" and every other type get fixed bracketed
            // labels instead of content.
            if ("0".equals(chat.getType())) {
                conversion.setWords(chat.getWords());
            } else if ("3".equals(chat.getType())) {
                conversion.setWords("[语音]");
            } else {
                conversion.setWords("[图片]");
            }
            conversion.setTime(chat.getTime());
            conversion.setUID(chat.getUID());
            conversion.setUpdateTimestamp(System.currentTimeMillis());
            conversionBeenList.add(conversion);
        }
        return conversionBeenList;
    }

    /**
     * Acknowledges a chat push with a body such as {"Status":"0","Messages":[{"Id":...}]}; a null
     * message list gives an empty array. It runs before storage, so the ack goes out even if
     * storage later fails.
     */
    private void prepareDeliverToServer(ChatPushMessageBean chatPushMessageBean) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Status", "0");
            jsonObject.put("Messages", getChatMessageIDs(chatPushMessageBean.getMessages()));
            NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.DELIVER_CHAT_PUSH).setMessageBody(jsonObject.toString()).build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送消息已接收
     *
     * @param notifyMessageBean
     */

    private void prepareDeliverToServer(NotifyMessageBean notifyMessageBean) {
        // The ack carries Status "0" plus Id arrays for connections, shares and interactions; a
        // null list becomes an empty array. System notifications are acknowledged separately, by
        // LastID in sendSystemNotify after they are stored.
        List<NotifyMessageBean.Connection> connection = notifyMessageBean.getConnection();
        List<NotifyMessageBean.Interaction> interaction = notifyMessageBean.getInteraction();
        List<NotifyMessageBean.Share> share = notifyMessageBean.getShare();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Status", "0");
            jsonObject.put("ConnectionId", getConnectionIDs(connection));
            jsonObject.put("ShareId", getShareIDs(share));
            jsonObject.put("InteractionId", getInteractionIDs(interaction));
            sendDeliverRequest(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * 视频推送发送接收到
     * @param messagesBeans
     */
    private void sendVideoMsgDeliver(List<VideoResultBean.MessagesBean> messagesBeans) {
        // Builds {"Messages":[{"Id":...},...]} with element i at index i and sends it as
        // DELIVER_GEN_VIDEO. It is called only with a non-empty list.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        for (int i = 0; i < messagesBeans.size(); i++) {
            VideoResultBean.MessagesBean messagesBean = messagesBeans.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Id", messagesBean.getId());
                jsonArray.put(i, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonObj.put("Messages", jsonArray);
            NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.DELIVER_GEN_VIDEO).setMessageBody(jsonObj.toString()).build());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null or empty list returns before anything is queued. Otherwise one executor task adjusts
     * the user's follow counts and follower relationships, stores the messages to show and then
     * fetches profiles for newly accepted followers.
     */
    private void handleConnectionMessage(final List<NotifyMessageBean.Connection> connections) {
        if (connections == null || connections.size() <= 0) {
            return;
        }
        mExecutorThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The follower list is read once. Relationship changes below modify these same
                // objects, and insertFollowers writes the whole list back at the end.
                String userId = UserService.getInstance(DaemonService.this).getUID();
                FollowerDao followerDao = new FollowerDao(DaemonService.this, userId);
                List<FollowerBean> followers = followerDao.queryAllFollowers2();
                UserInfoBean userInfoBean = UserService.getInstance(DaemonService.this).getUser();
                // The counts are stored as strings. A null or non-numeric count makes
                // Integer.valueOf throw NumberFormatException, which ends the task before anything
                // is saved.
                int followNum = Integer.valueOf(userInfoBean.getFollowNum());
                int followedNum = Integer.valueOf(userInfoBean.getFollowedNum());
                int size = connections.size();
                List<NotifyMessageBean.Connection> resultConnections = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    NotifyMessageBean.Connection connection = connections.get(i);
                    // For type "2", followedNum rises. The message is kept only when the sender is
                    // already a follower, who is then marked relationship "2".
                    if ("2".equals(connection.getType())) {
                        followedNum++;
                        FollowerBean exitMyFollowerList = isExitMyFollowerList(connection, followers);
                        if (exitMyFollowerList != null) {
                            exitMyFollowerList.setRelationship("2");
                            connection.setMessage("\"" + connection.getUserName() + "\"已与你互相关注");
                            resultConnections.add(connection);
                        }
                    } else if ("3".equals(connection.getType())) {//删除关注
                        // For type "3", followedNum drops and a follower with relationship "2"
                        // goes back to "1". No message is kept, so nothing is stored or shown.
                        followedNum--;
                        FollowerBean follower = isExitMyFollowerListInter(connection, followers);
                        if (follower != null) {
                            follower.setRelationship("1");
                        }
                    } else if ("1".equals(connection.getType())) {//有用户同意我的关注请求 进来是1 或者2 1只是单方面 2双方互相关注
                        // For type "1", followNum rises only if the user is not already in the
                        // local list, so a repeat is not counted twice. A new FollowerBean with
                        // both accept flags set is queued for a profile fetch. Status "1" sets
                        // relationship "2", any other status "1"; the message is always kept.
                        Log.e("TAG", "同意我的关注请求==============status" + connection.getStatus());
                        FollowerBean exitMyFollowerList = isExitMyFollowerList(connection, followers);
                        if (exitMyFollowerList == null) {
                            followNum++;
                        }
                        String status = connection.getStatus();
                        FollowerBean f = new FollowerBean();
                        f.setAcceptOpenMemo(true);
                        f.setAcceptShareMemo(true);
                        f.setUID(connection.getUID());
                        f.setUserName(connection.getUserName());
                        f.setRelationship("1");
                        if ("1".equals(status)) {
                            f.setRelationship("2");
                            connection.setMessage("\"" + connection.getUserName() + "\"已与你互相关注");
                        } else {
                            connection.setMessage("\"" + connection.getUserName() + "\"已同意你的关注请求");
                        }
                        // Same lock as checkIfCacheFollowerBeans and handleFetchUserInfoResult,
                        // which read this list and remove from it.
                        synchronized (DaemonService.this) {
                            if (mCacheFollowerBeans == null) {
                                mCacheFollowerBeans = new ArrayList<>();
                            }
                            mCacheFollowerBeans.add(f);
                        }
                        resultConnections.add(connection);

                    } else if ("4".equals(connection.getType())) {
                        // For type "4", followedNum rises and the message is always kept. Its
                        // wording depends on whether the sender is already a follower, who is then
                        // marked relationship "2".
                        followedNum++;
                        FollowerBean exitMyFollowerList = isExitMyFollowerList(connection, followers);
                        if (exitMyFollowerList != null) {
                            exitMyFollowerList.setRelationship("2");
                            connection.setMessage("\"" + connection.getUserName() + "\"已与你互相关注");
                        } else {
                            connection.setMessage("\"" + connection.getUserName() + "\"已关注你");
                        }
                        resultConnections.add(connection);
                    } else {
                        // Any other type, null included, is kept with the follow-request wording.
                        connection.setMessage("\"" + connection.getUserName() + "\"请求关注你");
                        resultConnections.add(connection);
                    }
                }
                // Example: followedNum "1" with two type "3" messages reaches -1 and is stored as
                // 0. followNum needs no floor because it only ever rises.
                if (followedNum < 0) {
                    followedNum = 0;
                }
                userInfoBean.setFollowedNum(String.valueOf(followedNum));
                userInfoBean.setFollowNum(String.valueOf(followNum));
                // The user is saved and UseEvent posted before the messages are stored, so
                // subscribers see the new counts even if the message insert then fails.
                UserService.getInstance(DaemonService.this).setUser(userInfoBean);
                followerDao.insertFollowers(followers);
                EventBus.getDefault().post(new UseEvent());
                // The whole original batch is passed as well, so each of its messages, kept or
                // not, can be dropped from cacheConnections.
                sendConnectionResponse(resultConnections, connections);//发送推送回执
                // Profile fetches for newly accepted followers start only after the follower list
                // has been written.
                checkIfCacheFollowerBeans();
            }
        });

    }


    /**
     * Sends one QUERY_USER request per cached bean, with UID as the current user and PUID as the
     * follower. A success goes to handleFetchUserInfoResult, while a failure is dropped and the
     * bean stays cached. Each call queries every bean still cached, including beans whose earlier
     * request has not yet answered.
     */
    private synchronized void checkIfCacheFollowerBeans() {
        String userId = UserService.getInstance(this).getUID();
        if (mCacheFollowerBeans != null && mCacheFollowerBeans.size() > 0) {
            for (int i = 0; i < mCacheFollowerBeans.size(); i++) {
                FollowerBean followerBean = mCacheFollowerBeans.get(i);
                String PUID = followerBean.getUID();
                NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.CMD.QUERY_USER)
                        .setParamter("UID", userId)
                        .setParamter("PUID", PUID)
                        .setResponse(new IResponse() {
                            @Override
                            public void onSuccess(Object object) {
                                UserInfoBean userInfo = JsonParse.getSingleOBj(object.toString(), UserInfoBean.class);
                                handleFetchUserInfoResult(userInfo);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {

                            }
                        }).build());
            }
        }
    }

    /**
     * Copies the profile fields onto the first cached bean with a matching UID, saves it, posts a
     * FollowEvent and removes the bean. An unsuccessful result, or one that matches no cached
     * bean, changes nothing.
     */
    private synchronized void handleFetchUserInfoResult(UserInfoBean userInfoBean) {
        if (userInfoBean.isSuccess()) {
            if (mCacheFollowerBeans != null && mCacheFollowerBeans.size() > 0) {
                int index = -1;
                FollowerDao followerDao = new FollowerDao(this, UserService.getInstance(this).getUID());
                for (int i = 0; i < mCacheFollowerBeans.size(); i++) {
                    FollowerBean followerBean = mCacheFollowerBeans.get(i);
                    if (followerBean.getUID().equals(userInfoBean.getUID())) {
                        followerBean.setSignature(userInfoBean.getSignature());
                        followerBean.setBirthDay(userInfoBean.getBirthDay());
                        followerBean.setPortrait(userInfoBean.getPortrait());
                        followerBean.setGender(userInfoBean.getGender());
                        followerBean.setFollowedNum(userInfoBean.getFollowedNum());
                        followerBean.setFollowNum(userInfoBean.getFollowNum());
                        followerBean.setAccount(userInfoBean.getAccount());
                        followerBean.setAuthentication(userInfoBean.getAuthentication());
                        boolean b = followerDao.insertFollower(followerBean);
                        EventBus.getDefault().post(new FollowEvent(followerBean.getUID(), followerBean.getFollowedNum()));
                        Log.i("TAG", "b=" + b);
                        index = i;
                        break;
                    }
                }

                // The removal happens after the loop, so the list is not changed while it is being
                // iterated.
                if (index >= 0) {
                    mCacheFollowerBeans.remove(index);
                }

            }
        }
    }

    /**
     * Linear search returning the first follower with the sender's UID, or null.
     */
    private FollowerBean isExitMyFollowerList(NotifyMessageBean.Connection connection, List<FollowerBean> followers) {
        for (FollowerBean l : followers) {
            if (l.getUID().equals(connection.getUID())) {
                return l;
            }
        }
        return null;
    }

    /**
     * Same search, but the follower must also have relationship "2"; a one-way follower with "1"
     * gives null.
     */
    private FollowerBean isExitMyFollowerListInter(NotifyMessageBean.Connection connection, List<FollowerBean> followers) {
        for (FollowerBean l : followers) {
            //如果uid相等并且是已经关注的
            if (l.getUID().equals(connection.getUID()) && "2".equals(l.getRelationship())) {
                return l;
            }
        }
        return null;
    }


    /**
     * Appends rather than replaces, so earlier batches survive; a null list is ignored. The caller
     * holds the lock.
     */
    private void cacheConnections(List<NotifyMessageBean.Connection> connections) {
        if (connections != null) {
            if (this.cacheConnections == null) {
                this.cacheConnections = new ArrayList<>();
            }
            this.cacheConnections.addAll(connections);
        }
    }

    /**
     * 视频推送消息
     *
     * @param videoResultBean
     */
    private void handleVideoMessage(VideoResultBean videoResultBean) {
        boolean isMock = false;
        if (isMock)
            return;
        // Runs on the executor, and any exception is caught and logged. With an empty UID nothing
        // is stored, counted or shown.
        try {
            String userId = UserService.getInstance(this).getUID();
            if (TextUtils.isEmpty(userId)) {
                Log.i("TAG", "收到服务端的推送消息了,获取用户id为空,所以不能创建数据库");
            } else {
                VideoMsgDao videoMsgDao = new VideoMsgDao(this, userId);
                boolean b = videoMsgDao.insertVideoMsgs(videoResultBean.getMessages());
                Log.d("TAG", "视频消息插入数据库结果：" + b);
                // The badge grows by the batch size whatever the insert returned. Example: a
                // stored 2 plus 3 new messages gives 5, posted as code -7 with one notification.
                int interactionBadge = SharedPreferenceUtility.getVideoGenMsgBadge(this, UserService.getInstance(DaemonService.this).getUID());
                int total = interactionBadge + videoResultBean.getMessages().size();
                SharedPreferenceUtility.setVideoGenMsgBadge(this, UserService.getInstance(DaemonService.this).getUID(), total);
                Log.e("TAG", "互动消息插入数据库成功");
                EventBus.getDefault().post(new BaseEvent(-7, total));
                Log.e("TAG", "互动消息通过事件总线投递到业务层");
                postLocalNotification("视频合成消息", "视频合成消息");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleNotifyMessage(final NotifyMessageBean notifyMessage) {
        boolean isMock = false;
        if (isMock)
            return;
        // An empty UID drops the whole batch; the ack was already queued by the listener.
        String userId = UserService.getInstance(this).getUID();
        if (TextUtils.isEmpty(userId)) {
            Log.i("TAG", "收到服务端的推送消息了,获取用户id为空,所以不能创建数据库");
            return;
        }
        //存储关注消息
        synchronized (this) {
            if (isInitWithUserInfo) {
                handleConnectionMessage(notifyMessage.getConnection());
            } else {
                // Before event 20 arrives, connection messages are only held here. They are not stored
                // or counted yet. Each batch is added to the held list, so a later batch (even one
                // without connections) does not drop them. The acknowledgement for every batch was
                // already queued by prepareDeliverToServer before this method ran.
                cacheConnections(notifyMessage.getConnection());
            }
        }

        // Each non-empty list becomes its own task. Because the executor is single-threaded,
        // interactions, shares and system notices run in that order, after any connection task
        // queued above.
        final List<NotifyMessageBean.Interaction> interactions = notifyMessage.getInteraction();
        if (interactions != null && interactions.size() > 0) {
            mExecutorThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    handleInteractionMessage(interactions);
                }
            });
        }
        final List<NotifyMessageBean.Share> shares = notifyMessage.getShare();
        if (shares != null && shares.size() > 0) {
            mExecutorThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    handleShareMessage(shares);
                }
            });
        }
        final List<NotifyMessageBean.SystemNotify> systemNotifies = notifyMessage.getSystemNotify();
        if (systemNotifies != null && systemNotifies.size() > 0) {
            mExecutorThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    sendSystemNotify(systemNotifies);
                }
            });
        }
    }

    /**
     * Runs inside the connection task. Each kept message is marked unread ("0") and setAllowedNone
     * is called on it before the insert.
     */
    private void sendConnectionResponse(List<NotifyMessageBean.Connection> connections, List<NotifyMessageBean.Connection> originDeliverConnections) {
        for (NotifyMessageBean.Connection connection : connections) {
            connection.setIsRead("0");
            connection.setAllowedNone();
        }
        MessageDao mMessageDao = null;
        boolean isMock = false;
        if (isMock) {
            //do nothing
        } else {
            // An empty UID or a failed insert returns before the pruning at the end, so the batch
            // stays in cacheConnections. An empty kept list skips the insert but still prunes.
            String userId = UserService.getInstance(this).getUID();
            if (TextUtils.isEmpty(userId)) {
                Log.i("TAG", "收到服务端的推送消息了,获取用户id为空,所以不能创建数据库");
                return;
            }
            mMessageDao = new MessageDao(this, userId);
        }


        if (connections.size() > 0) {
            boolean b = mMessageDao.insertConnectionMessages(connections);
            if (!b) {
                Log.e("TAG", "关注消息插入数据库失败");
                return;
            } else {
                // The badge adds the number of kept messages, for example a stored 3 plus 2 new
                // gives 5, and the total is posted as code 5.
                int interactionBadge = SharedPreferenceUtility.getConnectionBadge(this, UserService.getInstance(DaemonService.this).getUID());
                int total = interactionBadge + connections.size();
                SharedPreferenceUtility.setConnectionBadge(this, UserService.getInstance(DaemonService.this).getUID(), total);

                Log.e("TAG", "关注消息发送回执");
                EventBus.getDefault().post(new BaseEvent(5, total));
                // One notification per message, but all share LOCATION_NOTIFICATION's id, so each
                // replaces the previous one and only the last stays visible.
                for (NotifyMessageBean.Connection connection : connections) {
                    postLocalNotification("关注消息", connection.getMessage());
                }
            }

        }
        // Drops the original batch's entries from the cache. Batches handled directly, after code
        // 20, were never cached, so then nothing is removed.
        synchronized (this) {
            if (cacheConnections != null) {
                cacheConnections.removeAll(originDeliverConnections);
            }
        }
    }

    /**
     * Applies share updates to local memos and the UI and collects the messages to store. Types
     * "5" to "9" and unknown types are stored; type "10" only refreshes the background and is
     * neither stored nor counted.
     */
    private void handleShareMessage(List<NotifyMessageBean.Share> shares) {
        if (shares == null || shares.size() == 0) {
            return;
        }
        List<NotifyMessageBean.Share> showShareMsgs = new ArrayList<>();
        int size = shares.size();
        for (int i = 0; i < size; i++) {
            NotifyMessageBean.Share shareMsg = shares.get(i);
            if ("5".equals(shareMsg.getType())) {
                //回忆开始接受提示
                if (shareMsg.getWords().equals(UserService.getInstance(this).getUID())) {
                    // Type "5" changes the master status and posts code 22 only when its words
                    // equal the current UID; the message is stored either way.
                    CacheService.getInstance(this).updateLocalMasterStatusByMIDS(shareMsg.getMID(), shareMsg.getUID(), "1");
                    BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(shareMsg.getUID(), shareMsg.getMID(), 6, 1);
                    EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
                }
                showShareMsgs.add(shareMsg);
            } else if ("6".equals(shareMsg.getType())) {
                // Types "6", "7" and "8" copy NodeName, Words and OpenStat into the memo's title,
                // description and type, posting code 22 with sub codes 7, 8 and 9.
                CacheService.getInstance(this).updateLocalMemoTitle(shareMsg.getUID(), shareMsg.getMID(), shareMsg.getNodeName());
                BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(shareMsg.getUID(), shareMsg.getMID(), 7, shareMsg.getNodeName());
                EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
                showShareMsgs.add(shareMsg);
            } else if ("7".equals(shareMsg.getType())) {
                CacheService.getInstance(this).updateLocalMemoDesc(shareMsg.getUID(), shareMsg.getMID(), shareMsg.getWords());
                BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(shareMsg.getUID(), shareMsg.getMID(), 8, shareMsg.getWords());
                EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
                showShareMsgs.add(shareMsg);
            } else if ("8".equals(shareMsg.getType())) {
                CacheService.getInstance(this).updateLocalMemoType(shareMsg.getUID(), shareMsg.getMID(), shareMsg.getOpenStat());
                BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(shareMsg.getUID(), shareMsg.getMID(), 9, shareMsg.getOpenStat());
                EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
                showShareMsgs.add(shareMsg);
            } else if ("9".equals(shareMsg.getType())) {//添加修改回忆
                // Cases for type "9": current "" with new "1" fetches and inserts the memo through
                // openAndInsertMemo, and the UI then learns of it through code 110. Current ""
                // with new "3", or "1" to "3", removes the memo. "3" to "1" or an unchanged value
                // updates the stored open state. A removal or update posts code 22 with sub code
                // 10.
                String curOpenStat = CacheService.getInstance(this).getMemoOpenStat(shareMsg.getUID(), shareMsg.getMID());
                String newOpenStat = shareMsg.getOpenStat();
                boolean refreshUIDNoti = false;
                if (curOpenStat.isEmpty() && !newOpenStat.equals("3")) {//当前无,就直接插入本地数据库
                    openAndInsertMemo(shareMsg.getUID(), shareMsg.getMID());
                } else {
                    if (!curOpenStat.equals("3") && newOpenStat.equals("3")) { //由开放/未开放变为断开关系
                        CacheService.getInstance(this).removeLocalMemo(shareMsg.getUID(), shareMsg.getMID());
                        refreshUIDNoti = true;
                    } else {//变为开放或未开放,或者不变
                        CacheService.getInstance(this).updateLocalMemoOpenStat(shareMsg.getUID(), shareMsg.getMID(), newOpenStat);
                        refreshUIDNoti = true;
                    }
                }
                if (refreshUIDNoti) {
                    //更新ui
                    BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(shareMsg.getUID(), shareMsg.getMID(), 10, shareMsg.getOpenStat());
                    EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
                }
                showShareMsgs.add(shareMsg);
            } else if ("10".equals(shareMsg.getType())) {//回忆背景变更
                String curUID = shareMsg.getUID();
                String curMID = shareMsg.getMID();
                // The background picture's cached image and file at this path are both removed,
                // the memo is marked as having a background, and code 22 with sub code 11 is
                // posted.
                String picPath = FileUtils.getDownloadPicturePath(curUID, curMID, "0", 1, Constants.CMD.FILE_TYPE_STORY_BACKGROUND);
                CacheService.getInstance(this).localMemoHasBackground(shareMsg.getUID(), shareMsg.getMID());
                ImageCache.getInstance().remove(picPath);
                FileUtils.deleteFile(picPath);
                BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(curUID, curMID, 11, "1");
                EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
            } else {
                showShareMsgs.add(shareMsg);
            }
        }

        // Only the collected messages are stored; an empty list returns at once.
        sendShareResponse(showShareMsgs);
    }

    private void openAndInsertMemo(String UID, String MID) {
        // Asks for the memo as the current user with Authorized set to true.
        JSONObject messageBody = new JSONObject();
        try {
            messageBody.put("UID", UserService.getInstance(this).getUID());
            messageBody.put("PUID", UID);
            messageBody.put("MID", MID);
            messageBody.put("Authorized", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the memo is inserted and posted as code 110. Failures and unsuccessful
        // results are dropped, so the memo stays absent locally.
        NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.CMD.QUERY_MEMO).setMessageBody(messageBody.toString()).setResponse(new IResponse() {
            @Override
            public void onSuccess(Object object) {
                MemoFeedBean singleOBj = JsonParse.getSingleOBj(object.toString(), MemoFeedBean.class);
                if (singleOBj.isSuccess()) {
                    CacheService.getInstance(DaemonService.this).insertLocalMemo(singleOBj);
                    EventBus.getDefault().post(new BaseEvent(110, singleOBj));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        }).build());
    }

    /**
     * An empty list returns before any DAO is created. Otherwise the messages are stored as unread
     * ("0"), the share badge grows by the count, and code 6 with the total plus one notification
     * follow.
     */
    private void sendShareResponse(List<NotifyMessageBean.Share> shares) {
        if (shares.size() == 0) {
            return;
        }
        for (NotifyMessageBean.Share share : shares) {
            share.setIsRead("0");
        }
        MessageDao mMessageDao = null;
        boolean isMock = false;
        if (isMock) {
            //do nothing
        } else {
            String userId = UserService.getInstance(this).getUID();
            if (TextUtils.isEmpty(userId)) {
                Log.i("TAG", "收到服务端的推送消息了,获取用户id为空,所以不能创建数据库");
                return;
            }
            mMessageDao = new MessageDao(this, userId);
        }
        // A failed insert leaves the badge unchanged and posts nothing. The notification shows
        // only the first message's node name.
        boolean b = mMessageDao.insertShareMessages(shares);
        if (!b) {
            Log.e("TAG", "回忆消息插入数据库失败");
        } else {
            int interactionBadge = SharedPreferenceUtility.getShareBadge(this, UserService.getInstance(DaemonService.this).getUID());
            int total = interactionBadge + shares.size();
            SharedPreferenceUtility.setShareBadge(this, UserService.getInstance(DaemonService.this).getUID(), total);
            Log.e("TAG", "回忆消息插入数据库成功");
            EventBus.getDefault().post(new BaseEvent(6, total));
            Log.e("TAG", "回忆消息通过事件总线投递到业务层");
            postLocalNotification("回忆消息", shares.get(0).getNodeName());
        }

    }

    /**
     * An empty or null list returns at once. Otherwise types are mapped to local actions and the
     * messages to show are collected for sendInteraction.
     */
    private void handleInteractionMessage(List<NotifyMessageBean.Interaction> interactions) {
        if (interactions == null || interactions.size() == 0) {
            return;
        }
        List<NotifyMessageBean.Interaction> showInteractionMsgs = new ArrayList<>();
        int size = interactions.size();
        for (int i = 0; i < size; i++) {
            NotifyMessageBean.Interaction interactionMsg = interactions.get(i);
            // A null or non-numeric type makes parseInt throw NumberFormatException, ending this
            // executor task before anything in the batch is stored.
            int msgType = Integer.parseInt(interactionMsg.getType());
            // Types 4, 5 and 6 map to actions 1, 2 and 3, and type 6 also removes the local memo.
            // Each posts code 22 with sub code 12 and the message number, and the message is
            // stored.
            if (4 == msgType || 5 == msgType || 6 == msgType) {
                int actionType = 0;
                if (4 == msgType) {//回忆消息删除评论
                    actionType = 1;
                } else if (5 == msgType) {//回忆消息删除点赞
                    actionType = 2;
                } else {
                    CacheService.getInstance(this).removeLocalMemo(interactionMsg.getMUID(), interactionMsg.getMID());//删除回忆
                    actionType = 3;
                }
                BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(interactionMsg.getMUID(), interactionMsg.getMID(), 12, actionType/*comment thumb*/, interactionMsg.getNumber());
                EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
                showInteractionMsgs.add(interactionMsg);
            } else if (7 == msgType) {//删除对应片段的本地文件
                // For type 7, a SliceBean is built from the message ids only to derive its local
                // video, cover, audio and picture paths, which are then deleted. The message
                // itself is not stored.
                SliceBean slice = new SliceBean();
                slice.setUID(interactionMsg.getUID());
                slice.setMemoUID(interactionMsg.getMUID());
                slice.setMID(interactionMsg.getMID());
                slice.setSID(interactionMsg.getCID());
                slice.setPicture("12");
                slice.setVideo("1");
                slice.setAudio("1");
                FileUtils.deleteFile(slice.getLoadVideoPath());
                FileUtils.deleteFile(slice.getLoadVideoCoverPath());
                FileUtils.deleteFile(slice.getLoadAudioPath());
                FileUtils.deleteFile(slice.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN));
                FileUtils.deleteFile(slice.getLoadPictures(Constants.CMD.FILE_TYPE_THUMB));
            } else {
                showInteractionMsgs.add(interactionMsg);
            }

        }

        // Messages of any other type are stored unchanged.
        sendInteraction(showInteractionMsgs);
    }

    /**
     * Stores the messages as unread ("0"), adds their count to the interaction badge and posts
     * code 7 with the total. It then updates memo counts and shows one notification with the first
     * message's node name.
     */
    private void sendInteraction(List<NotifyMessageBean.Interaction> interactions) {
        if (interactions.size() == 0) {
            return;
        }
        for (NotifyMessageBean.Interaction interaction : interactions) {
            interaction.setIsRead("0");
        }
        MessageDao mMessageDao = null;
        boolean isMock = false;
        if (isMock) {
            //do nothing
        } else {
            String userId = UserService.getInstance(this).getUID();
            if (TextUtils.isEmpty(userId)) {
                Log.i("TAG", "收到服务端的推送消息了,获取用户id为空,所以不能创建数据库");
                return;
            }
            mMessageDao = new MessageDao(this, userId);
        }
        // A failed insert or an empty UID stops here, so no badge, count update or notification
        // happens.
        boolean b = mMessageDao.insertInteractionMessages(interactions);
        if (!b) {
            Log.e("TAG", "互动消息插入数据库失败");
        } else {
            int interactionBadge = SharedPreferenceUtility.getInteractionBadge(this, UserService.getInstance(DaemonService.this).getUID());
            int total = interactionBadge + interactions.size();
            SharedPreferenceUtility.setInteractionBadge(this, UserService.getInstance(DaemonService.this).getUID(), total);
            Log.e("TAG", "互动消息插入数据库成功");
            EventBus.getDefault().post(new BaseEvent(7, total));
            Log.e("TAG", "互动消息通过事件总线投递到业务层");
            notifyMemoRefresh(interactions);
            postLocalNotification("互动消息", interactions.get(0).getNodeName());
        }
    }

    /**
     * Types "1" and "2" both set the memo's comment number, posting code 22 with sub codes 1/5 and
     * 1/3. Type "0" sets the thumb number with 2/5. Any other type changes no count here.
     */
    private void notifyMemoRefresh(List<NotifyMessageBean.Interaction> interactions) {
        for (NotifyMessageBean.Interaction inter : interactions) {
            if ("1".equals(inter.getType())) {//评论
                CacheService.getInstance(this).updateLocalCommentNumberByMIDS(inter.getMID(), inter.getMUID(), inter.getNumber());
                BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(inter.getMUID(), inter.getMID(), 1, 5, inter.getNumber());
                EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
            } else if ("2".equals(inter.getType())) {//回复
                CacheService.getInstance(this).updateLocalCommentNumberByMIDS(inter.getMID(), inter.getMUID(), inter.getNumber());
                BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(inter.getMUID(), inter.getMID(), 1, 3, inter.getNumber());
                EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
            } else if ("0".equals(inter.getType())) {//赞
                CacheService.getInstance(this).updateLocalThumbNumberByMIDS(inter.getMID(), inter.getMUID(), inter.getNumber());
                BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(inter.getMUID(), inter.getMID(), 2, 5, inter.getNumber());
                EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
            }
        }
    }

    /**
     * Called only from handleNotifyMessage with a non-empty list, which get(0) and getLastSSID
     * need. Every notice is marked unread ("0") first.
     */
    private void sendSystemNotify(List<NotifyMessageBean.SystemNotify> systemNotifies) {
        for (NotifyMessageBean.SystemNotify notify : systemNotifies) {
            notify.setIsRead("0");
        }
        MessageDao mMessageDao = null;
        boolean isMock = false;
        if (isMock) {
            //do nothing
        } else {
            String userId = UserService.getInstance(this).getUID();
            if (TextUtils.isEmpty(userId)) {
                Log.i("TAG", "收到服务端的推送消息了,获取用户id为空,所以不能创建数据库");
                return;
            }
            mMessageDao = new MessageDao(this, userId);
        }
        // The ack is built and sent only after a successful insert, so a failed insert sends none.
        boolean b = mMessageDao.insertSystemNotifyMessages(systemNotifies);
        if (!b) {
            Log.e("TAG", "系统消息插入数据库失败");
        } else {
            int interactionBadge = SharedPreferenceUtility.getSystemNotifyBadge(this, UserService.getInstance(DaemonService.this).getUID());
            int total = interactionBadge + systemNotifies.size();
            SharedPreferenceUtility.setSystemNotifyBadge(this, UserService.getInstance(DaemonService.this).getUID(), total);
            Log.e("TAG", "系统消息插入数据库成功");
            // The badge stores the running total, but code 8 carries only this batch's size,
            // unlike the share and interaction events, which carry totals.
            EventBus.getDefault().post(new BaseEvent(8, systemNotifies.size()));
            Log.e("TAG", "系统消息通过事件总线投递到业务层");
            Gson gson = new Gson();
            gson.toJson(systemNotifies);
            // Ack body: {"Status":"0","UID":...,"LastID":<largest SIID>}. A JSONException leaves
            // any fields already put and is only logged.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Status", "0");
                jsonObject.put("UID", UserService.getInstance(DaemonService.this).getUID());
                jsonObject.put("LastID", getLastSSID(systemNotifies));
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            // The notification is posted before the ack is queued and shows the first notice's
            // content.
            postLocalNotification("系统消息", systemNotifies.get(0).getContent());
            sendSystemMessageDeliverRequest(jsonObject.toString());
        }

    }

    /**
     * One id for every local notification, so each new one replaces the one before.
     */
    private static int LOCATION_NOTIFICATION = 1;

    /**
     * Safe to call from the executor, because the notification is built and posted on the main
     * thread through mUIHandler.
     */
    private void postLocalNotification(final String title, final String content) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intentActivity = new Intent(DaemonService.this, NewMainActivity.class);
                // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with request code 0
                // before creating a new one, so only the newest notification holds a live intent;
                // tapping it opens NewMainActivity.
                PendingIntent intent = PendingIntent.getActivity(DaemonService.this, 0, intentActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                Notification notification = new NotificationCompat.Builder(DaemonService.this).
                        setTicker(title).
                        setSmallIcon(R.mipmap.ic_launcher).
                        setDefaults(NotificationCompat.DEFAULT_ALL).
                        setContentText(content).
                        setContentTitle(title).
                        setPriority(NotificationCompat.PRIORITY_HIGH).
                        setContentIntent(intent).
                        setAutoCancel(true).
                        build();
                // Requests default sound, vibration and lights at high priority; auto cancel
                // removes the notification when tapped.
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(LOCATION_NOTIFICATION, notification);
            }
        });
    }

    /**
     * Each ack is sent without a response handler, so the server's reply to it is not handled
     * here.
     */
    private void sendSystemMessageDeliverRequest(String messageBody) {
        NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.DELIVER_SYSTEM_NOTIFY_MESSAGE).setMessageBody(messageBody).build());
    }

    private void sendDeliverRequest(String messageBody) {
        NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.DELIVER_SERVER_MESSAGE_PUSH).setMessageBody(messageBody).build());
    }

    private void sendDeliverLogoutRequest() {
        // Acknowledges a logout push with an empty body.
        NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.DELIVER_LOGOUT_PUSH).setMessageBody(new byte[0]).build());
    }

    private void sendDeliverHandleRequest() {
        // Replies to a handle push with message type 4 and an empty body.
        NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(4).setMessageBody(new byte[0]).build());
    }

    /**
     * Returns the SIID with the largest numeric value, comparing as integers so "12" beats "9". An
     * empty list throws on get(0), and a non-numeric SIID throws NumberFormatException.
     */
    private String getLastSSID(List<NotifyMessageBean.SystemNotify> systemNotifies) {
        int size = systemNotifies.size();
        String max = systemNotifies.get(0).getSIID();
        int iMax = 0;
        for (int i = 0; i < size; i++) {
            NotifyMessageBean.SystemNotify systemNotify = systemNotifies.get(i);
            String siid = systemNotify.getSIID();

            // Example with "5", "12", "3": iMax goes 0→5→12 and "12" is returned. Because iMax
            // starts at 0, a list with no SIID above 0 returns the first element's SIID.
            if (iMax < Integer.valueOf(siid)) {
                iMax = Integer.valueOf(siid);
                max = siid;
            }
        }
        return max;
    }


    /**
     * Each helper maps its items to [{"Id":...},...] in list order; a null list gives an empty
     * array.
     */
    private JSONArray getChatMessageIDs(List<ChatBean> chatPushMessageBeanList) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (chatPushMessageBeanList != null) {
            for (ChatBean chatBean : chatPushMessageBeanList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Id", chatBean.getId());
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    private JSONArray getConnectionIDs(List<NotifyMessageBean.Connection> connections) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (connections != null) {
            for (NotifyMessageBean.Connection connection : connections) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Id", connection.getId());
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    private JSONArray getShareIDs(List<NotifyMessageBean.Share> shares) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (shares != null) {
            for (NotifyMessageBean.Share share : shares) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Id", share.getId());
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    private JSONArray getInteractionIDs(List<NotifyMessageBean.Interaction> interactions) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (interactions != null) {
            for (NotifyMessageBean.Interaction interaction : interactions) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Id", interaction.getId());
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Acts only when the payload parses and the user is available. The ack is queued first; then,
     * on the executor, the chats are stored, conversations rebuilt and one event posted per
     * message.
     */
    private class ChatPushListener implements IResponse {

        @Override
        public void onSuccess(Object object) {
            Log.i("TAG", "ChatPushListener:" + object.toString());
            final ChatPushMessageBean chatPushMessageBean = JsonParse.getSingleOBj(object.toString(), ChatPushMessageBean.class);
            if (chatPushMessageBean != null) {
                if (UserService.getInstance(DaemonService.this).IfUserAvailable()) {
                    prepareDeliverToServer(chatPushMessageBean);
                    mExecutorThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Conversations are rebuilt, calling addNumber, before the loop below
                            // reads getNumber, so the counts posted already include this batch.
                            CacheService.getInstance(DaemonService.this).insertChatBeanList(chatPushMessageBean.getMessages());
                            CacheService.getInstance(DaemonService.this).replaceConversions(buildConversion(chatPushMessageBean.getMessages()));
                            for (ChatBean chatBean : chatPushMessageBean.getMessages()) {
                                // For any chat other than the open one, the method posts the
                                // unread count, code 33 with the overall total, and a notification
                                // unless the conversation list is visible or that chat is muted.
                                if (!chatBean.getUID().equals(ChatActivity.sUID)) {//不是当前聊天界面
                                    int number = CacheService.getInstance(DaemonService.this).getNumber(chatBean.getUID());
                                    ChatEvent chatEvent = new ChatEvent(1, chatBean);
                                    chatEvent.number = number;
                                    EventBus.getDefault().post(chatEvent);
                                    EventBus.getDefault().post(new BaseEvent(33, CacheService.getInstance(DaemonService.this).getTotalNumber()));
                                    System.out.println("isVisible:" + ChatConversionListActivity.isVisible + " mute:" + CacheService.getInstance(DaemonService.this).getIsChatMute(chatBean.getUID()));
                                    // Type "1" and type "3" pick their own notification texts; any
                                    // other type keeps the default text.
                                    if (!ChatConversionListActivity.isVisible && !CacheService.getInstance(DaemonService.this).getIsChatMute(chatBean.getUID())) {
                                        String content = "你收到一条私聊消息";
                                        if ("1".equals(chatBean.getType())) {
                                            content = "你收到一张私聊图片";
                                        } else if ("3".equals(chatBean.getType())) {
                                            content = "你收到一条私聊语言";
                                        }
                                        postLocalNotification("私聊消息", content);
                                    }
                                } else {
                                    // For the open chat, the count is 0 and a second ChatEvent
                                    // with code 2 is posted for the same message; no notification
                                    // is shown.
                                    ChatEvent chatEvent = new ChatEvent(1, chatBean);
                                    chatEvent.number = 0;
                                    EventBus.getDefault().post(chatEvent);

                                    ChatEvent chatEvent2 = new ChatEvent(2, chatBean);
                                    EventBus.getDefault().post(chatEvent2);
                                }

                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {

        }
    }

    /**
     * Registered for PUSH_SYSTEM_NOTIFY_MESSAGE and handled exactly like ServerNotifyListener.
     */
    private class SystemNotifyListener implements IResponse {

        @Override
        public void onSuccess(Object object) {
            Log.i("TAG", "ServerNotifyListener:" + object.toString());
            NotifyMessageBean notifyMessageBean = JsonParse.getSingleOBj(object.toString(), NotifyMessageBean.class);
            if (notifyMessageBean != null) {
                // The ack is queued before handling, so it goes out even when handleNotifyMessage
                // then drops the batch for an empty UID.
                prepareDeliverToServer(notifyMessageBean);
                handleNotifyMessage(notifyMessageBean);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {

        }
    }

    /**
     * Any exception during parsing or dispatch is caught and logged. A batch without messages is
     * neither acknowledged nor stored.
     */
    private class VideoGenListener implements IResponse {

        @Override
        public void onSuccess(Object object) {
            Log.d("TAG", "VideoGenListener:" + object.toString());
            try {
                final VideoResultBean videoResultBean = JsonParse.gson.fromJson(object.toString(), VideoResultBean.class);
                if (videoResultBean != null) {
                    if (videoResultBean.getMessages() != null && videoResultBean.getMessages().size() > 0) {
                        // The ack goes out first; storage, badge and notification then run on the
                        // executor.
                        sendVideoMsgDeliver(videoResultBean.getMessages());//返回收到的视频消息消息
                        mExecutorThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                handleVideoMessage(videoResultBean);
                            }
                        });

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {

        }
    }

    /**
     * Registered for PUSH_SERVER_NOTIFY_MESSAGE. The ack is queued before handleNotifyMessage, so
     * it is sent whatever the handling does.
     */
    private class ServerNotifyListener implements IResponse {

        @Override
        public void onSuccess(Object object) {
            Log.i("TAG", "ServerNotifyListener:" + object.toString());
            NotifyMessageBean notifyMessageBean = JsonParse.getSingleOBj(object.toString(), NotifyMessageBean.class);
            if (notifyMessageBean != null) {
                prepareDeliverToServer(notifyMessageBean);
                handleNotifyMessage(notifyMessageBean);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {

        }
    }

    private class OnLineRequestListener implements IResponse {

        @Override
        public void onSuccess(Object object) {
            // On success, sStatus becomes "0" and a local broadcast carries connection status
            // true.
            BaseBean baseBean = JsonParse.getBaseBean(null, object.toString());
            if (baseBean.isSuccess()) {
                Log.i("TAG", "服务器已准备好 ,可以随便玩了");
                sStatus = "0";
                Intent intent = new Intent();
                intent.setAction("action.connection.change");
                intent.putExtra("extra.connection.status", true);
                LocalBroadcastManager.getInstance(DaemonService.this).sendBroadcast(intent);
            } else if (baseBean.getStatus().equals("1")) {//被踢
                // Status "1" wipes local data for the current user, posts code 19 and cancels all
                // notifications.
                sStatus = "1";
                clearLocalData();
                EventBus.getDefault().post(new BaseEvent(19, null));
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
            } else if (baseBean.getStatus().equals("2")) {//被封号
                // Status "2" posts code 35 and cancels notifications but keeps local data; any
                // other status changes nothing.
                sStatus = "2";
                EventBus.getDefault().post(new BaseEvent(35, null));
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {

        }
    }

    /**
     * Any logout push, whatever its body, takes this path.
     */
    private class LogoutRequestListener implements IResponse {

        @Override
        public void onSuccess(Object object) {
            Log.i("TAG", "LogoutRequestListener:" + object.toString());
            // Cancels notifications, sets sStatus to "1" and wipes local data before posting code
            // 18 and acknowledging with an empty body.
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();

            sStatus = "1";
            clearLocalData();
            EventBus.getDefault().post(new BaseEvent(18, null));
            sendDeliverLogoutRequest();
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {

        }
    }

    /**
     * The received body is only logged; the reply is always the same empty type 4 request.
     */
    private class HandleRequestListener implements IResponse {

        @Override
        public void onSuccess(Object object) {
            Log.i("TAG", "HandleRequestListener:" + object.toString());
            sendDeliverHandleRequest();
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {

        }
    }


    /**
     * Started from onStartCommand on API 18 and above; it cannot be bound because onBind throws.
     */
    public static class InnerService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Calls startForeground with DaemonService's id and then stopSelf within the same
            // start request.
            startForeground(DaemonService.DAEMON_SERVICE_ID, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);

        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }


    /**
     * Runs on the main thread, as receivers registered without a Handler do.
     */
    public class NetStatusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected active network schedules the 2-second reconnect check. No network or a
            // disconnected one marks the status NO and shows a long toast.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                cm.getActiveNetworkInfo();
                performConnection();
            } else {
                mCurretStatus = ConnectionStatus.NO;
                Toast.makeText(context, R.string.str_net_error, Toast.LENGTH_LONG).show();
                logger.e("网络断开了 ===============================");
            }
        }
    }


}
