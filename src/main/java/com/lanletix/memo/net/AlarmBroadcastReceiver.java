/*
 * Turns a broadcast whose action is ACTION_HEART into HeartEvent.HEART_FROM_BROADCAST on the
 * default EventBus; broadcasts with any other action are ignored.
 */
package com.lanletix.memo.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanletix.memo.event.HeartEvent;

import org.greenrobot.eventbus.EventBus;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_HEART = "action.heart";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_HEART.equals(intent.getAction())) {
            EventBus.getDefault().post(HeartEvent.HEART_FROM_BROADCAST);
        }
    }
}
