package com.lanletix.memo.util;

import android.text.TextUtils;

/**
 * Memo text limits count characters as code points, so an emoji outside the BMP counts once.
 */
public class MemoTextUtil {

    public static int getMemoTextByUTF32Count(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        return text.codePointCount(0, text.length());
    }

    /**
     * Count used for the title and description limits; the same measure getMemoMaxText cuts by.
     */
    public static int getMemoPartTextRealCount(String text) {
        return getMemoTextByUTF32Count(text);
    }

    /**
     * The first max code points of text.
     */
    public static CharSequence getMemoMaxText(String text, int max) {
        if (getMemoTextByUTF32Count(text) <= max) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, max));
    }
}
