/*
 * Wraps one response object; every instance compares equal, and data has no getter.
 */
package com.lanletix.memo.net;

public class ResponseMetaData implements Comparable<ResponseMetaData> {

    private Object data;

    public ResponseMetaData(Object data) {
        this.data = data;
    }

    @Override
    public int compareTo(ResponseMetaData another) {
        return 0;
    }

}
