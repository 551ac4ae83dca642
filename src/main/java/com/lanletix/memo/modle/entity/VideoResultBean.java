/*
 * Carries the generated-video messages of one push as a list of MessagesBean records. Every record
 * field, including time, type and status, is kept as a String, so callers compare or parse them as
 * text.
 */
package com.lanletix.memo.modle.entity;

import java.util.List;

/**
 * Push 11: generated-video messages.
 */
public class VideoResultBean {

    /**
     * Null until assigned, and the class offers no setter for it.
     */
    private List<MessagesBean> Messages;

    public List<MessagesBean> getMessages() {
        return Messages;
    }

    /**
     * One message record: plain getters and setters that store values as given, with no parsing or
     * checks, so any field may be null.
     */
    public static class MessagesBean {
        private String Id;
        private String UID;
        private String MID;
        private String HaveBKG;
        private String Time;
        private String Type;
        private String Status;
        private String Title;

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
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

        public String getHaveBKG() {
            return HaveBKG;
        }

        public void setHaveBKG(String haveBKG) {
            HaveBKG = haveBKG;
        }

        public String getTime() {
            return Time;
        }

        public void setTime(String time) {
            Time = time;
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

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }
    }
}
