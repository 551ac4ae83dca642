/*
 * Carries a chat message update: actionCode picks one of the three ACTION_CODE values and chatBean
 * holds the message, while number stays 0 unless set separately after construction.
 */
package com.lanletix.memo.event;

import com.lanletix.memo.modle.entity.ChatBean;

/**
 * ChatEvent
 */
public class ChatEvent {

    //发送的消息
    public static final int ACTION_CODE_NORMAL = 1;

    //消息变成进入聊天
    public static final int ACTION_CODE_NORMAL_TO_CHAT = 2;

    //清空红点
    public static final int ACTION_CODE_CLEAR = 3;


     public int actionCode;

     public ChatBean chatBean;

     public int number;

    public ChatEvent(int actionCode, ChatBean chatBean) {
        this.actionCode = actionCode;
        this.chatBean = chatBean;
    }


}
