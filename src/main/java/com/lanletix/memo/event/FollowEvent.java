/*
 * Pairs a user id with a followed count kept as a string, not a number.
 */
package com.lanletix.memo.event;

/**
 * FollowEvent
 */
public class FollowEvent {

    public FollowEvent(String UID, String followedNum) {
        this.UID = UID;
        this.followedNum = followedNum;
    }

    public String UID;
    public String followedNum;

}
