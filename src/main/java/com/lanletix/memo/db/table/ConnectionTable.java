/*
 * Holds the SQL names and statements for the connection table, including its create statement, a
 * statement to clear all rows and a statement that adds the message column.
 */
package com.lanletix.memo.db.table;

public class ConnectionTable {
    public static final String TB_NAME = "tb_connection";

    public static final String TB_ID = "tb_id";

    public static final String UID = "uid";

    public static final String TIME = "time";

    public static final String USERNAME = "username";

    public static final String TYPE = "type";

    public static final String STATUS = "status";

    public static final String ISREAD = "isread";

    public static final String ALLOWED = "allowed";

    public static final String MESSAGE = "message";

    public static final String WORDS = "words";

    public static final String SQL = "CREATE TABLE IF NOT EXISTS "
            + TB_NAME + "("
            + TB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + UID + " TEXT ,"
            + TIME + " TEXT ,"
            + USERNAME + " TEXT ,"
            + TYPE + " TEXT ,"
            + STATUS + " TEXT ,"
            + ISREAD + " TEXT ,"
            + ALLOWED + " INTEGER ,"
            + MESSAGE + " TEXT ,"
            + WORDS + " TEXT )";

    public static final String SQL_DELETE = "DELETE FROM " + TB_NAME;
    /**
     * SQLite raises a duplicate column error if the table already has this column. A table made by
     * SQL above already has it, so only run this on a table that lacks message.
     */
    public static final String SQL_ADD_COL_MESSAGE = "ALTER TABLE " + TB_NAME + " ADD COLUMN " + MESSAGE + " TEXT";
}
