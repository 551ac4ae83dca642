/*
 * Defines the video message cache table and an ALTER statement that adds its UID column.
 */
package com.lanletix.memo.db.table;

/**
 * 视频消息缓存表
 */
public class VideoMsgTable {
    public static final String TB_NAME = "video_msg";
    public static final String MID = "mid";
    public static final String TITLE = "title";
    public static final String TIME = "_time";
    public static final String STATUS = "status";
    public static final String ID = "id";
    public static final String TYPE = "TYPE";
    public static final String UID = "UID";
    public static final String HAVE_BKG = "have_bkg";
    /**
     * The table has no primary key, so the same mid or id may be stored more than once. Here UID
     * is the first column.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS "
            + TB_NAME + "("
            + UID + " TEXT,"
            + MID + " TEXT,"
            + HAVE_BKG + " TEXT,"
            + ID + " TEXT ,"
            + STATUS + " TEXT ,"
            + TITLE + " TEXT ,"
            + TIME + " TEXT ,"
            + TYPE + " TEXT )";

    /**
     * ALTER TABLE appends UID as the last column. So a table changed this way orders its columns
     * differently from one made by SQL, and code that reads columns by position instead of by name
     * gets different values.
     */
    public static final String ADD_UID = "ALTER TABLE "
            + TB_NAME + " ADD COLUMN " + UID + " TEXT";
}
