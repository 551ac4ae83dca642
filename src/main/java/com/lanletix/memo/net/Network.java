/*
 * Transport contract for sending one Request; NettyNetwork writes it to a Netty channel.
 */
package com.lanletix.memo.net;

public interface Network {

    /**
     * 发起执行请求
     */
    public void performRequest(Request request);
}
