/*
 * A worker thread that drains two shared queues through one Network, and command requests always
 * go before file requests. When both queues are empty it polls every 100 ms. When only file
 * requests wait, it sends a short burst of them and loops back, so new commands are seen soon.
 * quit sets a flag and interrupts the thread; an interrupt ends run only if that flag is set,
 * otherwise the loop carries on.
 */
package com.lanletix.memo.net;

import com.lanletix.memo.tools.Logger;

import java.util.concurrent.BlockingQueue;

public class NetworkDispatcher extends Thread {

    private final BlockingQueue<Request> mQueue;

    private final BlockingQueue<Request> mFileRequestQueue;
    private final Network mNetwork;
    /**
     * volatile so that the flag set by quit on another thread is seen when the interrupt arrives.
     */
    private volatile boolean mQuit = false;
    private Logger logger = Logger.getLogger(getClass());

    public NetworkDispatcher(BlockingQueue<Request> queue,
                             BlockingQueue<Request> fileRequestQueue,
                             Network network) {
        mQueue = queue;
        mFileRequestQueue = fileRequestQueue;
        mNetwork = network;
    }

    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        // RequestQueue.start() quits these dispatchers before starting them; a JVM keeps that
        // interrupt for the thread it has not started yet, Android's runtime drops it.
        Thread.interrupted();
        while (true) {
            try {
                int cmdQueueSize = mQueue.size();
                int fileQueueSize = mFileRequestQueue.size();
                if (cmdQueueSize != 0) {
                    logger.e("cmdRequestQueueSize:" + cmdQueueSize);
                    // With a single dispatcher, this take follows a nonzero size and so does not
                    // block.
                    Request request = mQueue.take();
                    // Canceled command requests are dropped here; file requests below are sent
                    // without this check.
                    if (!request.isCanceled()) {
                        logger.e("cmdRequestPerformBefore:" + mQueue.size());
                        mNetwork.performRequest(request);
                    }
                } else if (fileQueueSize == 0) {
                    Thread.sleep(100);
                } else {
                    logger.e("fileRequestQueueSize:" + fileQueueSize);
                    // 每轮最多发送若干个文件分片,然后让出给指令请求
                    for (int i = 0; i < fileQueueSize; i++) {
                        Request request = mFileRequestQueue.take();
                        mNetwork.performRequest(request);

                        // The burst stops after the sixth send (i = 5). With 10 waiting, 6 go out,
                        // then a 5 ms pause, and the next round checks commands first. With 3
                        // waiting, all 3 go out with no pause.
                        if (i >= 5) {
                            logger.e("fileUploadSize:" + i);
                            Thread.sleep(5);
                            break;
                        }
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                if (mQuit) {
                    return;
                }
                continue;
            }
        }
    }
}
