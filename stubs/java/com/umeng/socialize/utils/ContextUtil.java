// Stand-in for the outside library com.umeng.socialize (not served by any registry): only what this app calls.
package com.umeng.socialize.utils;

import android.content.Context;

import com.lanletix.memo.MemoApplication;

public class ContextUtil {

    /**
     * The application Context.
     */
    public static Context getContext() {
        return MemoApplication.getAppContext();
    }
}
