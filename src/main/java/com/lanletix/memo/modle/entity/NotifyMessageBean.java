/*
 * Carries four lists of notification entries on top of BaseBean, one list for each nested type:
 * system notices, connection entries, interactions and share events. The outer class only stores
 * the lists and hands them back by reference, so any list may be null until it is set. Each nested
 * class is a flat holder whose fields are mostly strings. Flags that arrive as strings are read
 * through small helpers, such as isRead comparing IsRead with "1", so callers need not parse them.
 */
package com.lanletix.memo.modle.entity;

import java.util.List;

/**
 * @Description 通知消息bean
 */
public class NotifyMessageBean extends BaseBean {

    /**
     * Read and written only through getSystemNotify and setSystemNotify, whose names do not match
     * this field's name.
     */
    private List<SystemNotify> Announcement;
    private List<Connection> Connection;
    private List<Interaction> Interaction;
    private List<Share> Share;


    public List<SystemNotify> getSystemNotify() {
        return Announcement;
    }

    public void setSystemNotify(List<SystemNotify> systemNotify) {
        Announcement = systemNotify;
    }

    public List<Connection> getConnection() {
        return Connection;
    }

    public void setConnection(List<Connection> connection) {
        Connection = connection;
    }

    public List<Share> getShare() {
        return Share;
    }

    public void setShare(List<Share> share) {
        Share = share;
    }

    public List<Interaction> getInteraction() {
        return Interaction;
    }

    public void setInteraction(List<Interaction> interaction) {
        Interaction = interaction;
    }

    /**
     * One system notice. Unlike the other entry types it has no TBID and no isRead helper, so
     * callers compare the raw IsRead string themselves.
     */
    public static class SystemNotify {
        private String IsRead;
        private String SIID;
        private String Title;
        private String Content;
        private String Time;

        public String getIsRead() {
            return IsRead;
        }

        public void setIsRead(String isRead) {
            IsRead = isRead;
        }

        public String getSIID() {
            return SIID;
        }

        public void setSIID(String SIID) {
            this.SIID = SIID;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

        public String getTime() {
            return Time;
        }

        public void setTime(String time) {
            Time = time;
        }
    }

    public static class Connection {
        private String Id;
        private String IsRead;
        private String UID;
        private String UserName;
        private String Type;
        private String Status;
        private String Words;
        private String Time;
        /**
         * A primitive int, so an entry that was never given a TBID reports 0.
         */
        private int TBID;
        private String message;
        /**
         * Allowed code: isAllowed accepts only 0, and setAllowedNone stores 1. An int defaults to
         * 0, so a fresh entry reads as allowed.
         */
        private int allowed;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getAllowed() {
            return allowed;
        }

        public void setAllowed(int allowed) {
            this.allowed = allowed;
        }

        /**
         * Stores 0, the one value isAllowed accepts.
         */
        public void setAllowedOK() {
            allowed = 0;
        }

        /**
         * Stores 1, which isAllowed treats as not allowed.
         */
        public void setAllowedNone() {
            allowed = 1;
        }

        /**
         * True only for 0, so any other value passed to setAllowed reads as not allowed, not just
         * 1.
         */
        public boolean isAllowed() {
            return allowed == 0;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public int getTBID() {
            return TBID;
        }

        public void setTBID(int TBID) {
            this.TBID = TBID;
        }

        public String getIsRead() {
            return IsRead;
        }

        /**
         * Compares against the literal "1", so null, "0" or " 1" all count as unread. Share and
         * Interaction use the same rule.
         */
        public boolean isRead() {
            return "1".equals(IsRead);
        }

        public void setIsRead(String isRead) {
            IsRead = isRead;
        }

        public String getUID() {
            return UID;
        }

        public void setUID(String UID) {
            this.UID = UID;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            Status = status;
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

    public static class Share {
        private String Id;
        private String IsRead;
        private String UID;
        private String MID;
        private String UserName;
        private String NodeName;
        private String Type;
        private String OpenStat;
        private String Words;
        private String Time;

        private int TBID;

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public int getTBID() {
            return TBID;
        }

        public void setTBID(int TBID) {
            this.TBID = TBID;
        }

        public String getIsRead() {
            return IsRead;
        }

        public boolean isRead() {
            return "1".equals(IsRead);
        }

        public void setIsRead(String isRead) {
            IsRead = isRead;
        }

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

        /**
         * True unless Type is exactly "1" or "2". A null or any other type, such as "0" or "3",
         * counts as a share message.
         */
        public boolean isShareMessage() {
            return !"1".equals(Type) && !"2".equals(Type);
        }
    }

    public static class Interaction {

        /**
         * Codes for the Type field, kept as the strings "0" to "7" so they are matched with equals
         * against getType rather than as numbers.
         */
        public static final String TYPE_THUMP = "0";
        public static final String TYPE_ADD_COMMENT = "1";
        public static final String TYPE_REDUCE_COMMENT = "2";
        public static final String TYPE_SHARE_MEMO_INVITE = "3";
        public static final String TYPE_JOIN_SHARE_MEMO = "4";
        public static final String TYPE_QUIT_SHARE_MEMO = "5";
        public static final String TYPE_KICK_OUT_SHARE_MEMO = "6";
        public static final String TYPE_SHARE_FILE_MODIFIED = "7";

        private String Id;
        private String IsRead;
        private String UID;
        private String MID;
        private String MUID;
        private String UserName;
        private String Type;
        private String CID;
        private String Number;
        private String NodeName;
        private String Time;
        /**
         * Boxed, so a missing value stays null rather than becoming 0.
         */
        private Integer IsAgreed;

        private int TBID;

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public int getTBID() {
            return TBID;
        }

        public void setTBID(int TBID) {
            this.TBID = TBID;
        }

        public String getIsRead() {
            return IsRead;
        }

        public void setIsRead(String isRead) {
            IsRead = isRead;
        }

        public String getUID() {
            return UID;
        }

        public void setUID(String UID) {
            this.UID = UID;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

        public String getMUID() {
            return MUID;
        }

        public void setMUID(String MUID) {
            this.MUID = MUID;
        }

        public String getMID() {
            return MID;
        }

        public void setMID(String MID) {
            this.MID = MID;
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

        public String getCID() {
            return CID;
        }

        public void setCID(String CID) {
            this.CID = CID;
        }

        public String getNumber() {
            return Number;
        }

        public void setNumber(String number) {
            Number = number;
        }

        public String getTime() {
            return Time;
        }

        public void setTime(String time) {
            Time = time;
        }

        public boolean isRead() {
            return "1".equals(IsRead);
        }

        public void setIsAgreed(Integer isAgreed) {
            IsAgreed = isAgreed;
        }

        public Integer getIsAgreed() {
            return IsAgreed;
        }

        /**
         * Unboxes IsAgreed, so it must be set first or a NullPointerException is thrown. Only the
         * value 1 counts as agreed.
         */
        public boolean isAgreed() {
            return IsAgreed == 1;
        }
    }
}
