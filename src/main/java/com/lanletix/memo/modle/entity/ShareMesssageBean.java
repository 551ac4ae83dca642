/*
 * Plain holder for one shared activity entry: user and memo ids, user and node names, type, open
 * status, text and time, all kept as strings with direct getters and setters. It has the same
 * fields as NotifyMessageBean.Share except Id, IsRead and TBID. It does not extend BaseBean and
 * has no derived checks such as isRead or isShareMessage.
 */
package com.lanletix.memo.modle.entity;

/**
 * @Description 共享动态bean
 */
public class ShareMesssageBean {

    private String UID;
    private String MID;
    private String UserName;
    private String NodeName;
    private String Type;
    private String OpenStat;
    private String Words;
    private String Time;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getNodeName() {
        return NodeName;
    }

    public void setNodeName(String nodeName) {
        NodeName = nodeName;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getOpenStat() {
        return OpenStat;
    }

    public void setOpenStat(String openStat) {
        OpenStat = openStat;
    }

    public String getWords() {
        return Words;
    }

    public void setWords(String words) {
        Words = words;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
