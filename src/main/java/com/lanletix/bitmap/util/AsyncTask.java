package com.lanletix.bitmap.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a background thread and onPostExecute on the main thread, like
 * android.os.AsyncTask. execute must be called on the main thread, where onPreExecute runs.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
        return this;
    }
}
