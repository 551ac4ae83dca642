/*
 * Callback contract for a network request: one method for a result object, one for an error code
 * and message.
 */
package com.lanletix.memo.net.callback;

/**
 * 网络请求返回接口
 */
public interface IResponse {

    void onSuccess(Object object);

    void onFailure(int errorCode, String errorMsg);
}
