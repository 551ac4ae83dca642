package com.lanletix.memo.widget.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts for the outcome of an action. The caller shows them.
 */
public class Toasty {

    public static Toast success(Context context, String message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
