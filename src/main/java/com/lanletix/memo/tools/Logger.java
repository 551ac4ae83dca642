package com.lanletix.memo.tools;

import android.util.Log;

/**
 * Per-class logger over android.util.Log, tagged with the class's simple name. Messages with
 * arguments are formatted with String.format.
 */
public class Logger {

    private final String mTag;

    private Logger(String tag) {
        mTag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void e(String msg, Object... args) {
        Log.e(mTag, format(msg, args));
    }

    public void d(String msg, Object... args) {
        Log.d(mTag, format(msg, args));
    }

    public void i(String msg, Object... args) {
        Log.i(mTag, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        return args.length == 0 ? msg : String.format(msg, args);
    }
}
