package com.lanletix.memo.net.callback;

/**
 * When a request was sent and how long SocketManager waits for its reply before probing the
 * connection with a heartbeat.
 */
public class CheckTimeOut {

    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    private final long mCreateTime;
    private final int mTimeout;

    public CheckTimeOut() {
        this(DEFAULT_TIMEOUT);
    }

    public CheckTimeOut(int timeout) {
        mCreateTime = System.currentTimeMillis();
        mTimeout = timeout;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public int getTimeout() {
        return mTimeout;
    }
}
