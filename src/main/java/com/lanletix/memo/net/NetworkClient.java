/*
 * Lazily created process-wide facade whose request, listener, cancel, free-check and quit calls
 * all forward to SocketManager. isConnection always reports true, and clearResponseCallback,
 * performConnection and startRequestQueue have empty bodies.
 */
package com.lanletix.memo.net;

import android.util.Log;

import com.lanletix.memo.net.callback.IResponse;

public class NetworkClient {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile NetworkClient sInstance;


    public static NetworkClient getInstance() {
        if (sInstance == null) {
            synchronized (NetworkClient.class) {
                // The second check inside the lock stops two racing threads from both constructing
                // an instance.
                if (sInstance == null) {
                    sInstance = new NetworkClient();
                }
            }
        }
        return sInstance;
    }

    private NetworkClient() {
        Log.i("TAG", "NetworkClient constructor========================");
    }

    public void quit() {
        SocketManager.getInstance().quit();
    }

    public void clearResponseCallback() {
    }

    public boolean isConnection() {
        return true;
    }

    public void performConnection() {
    }

    public void addResponseListener(Integer responseTag, IResponse response) {
        SocketManager.getInstance().addResponseListener(responseTag,response);
    }

    private void startRequestQueue() {
    }

    public void enqueueRequest(Request request) {
        SocketManager.getInstance().enqueueRequest(request);
    }

    public boolean checkTextRequestIsFree() {
        return  SocketManager.getInstance().checkTextRequestIsFree();
    }

    public void cancel(Object tag) {
        SocketManager.getInstance().cancel(tag);
    }
}
