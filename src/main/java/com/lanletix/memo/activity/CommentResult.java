package com.lanletix.memo.activity;

import com.lanletix.memo.modle.entity.BaseBean;

/**
 * Reply of create-memo, create-slice and comment requests: the ids the server assigned and its
 * time.
 */
public class CommentResult extends BaseBean {

    private String SID;
    private String MID;
    private String CID;
    private String Time;

    public String getSID() {
        return SID;
    }

    public String getMID() {
        return MID;
    }

    public String getCID() {
        return CID;
    }

    public String getTime() {
        return Time;
    }
}
