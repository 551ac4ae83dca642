/*
 * Relays broadcasts with ChatFileLoader's ACTION_FILE_DATA_CHANGED to a listener as a path and a
 * percent; getIntentFilter supplies the matching filter for registration.
 */
package com.lanletix.memo.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class FileDataChangedBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set only in the constructor and may be null.
     */
    private OnFileChangeListener mOnFileChangeListener;

    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ChatFileLoader.ACTION_FILE_DATA_CHANGED);
        return intentFilter;
    }

    public FileDataChangedBroadcastReceiver(OnFileChangeListener listener) {
        this.mOnFileChangeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ChatFileLoader.ACTION_FILE_DATA_CHANGED)) {
            String path = intent.getStringExtra(ChatFileLoader.EXTRA_FILE_DATA_PATH);
            // A missing progress extra reads as 0. A broadcast with a null or empty path, or one
            // that arrives with no listener set, is dropped.
            int progress = intent.getIntExtra(ChatFileLoader.EXTRA_FILE_LOAD_PROGRESS, 0);
            if (!TextUtils.isEmpty(path) && mOnFileChangeListener != null) {
                mOnFileChangeListener.onFileChanged(path, progress);
            }
        }
    }

    public interface OnFileChangeListener {
        void onFileChanged(String path, int progress);
    }
}
