package com.lanletix.memo.tools;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class FileSizeUtil {

    /**
     * Size of the file in bytes; 0 when there is no path or no file (NewMainActivity logs the size
     * before checking its path).
     */
    public static int getFileSizeBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return (int) new File(path).length();
    }

    /**
     * Duration of a video or audio file in milliseconds; 0 when it cannot be read (e.g. the file
     * is not downloaded yet).
     */
    public static long getVideoLength(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // nothing to do while cleaning up
            }
        }
    }
}
