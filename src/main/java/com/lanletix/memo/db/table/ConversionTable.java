/*
 * Defines the conversation list table, which holds one row per user id with the latest words, the
 * times and a number.
 */
package com.lanletix.memo.db.table;

/**
 * 会话列表数据表
 */
public class ConversionTable {
    public static final String TB_NAME = "_conversion";

    public static final String UID = "_UID";

    public static final String TIME = "_time";

    public static final String Words = "Words";

    public static final String UPDATE_TIME = "update_time";

    public static final String Number = "Number";

    /**
     * _UID is the primary key, so each user has at most one row. To refresh a conversation, either
     * update the row or insert with replace, because a plain second insert for the same _UID
     * fails.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS "
            + TB_NAME + "("
            + UID + "  TEXT PRIMARY KEY ,"
            + TIME + " TEXT ,"
            + Words + " TEXT ,"
            + UPDATE_TIME + " TEXT ,"
            + Number + " INTEGER )";

    public static final String SQL_DELETE = "delete from " + TB_NAME;
}
