// Stand-in for the outside library com.yixia.weibo.sdk (not served by any registry): only what this app calls.
package com.yixia.weibo.sdk.util;

import android.os.Environment;

public class DeviceUtils {

    /**
     * Whether external storage is mounted and writable.
     */
    public static boolean checkIsHasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on external storage that this app may use.
     */
    public static long freeSpaceOnSd() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
