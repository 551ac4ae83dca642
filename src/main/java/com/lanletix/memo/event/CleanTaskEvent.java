/*
 * Names a task to clear by its MID and SID pair, both stored as given.
 */
package com.lanletix.memo.event;

/**
 * CleanTaskEvent
 */
public class CleanTaskEvent {

    public String MID;
    public String SID;

    public CleanTaskEvent(String MID, String SID) {
        this.MID = MID;
        this.SID = SID;
    }

}
