/*
 * Entity carrying only an MID string besides whatever BaseBean supplies.
 */
package com.lanletix.memo.modle.entity;

public class CommonBean extends BaseBean {
    private String MID;

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }
}
