/*
 * Copies text to the system clipboard as a plain-text clip labelled "text", replacing the current
 * primary clip.
 */
package com.lanletix.memo.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 复制工具类
 */
public class CopyUtil {
    public static void copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("text",text);
        manager.setPrimaryClip(data);
    }
}
