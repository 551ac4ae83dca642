/*
 * Reports upload progress for one file within a memo, keyed by MID, UID, SID and index; the
 * constructor takes MID before UID, unlike the field order.
 */
package com.lanletix.memo.event;

public class FileUploadEvent {

    public String UID;
    public String MID;
    public String SID;
    public int Index;
    public String time;

    public int progress;
    public int Type;


    public FileUploadEvent(String MID, String UID, String SID, int index, String time, int progress, int type) {
        this.MID = MID;
        this.UID = UID;
        this.SID = SID;
        Index = index;
        this.time = time;
        this.progress = progress;
        Type = type;
    }


}
