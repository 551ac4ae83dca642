/*
 * Defines the table of system notifications, keyed by S_SID, with a statement that removes every
 * row.
 */
package com.lanletix.memo.db.table;

public class SystemNotifyTable {
    public static final String TB_NAME = "tb_system_notify";

    public static final String S_SID = "S_SID";

    public static final String TITLE = "title";

    public static final String TIME = "_time";

    public static final String IS_READ = "is_read";

    public static final String CONTENT = "content";

    /**
     * S_SID is the primary key, so inserting a second notification with the same S_SID fails
     * unless the insert replaces the old row. is_read is TEXT.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS "
            + TB_NAME + "("
            + S_SID + " text primary key  ,"
            + TITLE + " TEXT ,"
            + TIME + " TEXT ,"
            + IS_READ + " TEXT ,"
            + CONTENT + " TEXT)";

    public static final String SQL_DELETE = "delete from " + TB_NAME;
}
