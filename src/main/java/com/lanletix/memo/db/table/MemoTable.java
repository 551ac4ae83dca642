/*
 * Defines the local table of memo feed entries, with media, counts, display settings and distance.
 * The create statement builds the full table. Three ALTER statements add the _Index, _Master and
 * _MulMemo columns to a table that lacks them.
 */
package com.lanletix.memo.db.table;

public class MemoTable {
    public static final String TB_NAME = "_memo_feed";
    public static final String MID = "_mid";
    public static final String UID = "_uid";
    public static final String TIME = "_time";
    public static final String NODE_NAME = "_node_name";
    public static final String OPEN_STATE = "_open_state";
    public static final String PICTURE = "_picture";
    public static final String VIDEO = "_video";
    public static final String AUDIO = "_audio";
    public static final String THUMB_UP = "_thumb_up";
    public static final String COMMENT = "_comment";
    public static final String WORDS = "_words";
    public static final String BACKGROUND = "Background";
    public static final String STORY_TYPE = "StoryType";
    public static final String CACHE_MODEL = "CacheModel";
    public static final String INDEX = "_Index";
    public static final String MASTER = "_Master";
    public static final String MULMEMO = "_MulMemo";
    public static final String DISTANCE = "_distance";

    /**
     * The table has no primary key and no unique rule on _mid, so inserting the same memo twice
     * gives two rows. Callers must delete or update rows themselves to keep each memo unique.
     * _distance is TEXT.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS "
            + TB_NAME + "("
            + MID + " TEXT ,"
            + UID + " TEXT ,"
            + TIME + " TEXT ,"
            + NODE_NAME + " TEXT ,"
            + OPEN_STATE + " TEXT ,"
            + PICTURE + " TEXT ,"
            + VIDEO + " TEXT ,"
            + AUDIO + " TEXT ,"
            + THUMB_UP + " TEXT ,"
            + COMMENT + " TEXT ,"
            + WORDS + " TEXT ,"
            + BACKGROUND + " TEXT ,"
            + STORY_TYPE + " TEXT ,"
            + CACHE_MODEL + " INTEGER ,"
            + INDEX + " INTEGER ,"
            + MASTER + " INTEGER ,"
            + MULMEMO + " INTEGER ,"
            + DISTANCE + " TEXT )";

    /**
     * SQLite adds one column per ALTER TABLE statement, so each of the three columns has its own
     * statement. Each one fails if its column already exists, as it does in a table made by SQL,
     * so run each only on a table that lacks that column.
     */
    public static final String ADD_COLUMN_INDEX = "ALTER TABLE " + TB_NAME
            + " ADD COLUMN " + INDEX + " INTEGER";
    public static final String ADD_COLUMN_MASTER = "ALTER TABLE " + TB_NAME
            + " ADD COLUMN " + MASTER + " INTEGER";
    public static final String ADD_COLUMN_MULMEMO = "ALTER TABLE " + TB_NAME
            + " ADD COLUMN " + MULMEMO + " INTEGER";

}
