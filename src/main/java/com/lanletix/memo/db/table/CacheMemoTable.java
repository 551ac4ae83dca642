/*
 * Defines the name, column names and create statement of the local table that holds cached
 * stories, as string constants for building SQL by hand. No method is declared, so callers join
 * these constants into their own queries and run SQL themselves.
 */
package com.lanletix.memo.db.table;

/**
 * 故事缓存表
 */
public class CacheMemoTable {
    public static final String TB_NAME = "_memo_cache";
    public static final String LOCAL_MID = "mid";
    public static final String UID = "_uid";
    public static final String TIME = "_time";
    public static final String WORDS = "_words";
    public static final String OPEN_STATUS = "_OpenStat";
    public static final String STORY_TYPE = "_story_type";
    public static final String BACKGROUND = "_background";
    public static final String UPLOAD_BACKGROUND = "_upload_background";
    /**
     * The value has no leading underscore, and the same string "cacheModel" is used by
     * CacheSliceTable, where it is declared TEXT instead of INTEGER.
     */
    public static final String CACHE_MODEL = "cacheModel";
    public static final String NODE_NAME = "_node_name";
    public static final String INDEX = "_Index";
    public static final String MASTER = "_Master";
    public static final String MULMEMO = "_MulMemo";

    /**
     * The mid column is the primary key, so each mid can hold at most one row. Because of IF NOT
     * EXISTS, running this against a database that already has the table changes nothing.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS "
            + TB_NAME + "("
            + LOCAL_MID + " TEXT PRIMARY KEY,"
            + UID + " TEXT ,"
            + TIME + " TEXT ,"
            + NODE_NAME + " TEXT ,"
            + OPEN_STATUS + " TEXT ,"
            + STORY_TYPE + " TEXT ,"
            + BACKGROUND + " TEXT ,"
            + CACHE_MODEL + " INTEGER ,"
            + UPLOAD_BACKGROUND + " TEXT ,"
            + INDEX + " INTEGER ,"
            + MASTER + " INTEGER ,"
            + MULMEMO + " INTEGER ,"
            + WORDS + " TEXT )";
}
