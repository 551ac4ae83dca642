/*
 * Same fields as FollowEvent but a distinct type, so it can be told apart from FollowEvent by
 * class alone.
 */
package com.lanletix.memo.event;

public class FollowEventForChat {

    public FollowEventForChat(String UID, String followedNum) {
        this.UID = UID;
        this.followedNum = followedNum;
    }

    public String UID;
    public String followedNum;

}
