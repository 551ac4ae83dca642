/*
 * Defines the local table of basic user profile data, with one row per user id.
 */
package com.lanletix.memo.db.table;

/**
 * 用户基本信息表
 */
public class UserTable {
    public static final String TB_NAME = "_user";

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

    public static final String FOLLOWED_NUM = "_FollowedNum";

    /**
     * _id is the primary key, so there is at most one row per user. The follow counts are TEXT, so
     * they compare as strings. FollowerTable uses these same column names, so one set of
     * column-reading code can serve both tables.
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
            + FOLLOWED_NUM + " TEXT )";

}
