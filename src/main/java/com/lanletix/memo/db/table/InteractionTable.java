/*
 * Holds the SQL names and statements for the interaction table. This covers its create statement,
 * an ALTER that adds the isagreed column and a statement that removes every row.
 */
package com.lanletix.memo.db.table;

public class InteractionTable {
    public static final String TB_NAME = "tb_interaction";

    public static final String TB_ID = "tb_id";

    public static final String UID = "uid";

    public static final String TIME = "time";

    public static final String MID = "mid";

    public static final String USERNAME = "username";

    public static final String NODENAME = "nodename";

    /**
     * The value is "Type", with a capital letter. SQLite matches column names without regard to
     * case.
     */
    public static final String TYPE = "Type";

    public static final String MUID = "muid";

    public static final String CID = "cid";

    public static final String NUMBER = "number";

    public static final String ISREAD = "isread";

    public static final String ISAGREE = "isagreed";

    /**
     * tb_id is assigned by SQLite on insert. The number and isread columns are TEXT, but isagreed
     * is INTEGER.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS "
            + TB_NAME + "("
            + TB_ID + " integer primary key autoincrement ,"
            + UID + " TEXT ,"
            + TIME + " TEXT ,"
            + MID + " TEXT ,"
            + USERNAME + " TEXT ,"
            + NODENAME + " TEXT,"
            + TYPE + " TEXT ,"
            + MUID + " TEXT ,"
            + CID + " TEXT ,"
            + NUMBER + " TEXT ,"
            + ISREAD + " TEXT ,"
            + ISAGREE + " INTEGER)";

    /**
     * A table made by SQL above already has isagreed, and SQLite rejects adding a column twice. So
     * run this only on a table that lacks that column.
     */
    public static final String SQL_ADD_AGREE = "ALTER TABLE "
            + TB_NAME + " ADD COLUMN " + ISAGREE + " INTEGER";

    public static final String SQL_DELETE = "delete from " + TB_NAME;
}
