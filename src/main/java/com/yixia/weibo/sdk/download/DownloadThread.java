/*
 * Worker thread that streams a URL into a temporary file, choosing its location by free space. It
 * reports to the owning DownloadApk's handler with what 1 and a percentage in arg1, or with what
 * -1 and a message in obj on failure. It sets tempFile, which the handler reads once progress
 * reaches 100.
 */
package com.yixia.weibo.sdk.download;

import android.os.Message;
import android.util.Log;

import com.yixia.weibo.sdk.util.DeviceUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

final class DownloadThread extends Thread {
    final DownloadApk downloadApk;
    private final String url;

    DownloadThread(DownloadApk downloadApk, String url) {
        this.downloadApk = downloadApk;
        this.url = url;
    }

    @Override
    public final void run() {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(this.url);
            URLConnection conn = url.openConnection();
            // Connect and read timeouts are in milliseconds; a timeout raises an exception and
            // ends in the generic failure message.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.connect();
            // 获取文件大小
            int fileSize = conn.getContentLength();
            is = conn.getInputStream();
            if (is == null) {
                throw new RuntimeException("stream is null");
            }
            // 判断是否有外部储存设备sdcard
            if (DeviceUtils.checkIsHasSdcard() && DeviceUtils.freeSpaceOnSd() > fileSize) {
                // the app's own cache, which no other app can write to before the install
                downloadApk.tempFile = File.createTempFile("YixiaVideoEditor", ".apk", downloadApk.context.getCacheDir());
            } else {
                // Falls back to the default temporary directory; if creating the file fails, the
                // error text is chosen by which storage check fails first.
                try {
                    downloadApk.tempFile = File.createTempFile("YixiaVideoEditor", ".apk");
                } catch (Exception e) {
                    Message msg = downloadApk.handler.obtainMessage();
                    msg.what = -1;

                    if (!DeviceUtils.checkIsHasSdcard()) {
                        msg.obj = "请插入存储卡并点击继续";
                    } else if (DeviceUtils.freeSpaceOnSd() < fileSize) {
                        msg.obj = "请清理存储卡可用空间并点击继续";
                    } else {
                        msg.obj = "请清理内部存储空间并点击继续";
                    }
                    downloadApk.handler.sendMessage(msg);
                    return;
                }
                // getContentLength gives -1 when the length is unknown, so in that case this check
                // always passes.
                if (downloadApk.tempFile.getFreeSpace() < fileSize) {
                    downloadApk.tempFile.delete();
                    Message msg = downloadApk.handler.obtainMessage();
                    msg.what = -1;
                    msg.obj = "存储空间不足，请清理存储";
                    downloadApk.handler.sendMessage(msg);
                    return;
                }
            }

            downloadApk.tempFile.deleteOnExit();

            Log.w("saveFileName", downloadApk.tempFile.getAbsolutePath());

            fos = new FileOutputStream(downloadApk.tempFile);
            byte[] buffer = new byte[10240];
            int ch;
            // 已经读取的文件大小
            long count = 0;
            int progress = 0;
            while ((ch = is.read(buffer)) > 0) {
                fos.write(buffer, 0, ch);
                count += ch;
                // A message goes out only when the whole percentage rises, or on every chunk while
                // it is still 0. For example, with fileSize 2,000,000 and 10240-byte reads, the
                // first chunk gives 0 and is sent, and the second chunk (20480 bytes) gives 1.
                // Reaching 100 here is what triggers the install.
                if (fileSize > 0 && (progress == 0 || ((int) (count * 100 / fileSize)) > progress)) {
                    progress = (int) (count * 100 / fileSize);
                    Message msg = downloadApk.handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = progress;
                    downloadApk.handler.sendMessage(msg);
                }
            }
            is.close();
            fos.flush();
            fos.close();
            // A zero-byte or short body counts as failure and goes to the catch block.
            if (count == 0 || (fileSize > 0 && count < fileSize)) {
                throw new IOException("incomplete download");
            }
            // Without a known length the loop sent no percentage, so a single 100 is sent here to
            // trigger the install.
            if (fileSize <= 0) {
                Message msg = downloadApk.handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = 100;
                downloadApk.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = downloadApk.handler.obtainMessage();
            msg.what = -1;
            msg.obj = "下载失败，请检查网络并点击继续";
            downloadApk.handler.sendMessage(msg);
        } finally {
            // Closes streams left open by an early return or an exception.
            closeQuietly(is);
            closeQuietly(fos);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

}
