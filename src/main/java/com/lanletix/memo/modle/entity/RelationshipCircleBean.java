/*
 * Mutable holder for one circle: ID, display name and member list, each read and replaced through
 * its getter and setter with no checks.
 */
package com.lanletix.memo.modle.entity;

import java.util.List;

/**
 * A circle of the user's relations; Members holds the member UIDs.
 */
public class RelationshipCircleBean {

    private String CircleID;
    private String CircleName;
    /**
     * Null until set; the setter keeps the caller's own list, so later changes to it show here.
     */
    private List<String> Members;

    public String getCircleID() {
        return CircleID;
    }

    public void setCircleID(String circleID) {
        CircleID = circleID;
    }

    public String getCircleName() {
        return CircleName;
    }

    public void setCircleName(String circleName) {
        CircleName = circleName;
    }

    public List<String> getMembers() {
        return Members;
    }

    public void setMembers(List<String> members) {
        Members = members;
    }
}
