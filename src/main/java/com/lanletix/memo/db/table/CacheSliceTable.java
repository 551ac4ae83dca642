/*
 * Defines the name, column names and create statement of the local table that holds cached slices.
 * Each slice row carries its own media paths and upload fields, and a mid column that callers can
 * match against cached stories.
 */
package com.lanletix.memo.db.table;

/**
 * 片段缓存表
 */
public class CacheSliceTable {
    public static final String TB_NAME = "_slice_cache";
    public static final String ID = "_id";
    public static final String LOCAL_SID = "_SID";
    public static final String UID = "_uid";
    public static final String TIME = "_time";
    public static final String PICTURE = "_picture";
    public static final String VIDEO = "_video";
    public static final String AUDIO = "_audio";
    public static final String WORDS = "_words";
    public static final String UPLOAD_VIDEO = "_upload_video";
    public static final String UPLOAD_VIDEO_COVER = "_upload_video_cover";
    public static final String UPLOAD_AUDIO = "_upload_audio";
    public static final String UPLOAD_PICTURES = "_upload_pictures";
    public static final String CACHE_MODEL = "cacheModel";
    /**
     * This value is "_mid", while CacheMemoTable.LOCAL_MID is "mid", so a query that matches the
     * two tables must use each class's own constant.
     */
    public static final String LOCAL_MID = "_mid";

    /**
     * The SID column is the primary key, so inserting a second slice with the same SID fails
     * unless the insert replaces the old row. Every column here is TEXT, cacheModel included.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS "
            + TB_NAME + "("
            + LOCAL_SID + " TEXT PRIMARY KEY ,"
            + UID + " TEXT ,"
            + TIME + " TEXT ,"
            + PICTURE + " TEXT ,"
            + VIDEO + " TEXT ,"
            + AUDIO + " TEXT ,"
            + WORDS + " TEXT ,"
            + UPLOAD_VIDEO + " TEXT ,"
            + UPLOAD_VIDEO_COVER + " TEXT ,"
            + UPLOAD_AUDIO + " TEXT ,"
            + UPLOAD_PICTURES + " TEXT ,"
            + CACHE_MODEL + " TEXT,"
            + LOCAL_MID + " TEXT )";
}
