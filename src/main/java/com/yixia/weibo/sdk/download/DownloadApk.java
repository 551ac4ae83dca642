/*
 * Starts a package download on a background thread and opens the system installer on the
 * downloaded file once the thread reports full progress. The thread writes the file into tempFile
 * and posts progress and error messages to handler, which is the only consumer of those messages.
 */
package com.yixia.weibo.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 下载升级包
 */
public class DownloadApk {
    Handler handler = new InstallHandler();
    Context context;
    File tempFile;
    private static DownloadApk instance;

    public DownloadApk(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the first instance and ignore their context.
     */
    public static DownloadApk getInstance(Context c) {
        if (instance == null) {
            instance = new DownloadApk(c);
        }
        return instance;
    }

    public void downloadApk(final String url) {
        new DownloadThread(this, url).start();
    }

    class InstallHandler extends Handler {
        /**
         * Error messages (what -1) and partial progress fall through without action.
         */
        public void handleMessage(Message msg) {
            // 下载完成后安装
            if (msg.what != 1 || msg.arg1 < 100 || tempFile == null) {
                return;
            }
            // The package lies in the app's private cache, so the installer reads it through the
            // app's FileProvider.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", tempFile),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }
}
