package com.lanletix.memo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lanletix.memo.service.DaemonService;

/**
 * Keeps the application context for code without one, and starts the service that holds the
 * server connection.
 */
public class MemoApplication extends Application {

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        try {
            startService(new Intent(this, DaemonService.class));
        } catch (IllegalStateException e) {
            // Background start is not allowed while the process runs in the background.
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static String getAppString(int resId) {
        return sAppContext.getString(resId);
    }
}
