package com.lanletix.memo.modle.entity;

/**
 * Reply of accepting a share invite. JsonParse.getAcceptInviteResult fills it, StoryName from the
 * "NodeName" key.
 */
public class AcceptInviteResBean extends BaseBean {

    private String UID;
    private String MID;
    private String OpenStat;
    private String StoryName;

    public void setUID(String UID) {
        this.UID = UID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getOpenStat() {
        return OpenStat;
    }

    public void setOpenStat(String openStat) {
        OpenStat = openStat;
    }

    public void setStoryName(String storyName) {
        StoryName = storyName;
    }
}
