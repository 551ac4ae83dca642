/*
 * Holds the two queues that dispatchers drain and the dispatcher threads that share them with one
 * Network. Command requests go to an unbounded priority queue, and file requests go to an array
 * queue with 1000 slots. By default a single dispatcher serves both queues. start quits every
 * dispatcher and then starts it.
 */
package com.lanletix.memo.net;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class RequestQueue {

    private final static int DEFAULT_NETWORK_THREAD_POOL_SIZE = 1;

    private final PriorityBlockingQueue<Request> mNetworkQueue;

    private final ArrayBlockingQueue<Request> mFileNetworkQueue;

    private NetworkDispatcher[] mDispatchers;

    private final Network mNetwork;

    public RequestQueue(Network network) {
        this(network, DEFAULT_NETWORK_THREAD_POOL_SIZE);
    }

    public RequestQueue(Network network, int threadPoolSize) {
        mNetworkQueue = new PriorityBlockingQueue<Request>();
        // ArrayBlockingQueue.add throws IllegalStateException when the queue is full, so the
        // 1001st waiting file request fails in addFileRequest.
        mFileNetworkQueue = new ArrayBlockingQueue<Request>(1000);
        mNetwork = network;
        mDispatchers = new NetworkDispatcher[threadPoolSize];
        for (int i = 0; i < mDispatchers.length; i++) {
            mDispatchers[i] = new NetworkDispatcher(mNetworkQueue,mFileNetworkQueue, mNetwork);
        }
    }

    public void start() {
        stop();
        for (int i = 0; i < mDispatchers.length; i++) {
            // A Thread can be started only once, so a second start on the same RequestQueue throws
            // IllegalThreadStateException.
            mDispatchers[i].start();
        }
    }

    public void stop() {
        for (int i = 0; i < mDispatchers.length; i++) {
            mDispatchers[i].quit();
        }
    }

    public void addRequest(Request request) {
        mNetworkQueue.add(request);
    }

    public void addFileRequest(Request request) {
        mFileNetworkQueue.add(request);
    }

    public int getTextRequestTaskQuantity() {
        return mNetworkQueue.size();
    }

    public int getFileRequestTaskQuantity() {
        return mFileNetworkQueue.size();
    }

}
