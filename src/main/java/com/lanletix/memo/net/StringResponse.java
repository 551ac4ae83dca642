/*
 * IResponse whose success and failure callbacks both ignore their arguments and do nothing.
 */
package com.lanletix.memo.net;

import com.lanletix.memo.net.callback.IResponse;

public class StringResponse implements IResponse {
    @Override
    public void onSuccess(Object response) {

    }

    @Override
    public void onFailure(int errorCode, String msg) {

    }
}
