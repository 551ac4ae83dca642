/*
 * Adds a timeout callback alongside the success and failure callbacks.
 */
package com.lanletix.memo.net.callback;

/**
 * 扩展了一个超时
 */
public interface IResponseExtension extends IResponse {

    void onTimeout();
}
