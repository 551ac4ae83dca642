/*
 * Start/stop lifecycle contract; HeartPackageManager implements it.
 */
package com.lanletix.memo.net;

public interface Manager {
    public void start();
    public void stop();
}
