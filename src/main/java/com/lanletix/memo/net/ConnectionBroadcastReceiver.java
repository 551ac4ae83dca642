/*
 * Forwards connection-state broadcasts to a listener as a boolean, using the action and extra key
 * declared here; getIntentFilter gives the filter to register it with.
 */
package com.lanletix.memo.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ConnectionBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_CONNECTION_CHANGE = "action.connection.change";
    public static final String EXTRA_CONNECTION_STATUS = "extra.connection.status";

    /**
     * Public and replaceable after construction; while it is null, onReceive drops the event.
     */
    public OnConnectionChangeListener listener;

    public interface OnConnectionChangeListener {
        void onConnectionChange(boolean isConnection);
    }

    public ConnectionBroadcastReceiver(OnConnectionChangeListener listener) {
        this.listener = listener;
    }

    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CONNECTION_CHANGE);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // A broadcast without the extra reads as false, the same as a lost connection.
            boolean isConnection = intent.getBooleanExtra(EXTRA_CONNECTION_STATUS, false);
            if (listener != null) {
                listener.onConnectionChange(isConnection);
            }
        }
    }
}
