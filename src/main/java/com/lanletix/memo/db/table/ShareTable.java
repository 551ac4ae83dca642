/*
 * Holds the SQL names and statements for the share table, with its create statement and a
 * statement that removes every row.
 */
package com.lanletix.memo.db.table;

public class ShareTable {
    public static final String TB_NAME = "tb_share";

    public static final String TB_ID = "tb_id";

    public static final String MID = "mid";

    public static final String UID = "uid";

    public static final String TIME = "time";

    public static final String USERNAME = "username";

    public static final String NODENAME = "nodename";

    public static final String TYPE = "type";

    public static final String OPENSTATE = "openstate";

    public static final String ISREAD = "isread";

    public static final String WORDS = "words";

    /**
     * tb_id is assigned by SQLite on insert. mid has no unique rule, so the same memo can appear
     * in many rows. isread and openstate are stored as TEXT.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS "
            + TB_NAME + "("
            + TB_ID + " integer primary key autoincrement ,"
            + MID + " TEXT ,"
            + UID + " TEXT ,"
            + TIME + " TEXT ,"
            + USERNAME + " TEXT ,"
            + NODENAME + " TEXT ,"
            + TYPE + " TEXT ,"
            + OPENSTATE + " TEXT ,"
            + ISREAD + " TEXT ,"
            + WORDS + " TEXT )";

    /**
     * This statement has no WHERE clause, so it empties the whole table but keeps the table
     * itself.
     */
    public static final String SQL_DELETE = "delete from " + TB_NAME;
}
