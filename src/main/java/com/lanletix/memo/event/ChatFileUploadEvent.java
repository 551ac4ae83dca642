/*
 * Reports upload progress for one chat file, identified by sender and receiver user ids, an index
 * and a type, with time stored as the string given.
 */
package com.lanletix.memo.event;

public class ChatFileUploadEvent {


    public int sendUID;
    public int receiveUID;
    public int Index;
    public int Type;

    public int progress;
    public String time;


    public ChatFileUploadEvent(int sendUID, int receiveUID, int index, int type, int progress, String time) {
        this.sendUID = sendUID;
        this.receiveUID = receiveUID;
        Index = index;
        Type = type;
        this.progress = progress;
        this.time = time;
    }


}
