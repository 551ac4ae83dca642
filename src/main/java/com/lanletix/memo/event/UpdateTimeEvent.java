package com.lanletix.memo.event;

/**
 * A memo got a new slice: its time becomes the slice's time.
 */
public class UpdateTimeEvent {

    private String MID;
    private String time;
    private String UID;

    public UpdateTimeEvent(String MID, String time, String UID) {
        this.MID = MID;
        this.time = time;
        this.UID = UID;
    }

    public String getMID() {
        return MID;
    }

    public String getTime() {
        return time;
    }

    public String getUID() {
        return UID;
    }
}
