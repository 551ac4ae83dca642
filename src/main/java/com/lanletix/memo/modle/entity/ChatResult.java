/*
 * Chat result carrying one integer Index, public and also behind accessors.
 */
package com.lanletix.memo.modle.entity;

/**
 * 聊天结果
 */

public class ChatResult extends BaseBean {
    public int Index;

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }
}
