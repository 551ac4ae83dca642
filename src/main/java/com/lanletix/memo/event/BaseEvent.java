/*
 * Defines a general event that pairs an integer code with an untyped payload, along with the code
 * constants and two payload classes used with it. A sender builds a BaseEvent from one of the int
 * constants and an object. A receiver reads getEventCode to decide how to cast getEventObj. The
 * codes run from 1 to 35, plus -7 and 110, and no two share a value, so a switch on them stays
 * unambiguous. ActionUpdate and MemoIdentity are plain public-field holders that can travel as the
 * payload.
 */
package com.lanletix.memo.event;

/**
 * Event总线定义
 *
 */
public class BaseEvent {


    private int eventCode;
    /**
     * Held as Object, so the receiver must know from eventCode which type to cast to; a mismatched
     * pairing fails only at the cast.
     */
    private Object eventObj;


    public static final int CONNECTION_IN_ACTIVE = 1;
    public static final int CONNECTION_ACTIVE = 2;
    public static final int REFRESH_HOME_PAGE = 3;

    public static final int LOGIN_SUCCESS = 4;
    public static final int MESSAGE_FOLLOW = 5;
    public static final int MESSAGE_MEMO = 6;
    public static final int MESSAGE_INTERCEPTION = 7;
    public static final int MESSAGE_SYSTEM = 8;


    public static final int FAVORITE_UPDATE_MEMO = 9;
    public static final int FAVORITE_DELETE_MEMO = 10;
    public static final int FAVORITE_INSERT_MEMO = 11;
    public static final int NEARY_SEARCH_MEMO = 12;
    public static final int UPLOAD_COMPLETE = 13;
    public static final int CLEAR_TASK = 14;
    public static final int SHOW_BADGE = 15;
    public static final int SHOW_USER_INFO = 16;

    public static final int DELETE_PICTURE = 17;
    public static final int LOGOUT_NOTIFY = 18;
    public static final int LOGOUT_51 = 19;
    public static final int INIT_USER_INFO_COMPLETE = 20;
    public static final int MESSAGE_UPDATE = 21;
    public static final int ACTION_UPDATE = 22;

    public static final int CACHE_INSET_STORY = 23;
    public static final int CACHE_UPDATE_STORY = 24;
    public static final int CACHE_DELETE_STORY = 25;
    public static final int CACHE_INSERT_SLICE = 26;
    public static final int CREATE_INSERT_SLICE = 27;


    public static final int UPDATE_STORY_PART_CACHE_BY_ID = 28;
    public static final int REFRESH_SLICE_FRAGMENT = 29;


    public static final int ADD_SECURITY_TO_MEMO = 30;

    public static final int REMOVE_TO_SECURITY = 31;

    public static final int NEARYBY_UPDATE_MEMO = 32;

    public static final int MESSAGE_CHAT = 33;

    public static final int UPDATE_BADGE = 34;

    public static final int LOGOUT_35 = 35;

    /**
     * The only negative code, kept apart from the 1 to 35 run like FAVORITE_APPEND_MEMO, so a new
     * code must avoid -7 and 110 as well as that run.
     */
    public static final int MESSAGE_VIDEO_MSG = -7;

    public static final int FAVORITE_APPEND_MEMO = 110;


    public BaseEvent(int eventCode, Object eventObj) {
        this.eventCode = eventCode;
        this.eventObj = eventObj;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public Object getEventObj() {
        return eventObj;
    }

    public void setEventObj(Object eventObj) {
        this.eventObj = eventObj;
    }


    /**
     * Payload describing a change made by a user to a memo. Each constructor fills a different
     * subset of fields and leaves the rest at null or 0, so which fields hold meaning depends on
     * the constructor used.
     */
    public static class ActionUpdate {
        public String UID;
        public String MID;
        public int Type;
        public int MasterStatus;
        public int ActionType;
        public String Number;
        public String CID;
        public String Words;


        /**
         * Values for Type; 3 to 5 are not assigned here.
         */
        public static final int TYPE_COMMENT = 1;
        public static final int TYPE_THUMP = 2;
        public static final int TYPE_MASTER = 6;
        public static final int TYPE_MEMO_TITLE = 7;
        public static final int TYPE_MEMO_DESC = 8;
        public static final int TYPE_MEMO_TYPE = 9;
        public static final int TYPE_MEMO_OPENSTAT = 10;
        public static final int TYPE_MEMO_BACKGROUND = 11;
        public static final int TYPE_MEMO_MEMBER = 12;

        /**
         * Values for ActionType, set only by the five- and six-argument constructors.
         */
        public static final int ActionType_Increase = 1;
        public static final int ActionType_Reduce = 2;
        public static final int ActionType_Out = 3;

        public static final int ACTION_REDUCE = 3;
        public static final int ACTION_ADD = 5;


        public ActionUpdate(String uid, String MID, int type, int status) {
            this.UID = uid;
            this.MID = MID;
            this.Type = type;
            this.MasterStatus = status;
        }

        public ActionUpdate(String UID, String MID, int type, String words) {
            this.UID = UID;
            this.MID = MID;
            this.Type = type;
            this.Words = words;
        }

        /**
         * Delegates with an empty CID rather than null, so CID is non-null on this path.
         */
        public ActionUpdate(String uid, String MID, int type, int actionType, String number) {
            this(uid, MID, type, actionType, number, "");
        }

        public ActionUpdate(String uid, String MID, int type, int actionType, String number, String CID) {
            this.UID = uid;
            this.MID = MID;
            this.Type = type;
            this.ActionType = actionType;
            this.Number = number;
            this.CID = CID;
        }
    }


    public static class MemoIdentity {
        public String UID;
        public String MID;

        public MemoIdentity(String UID, String MID) {
            this.UID = UID;
            this.MID = MID;
        }
    }

}
