/*
 * Holds the SQL names and statements for the chat message table. The create statement builds the
 * table, and SQL_DELETE clears it.
 */
package com.lanletix.memo.db.table;

public class ChatTable {
    public static final String TB_NAME = "_chat";

    public static final String PID = "_pid";

    public static final String ID = "_id";

    public static final String UID = "_UID";

    public static final String Type = "_type";

    public static final String TIME = "_time";

    public static final String Words = "Words";

    public static final String Direction = "_Direction";

    public static final String Length = "_length";

    public static final String IsRead = "_IsRead";

    public static final String Index = "_Index";

    /**
     * The _pid column is an INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it on insert. The
     * _id column is plain TEXT with no unique rule, so two rows may share the same _id.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS "
            + TB_NAME + "("
            + PID + "  INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ID + " TEXT ,"
            + UID + " TEXT ,"
            + Type + " TEXT ,"
            + TIME + " TEXT ,"
            + Words + " TEXT ,"
            + Direction + " TEXT ,"
            + Length + " INTEGER ,"
            + IsRead + " INTEGER ,"
            + Index + " TEXT)";

    /**
     * This statement has no WHERE clause, so it removes every row but keeps the table. With
     * AUTOINCREMENT, new rows keep counting up from the highest _pid used before and do not start
     * again at 1.
     */
    public static final String SQL_DELETE = "delete from " + TB_NAME;
}
