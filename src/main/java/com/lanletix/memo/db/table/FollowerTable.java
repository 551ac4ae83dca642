/*
 * Defines the local table of other users' profiles. It has every column of UserTable and adds
 * columns for the relationship, the two accept settings and the chat mute flag.
 */
package com.lanletix.memo.db.table;

public class FollowerTable {
    public static final String TB_NAME = "_follower_info";

    public static final String ID = "_id";

    public static final String ACCOUNT = "_account";

    public static final String USERNAME = "_username";

    public static final String PASSWORD = "_password";

    public static final String SIGNATURE = "_signature";

    public static final String CREATE_TIME = "_createTime";

    public static final String GENDER = "_gender";

    public static final String BIRTHDAY = "_birthday";

    public static final String PORTRAIT = "_portrait";

    public static final String AUTHENTICATION = "_Authentication";

    public static final String FOLLOW_NUM = "_FollowNum";

    public static final String RELATIONSHIP = "_relationship";

    public static final String ACCEPT_OPEN_MEMO = "_accept_open_memo";

    public static final String ACCEPT_SHARE_MEMO = "_accept_share_memo";

    /**
     * This column name has no leading underscore, unlike the other columns of this table.
     */
    public static final String MuteChatMsg = "MuteChatMsg";

    public static final String FOLLOWED_NUM = "_FollowedNum";

    /**
     * Every column is TEXT, the count columns included, so ORDER BY on _FollowNum compares
     * strings. For example, "10" sorts before "9". Cast the value to a number when you need
     * numeric order. _id is the primary key, so each user has at most one row.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS "
            + TB_NAME + "("
            + ID + " TEXT PRIMARY KEY ,"
            + ACCOUNT + " TEXT ,"
            + USERNAME + " TEXT ,"
            + PASSWORD + " TEXT ,"
            + SIGNATURE + " TEXT ,"
            + CREATE_TIME + " TEXT ,"
            + GENDER + " TEXT ,"
            + BIRTHDAY + " TEXT ,"
            + PORTRAIT + " TEXT ,"
            + AUTHENTICATION + " TEXT ,"
            + FOLLOW_NUM + " TEXT ,"
            + RELATIONSHIP + " TEXT ,"
            + ACCEPT_OPEN_MEMO + " TEXT ,"
            + ACCEPT_SHARE_MEMO + " TEXT ,"
            + MuteChatMsg + " TEXT ,"
            + FOLLOWED_NUM + " TEXT )";

}
