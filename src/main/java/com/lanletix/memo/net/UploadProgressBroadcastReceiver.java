/*
 * Turns "action.upload.progress" broadcasts into calls on an OnUploadProgressListener. Register
 * the receiver with the filter from getIntentFilter. onReceive reads the mid, uid, time, index and
 * progress extras and passes them on; with no listener, the broadcast is ignored.
 */
package com.lanletix.memo.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 文件上传进度广播
 *
 */
public class UploadProgressBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_UPLOAD_PROGRESS = "action.upload.progress";

    public static final String EXTRA_UPLOAD_UID = "extra.upload.uid";
    public static final String EXTRA_UPLOAD_MID = "extra.upload.mid";
    public static final String EXTRA_UPLOAD_TIME = "extra.upload.time";
    public static final String EXTRA_UPLOAD_INDEX = "extra.upload.index";

    public static final String EXTRA_UPLOAD_PROGRESS = "extra.upload.progress";

    /**
     * May be null, in which case onReceive does nothing.
     */
    private OnUploadProgressListener mProgressListener;

    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPLOAD_PROGRESS);
        return intentFilter;
    }

    public UploadProgressBroadcastReceiver(OnUploadProgressListener listener) {
        mProgressListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_UPLOAD_PROGRESS)) {
            if (mProgressListener != null) {
                String mid = intent.getStringExtra(EXTRA_UPLOAD_MID);
                String uid = intent.getStringExtra(EXTRA_UPLOAD_UID);
                // Missing int extras default to 0, for progress here and for index below.
                int progress = intent.getIntExtra(EXTRA_UPLOAD_PROGRESS, 0);
                String mt = intent.getStringExtra(EXTRA_UPLOAD_TIME);
                int index = intent.getIntExtra(EXTRA_UPLOAD_INDEX, 0);
                // Adding "" turns a missing mid or uid into the text "null". mt is passed
                // unchanged and may be null, and index becomes its decimal string.
                mProgressListener.onProgress(mid + "", uid + "", "" + index, mt, progress);
            }
        }
    }

    public interface OnUploadProgressListener {
        void onProgress(String mid, String uid, String index, String mt, int progress);
    }
}
