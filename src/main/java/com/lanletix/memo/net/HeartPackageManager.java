/*
 * Sends a JSON heartbeat through the shared request pipeline and reacts to the server's reply.
 * setContext must come before start, because start sends one heartbeat at once and then schedules
 * a repeating alarm, and both steps read the context. The alarm broadcasts "action.heart" every
 * four minutes. Each HEART_FROM_BROADCAST HeartEvent that arrives on EventBus sends another
 * heartbeat. Every reply goes to one shared listener, which announces a ready connection, records
 * a status in DaemonService.sStatus, or asks SocketManager to reconnect.
 */
package com.lanletix.memo.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanletix.common.widget.utility.DeviceUtility;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.HeartEvent;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.service.DaemonService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 发送心跳包
 */
public class HeartPackageManager implements Manager {
    private static final double VERSION = 2.0203;
    /**
     * Built when the class loads, so getInstance needs no lock and never returns null.
     */
    private static volatile HeartPackageManager sInstance = new HeartPackageManager();
    /**
     * Application context from setContext. It stays null until then, and start and
     * triggerHeartByManual both dereference it.
     */
    private Context context;
    private Logger logger = Logger.getLogger(HeartPackageManager.class);
    /**
     * One listener instance serves every heartbeat request, so all replies pass through the same
     * three callbacks.
     */
    private OnLineRequestListener onLineRequestListener = new OnLineRequestListener();

    private HeartPackageManager() {

    }

    public static HeartPackageManager getInstance() {
        return sInstance;
    }

    @Override
    public void start() {
        // Registering lets later HeartEvents reach onHeartEvent; stop unregisters.
        EventBus.getDefault().register(this);
        //立即发送一次心跳
        triggerHeartEvent();
        //启动定时器 每4分钟触发一次
        startAlarm();
    }

    @Override
    public void stop() {
        // Unregisters and cancels the repeating alarm; start schedules it again. Before the first
        // setContext no alarm was set.
        EventBus.getDefault().unregister(this);
        if (context != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                    Context.ALARM_SERVICE);
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0,
                    new Intent("action.heart"), PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    @Subscribe
    public void onHeartEvent(HeartEvent event) {
        // Any other HeartEvent value is ignored; only the broadcast-driven one sends a heartbeat.
        if (event.equals(HeartEvent.HEART_FROM_BROADCAST))
            triggerHeartEvent();
    }

    public void triggerHeartByManual() {
        triggerHeartEvent();
    }

    private void startAlarm() {
        // 4 * 60 * 1000 = 240000 ms, used both as the repeat interval and as the delay before the
        // first alarm.
        long period = 4 * 60 * 1000;
        long triggerAtTime = System.currentTimeMillis();
        // The first alarm fires one period from now, since start has just sent a heartbeat itself.
        triggerAtTime += period;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        // Request code 0 with the same "action.heart" intent matches the PendingIntent that stop
        // builds, which is what lets stop cancel this alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0,
                new Intent("action.heart"), PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        // RTC_WAKEUP uses wall-clock time and wakes the device for each broadcast.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, period, operation);
    }

    private void triggerHeartEvent() {
        logger.e("sendHeartPackage");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the heartbeat is built and enqueued; the
        // finally block releases it even if a step throws.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "MemoHeartSendTag");
        try {
            wakeLock.acquire();
            String uid = UserService.getInstance(context).getUID();
            try {
                PackageManager pkgManager = context.getPackageManager();
                // 读取应用 AndroidManifest.xml，获取 versionName
                PackageInfo pkgInfo = pkgManager.getPackageInfo(
                        context.getPackageName(), PackageManager.GET_ACTIVITIES);
                // Example: versionName "1.2.3" splits at the last dot into "1.2" and "3", giving
                // "1.23".
                String versionName = pkgInfo.versionName;
                int lastVersion = versionName.lastIndexOf(".");
                String v1 = versionName.substring(0, lastVersion);
                String v2 = versionName.substring(lastVersion + 1, versionName.length());
                String vResult = v1 + v2;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            logger.e("version:" + VERSION);
            JSONObject json = new JSONObject();
            // Starts empty, so if building the JSON throws, a zero-length body is still enqueued.
            byte[] data = new byte[0];
            try {
                json.put("Version", VERSION);
                // With no UID the body carries only Version; with one it also carries UID and
                // EquipmentID.
                if (!TextUtils.isEmpty(uid)) {
                    json.put("UID", uid);
                    json.put("EquipmentID", DeviceUtility.getDeviceId(context));
                    data = json.toString().getBytes();
                } else {
                    data = json.toString().getBytes();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // setMessageType also sets the response tag to HEART + 1, and build fills the header's
            // body length and total from data.length.
            NetworkClient.getInstance().enqueueRequest
                            (new Request.Builder().setMessageType(Constants.CMD.HEART).
                                    setMessageBody(data).
                                    setResponse(onLineRequestListener).build());
        } finally {
            wakeLock.release();
        }

    }

    private class OnLineRequestListener implements IResponseExtension {
        @Override
        public void onSuccess(Object rsp) {
            BaseBean baseBean = JsonParse.getBaseBean(null, rsp.toString());
            // A successful reply is announced in-process as "action.connection.change" with status
            // true.
            if (baseBean.isSuccess()) {
                Log.i("TAG", "服务器已准备好 ,可以随便玩了");
                Intent intent = new Intent();
                intent.setAction("action.connection.change");
                intent.putExtra("extra.connection.status", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                // Statuses "1" and "2" are stored in DaemonService.sStatus and post BaseEvent 19
                // or 35 respectively; any other status changes nothing.
                if (baseBean.getStatus().equals("1")) {
                    DaemonService.sStatus = "1";
                    EventBus.getDefault().post(new BaseEvent(19, null));
                } else if (baseBean.getStatus().equals("2")) {
                    DaemonService.sStatus = "2";
                    EventBus.getDefault().post(new BaseEvent(35, null));
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            Log.i("TAG", "心跳是吧");
            // Failure and timeout both hand recovery to SocketManager.reConnection; no heartbeat
            // is resent here.
            SocketManager.getInstance().reConnection();
        }

        @Override
        public void onTimeout() {
            Log.i("TAG", "心跳超时");
            SocketManager.getInstance().reConnection();
        }
    }
}
