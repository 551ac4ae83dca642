/*
 * Creates and migrates the app's local SQLite schema through Android's SQLiteOpenHelper. The
 * helper opens a file named from an optional prefix plus memo_db and compares the file's stored
 * schema version with DB_VERSION. It calls onCreate for a file with no schema yet, or onUpgrade
 * with the stored version when that version is lower. onCreate builds thirteen tables, among them
 * _user, _memo_feed, _chat and video_msg. onUpgrade brings older files to the same layout by
 * dropping and recreating tables or by adding columns, using dropTable to splice a table name into
 * a DROP statement.
 */
package com.lanletix.memo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *用来管理数据库软件架构
 */
public class MemoSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Base name of the database file. The second constructor puts the prefix in front of it, so
     * each distinct prefix opens a separate file with its own tables and its own stored version.
     */
    private static final String DB_NAME = "memo_db";
    /**
     * Schema version handed to SQLiteOpenHelper. When a file's stored version is lower, onUpgrade
     * runs with that stored value and the file is then marked 6. When the stored version is
     * higher, the helper's default downgrade handling applies, and that throws, because this class
     * does not override onDowngrade.
     */
    private static final int DB_VERSION = 6;

    /**
     * Opens the unprefixed file: the empty prefix makes the name exactly memo_db.
     */
    public MemoSQLiteOpenHelper(Context context) {
        this(context, "");
    }

    /**
     * Example: prefix "u42_" gives the file u42_memo_db. A null prefix becomes the text null
     * through string concatenation, giving nullmemo_db rather than an exception.
     */
    public MemoSQLiteOpenHelper(Context context, String prefix) {
        // The null factory argument gives the default cursor factory. Nothing is opened here; the
        // file is created or upgraded on the first getWritableDatabase or getReadableDatabase
        // call.
        super(context, prefix + DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only for a file whose stored version is 0, as a newly created file's is, inside the
     * transaction SQLiteOpenHelper wraps around it. A failing statement rolls back every table
     * made so far, and onCreate runs again on the next open. onUpgrade repeats these definitions,
     * so a column changed here alone appears only on fresh installs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建用户表
        db.execSQL("CREATE TABLE IF NOT EXISTS _user(" +
                "_id TEXT PRIMARY KEY ," +
                "_account TEXT ," +
                "_username TEXT ," +
                "_password TEXT ," +
                "_signature TEXT ," +
                "_createTime TEXT ," +
                "_gender TEXT ," +
                "_birthday TEXT ," +
                "_portrait TEXT ," +
                "_Authentication TEXT ," +
                "_FollowNum TEXT ," +
                "_FollowedNum TEXT " +
                ")");
        // 创建关注我的人表
        db.execSQL("CREATE TABLE IF NOT EXISTS _follower_info(" +
                "_id TEXT PRIMARY KEY ," +
                "_account TEXT ," +
                "_username TEXT ," +
                "_password TEXT ," +
                "_signature TEXT ," +
                "_createTime TEXT ," +
                "_gender TEXT ," +
                "_birthday TEXT ," +
                "_portrait TEXT ," +
                "_Authentication TEXT ," +
                "_FollowNum TEXT ," +
                "_relationship TEXT ," +
                "_accept_open_memo TEXT ," +
                "_accept_share_memo TEXT ," +
                "MuteChatMsg TEXT ," +
                "_FollowedNum TEXT " +
                ")");

        // 创建关系圈
        db.execSQL("CREATE TABLE IF NOT EXISTS _relationship_circle(" +
                "_id TEXT PRIMARY KEY ," +
                "_members TEXT ," +
                "_password TEXT " +
                ")");
        // 创建动忆流表
        db.execSQL("CREATE TABLE IF NOT EXISTS _memo_feed(" +
                "_mid TEXT ," +
                "_uid TEXT ," +
                "_time TEXT ," +
                "_node_name TEXT ," +
                "_open_state TEXT ," +
                "_picture TEXT ," +
                "_video TEXT ," +
                "_audio TEXT ," +
                "_thumb_up TEXT ," +
                "_comment TEXT ," +
                "_words TEXT ," +
                "Background TEXT ," +
                "StoryType TEXT ," +
                "CacheModel INTEGER ," +
                "_Index INTEGER ," +
                "_Master INTEGER ," +
                "_MulMemo INTEGER ," +
                "_distance TEXT " +
                ")");

        // 创建转发和评论数据库
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_interaction(" +
                "tb_id integer primary key autoincrement ," +
                "uid TEXT ," +
                "time TEXT ," +
                "mid TEXT ," +
                "username TEXT ," +
                "nodename TEXT," +//evolute当前进度或者节点
                "Type TEXT ," +
                "muid TEXT ," +
                "cid TEXT ," +
                "number TEXT ," +//isshared socre
                "isread TEXT ," +  //0 false 1 true
                "isagreed INTEGER" +
                ")");

        // 创建分享数据库
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_share(" +
                "tb_id integer primary key autoincrement ," +
                "mid TEXT ," +
                "uid TEXT ," +
                "time TEXT ," +
                "username TEXT ," +
                "nodename TEXT ," +
                "type TEXT ," +
                "openstate TEXT ," +
                "isread TEXT ," +  //0 false 1 true
                "words TEXT " +
                ")");

        //连接表(allowed:已允许/未允许,已连接/未连接0/1)
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_connection(" +
                "tb_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "uid TEXT ," +
                "time TEXT ," +
                "username TEXT ," +
                "type TEXT ," +
                "status TEXT ," +
                "isread TEXT ," +  //0 false 1 true
                "allowed INTEGER ," + //0 false 1 true
                "message TEXT ," +
                "words TEXT " +
                ")");

        // 创建系统消息表
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_system_notify(" +
                "S_SID text primary key  ," +
                "title TEXT ," +
                "_time TEXT ," +
                "is_read TEXT ," +//0 true 1 false
                "content TEXT" +
                ")");

        // _memo_cache allows one row per mid, so a second row with the same mid violates the key.
        // cacheModel here is INTEGER, while the same-named column in _slice_cache below is TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS _memo_cache(" +
                "mid TEXT PRIMARY KEY," +
                "_uid TEXT ," +
                "_time TEXT ," +
                "_node_name TEXT ," +
                "_OpenStat TEXT ," +
                "_story_type TEXT ," +
                "_background TEXT ," +
                "cacheModel INTEGER ," +
                "_upload_background TEXT ," +
                "_Index INTEGER ," +
                "_Master INTEGER ," +
                "_MulMemo INTEGER ," +
                "_words TEXT " +
                ")");
        // _slice_cache rows are keyed by _SID and carry a _mid column. No foreign key is declared,
        // so deleting a _memo_cache row leaves slice rows with that _mid in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS _slice_cache(" +
                "_SID TEXT PRIMARY KEY ," +
                "_uid TEXT ," +
                "_time TEXT ," +
                "_picture TEXT ," +
                "_video TEXT ," +
                "_audio TEXT ," +
                "_words TEXT ," +
                "_upload_video TEXT ," +
                "_upload_video_cover TEXT ," +
                "_upload_audio TEXT ," +
                "_upload_pictures TEXT ," +
                "cacheModel TEXT," +
                "_mid TEXT " +
                ")");

        // 创建聊天表
        db.execSQL("CREATE TABLE IF NOT EXISTS _chat(" +
                "_pid  INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_id TEXT ," +
                "_UID TEXT ," +
                "_type TEXT ," +
                "_time TEXT ," +
                "Words TEXT ," +
                "_Direction TEXT ," +
                "_length INTEGER ," +
                "_IsRead INTEGER ," +
                "_Index TEXT" +
                ")");

        // 创建会话表
        db.execSQL("CREATE TABLE IF NOT EXISTS _conversion(" +
                "_UID  TEXT PRIMARY KEY ," +
                "_time TEXT ," +
                "Words TEXT ," +
                "update_time TEXT ," +
                "Number INTEGER " +
                ")");

        //创建视频消息表
        //have_bkg : success or failure
        //status : success or failure
        db.execSQL("CREATE TABLE IF NOT EXISTS video_msg(" +
                "UID TEXT," +
                "mid TEXT," +
                "have_bkg TEXT," +
                "id TEXT ," +
                "status TEXT ," +
                "title TEXT ," +
                "_time TEXT ," +
                "TYPE TEXT " + //0 kong 1 mem
                ")");
    }

    /**
     * Only oldVersion decides what runs; newVersion is not read. Each branch tests for exact
     * stored versions and none of them falls through to the next, so a database opened at version 3
     * gets the message column, video_msg and isagreed, and one opened at version 4 gets video_msg
     * and isagreed. A schema
     * change tied to a new DB_VERSION reaches existing installs only through the branches it is
     * written into.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases stored at version 1 are rebuilt rather than migrated. Every row in the twelve
        // dropped tables is lost, and those tables are recreated empty with onCreate's columns.
        // dropTable has no IF EXISTS, so each of the twelve must exist; otherwise execSQL throws
        // and the whole upgrade transaction rolls back, leaving the file at version 1.
        if (oldVersion == 1) {
            // No table declares a foreign key, so the order of these drops has no effect.
            dropTable(db, "_memo_feed");
            dropTable(db,"_user");
            dropTable(db,"_follower_info");
            dropTable(db,"_relationship_circle");
            dropTable(db,"tb_interaction");
            dropTable(db,"tb_share");
            dropTable(db,"tb_connection");
            dropTable(db,"tb_system_notify");
            dropTable(db,"_memo_cache");
            dropTable(db,"_slice_cache");
            dropTable(db,"_chat");
            dropTable(db,"_conversion");
            // From here the branch repeats onCreate's statements. video_msg is not in the drop
            // list above, so an existing video_msg keeps its rows and columns; the statement
            // creates video_msg only when it is missing.
            db.execSQL("CREATE TABLE IF NOT EXISTS _user(" +
                    "_id TEXT PRIMARY KEY ," +
                    "_account TEXT ," +
                    "_username TEXT ," +
                    "_password TEXT ," +
                    "_signature TEXT ," +
                    "_createTime TEXT ," +
                    "_gender TEXT ," +
                    "_birthday TEXT ," +
                    "_portrait TEXT ," +
                    "_Authentication TEXT ," +
                    "_FollowNum TEXT ," +
                    "_FollowedNum TEXT " +
                    ")");
            // 创建关注我的人表
            db.execSQL("CREATE TABLE IF NOT EXISTS _follower_info(" +
                    "_id TEXT PRIMARY KEY ," +
                    "_account TEXT ," +
                    "_username TEXT ," +
                    "_password TEXT ," +
                    "_signature TEXT ," +
                    "_createTime TEXT ," +
                    "_gender TEXT ," +
                    "_birthday TEXT ," +
                    "_portrait TEXT ," +
                    "_Authentication TEXT ," +
                    "_FollowNum TEXT ," +
                    "_relationship TEXT ," +
                    "_accept_open_memo TEXT ," +
                    "_accept_share_memo TEXT ," +
                    "MuteChatMsg TEXT ," +
                    "_FollowedNum TEXT " +
                    ")");

            // 创建关系圈
            db.execSQL("CREATE TABLE IF NOT EXISTS _relationship_circle(" +
                    "_id TEXT PRIMARY KEY ," +
                    "_members TEXT ," +
                    "_password TEXT " +
                    ")");
            // 创建动忆流表
            db.execSQL("CREATE TABLE IF NOT EXISTS _memo_feed(" +
                    "_mid TEXT ," +
                    "_uid TEXT ," +
                    "_time TEXT ," +
                    "_node_name TEXT ," +
                    "_open_state TEXT ," +
                    "_picture TEXT ," +
                    "_video TEXT ," +
                    "_audio TEXT ," +
                    "_thumb_up TEXT ," +
                    "_comment TEXT ," +
                    "_words TEXT ," +
                    "Background TEXT ," +
                    "StoryType TEXT ," +
                    "CacheModel INTEGER ," +
                    "_Index INTEGER ," +
                    "_Master INTEGER ," +
                    "_MulMemo INTEGER ," +
                    "_distance TEXT " +
                    ")");

            // 创建转发和评论数据库
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_interaction(" +
                    "tb_id integer primary key autoincrement ," +
                    "uid TEXT ," +
                    "time TEXT ," +
                    "mid TEXT ," +
                    "username TEXT ," +
                    "nodename TEXT," +
                    "Type TEXT ," +
                    "muid TEXT ," +
                    "cid TEXT ," +
                    "number TEXT ," +
                    "isread TEXT ," +  //0 false 1 true
                    "isagreed INTEGER" +
                    ")");
            // 创建分享数据库
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_share(" +
                    "tb_id integer primary key autoincrement ," +
                    "mid TEXT ," +
                    "uid TEXT ," +
                    "time TEXT ," +
                    "username TEXT ," +
                    "nodename TEXT ," +
                    "type TEXT ," +
                    "openstate TEXT ," +
                    "isread TEXT ," +  //0 false 1 true
                    "words TEXT " +
                    ")");

            //连接表(allowed:已允许/未允许,已连接/未连接)
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_connection(" +
                    "tb_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    "uid TEXT ," +
                    "time TEXT ," +
                    "username TEXT ," +
                    "type TEXT ," +
                    "status TEXT ," +
                    "isread TEXT ," +  //0 false 1 true
                    "allowed INTEGER ," + //0 false 1 true
                    "message TEXT ," +
                    "words TEXT " +
                    ")");

            // 创建系统消息表
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_system_notify(" +
                    "S_SID text primary key  ," +
                    "title TEXT ," +
                    "_time TEXT ," +
                    "is_read TEXT ," +//0 true 1 false
                    "content TEXT" +
                    ")");
            // Same _memo_cache layout as onCreate; because of the drop above it starts empty after
            // this upgrade.
            db.execSQL("CREATE TABLE IF NOT EXISTS _memo_cache(" +
                    "mid TEXT PRIMARY KEY," +
                    "_uid TEXT ," +
                    "_time TEXT ," +
                    "_node_name TEXT ," +
                    "_OpenStat TEXT ," +
                    "_story_type TEXT ," +
                    "_background TEXT ," +
                    "cacheModel INTEGER ," +
                    "_upload_background TEXT ," +
                    "_Index INTEGER ," +
                    "_Master INTEGER ," +
                    "_MulMemo INTEGER ," +
                    "_words TEXT " +
                    ")");
            // Recreated empty with onCreate's _slice_cache columns, so cached slices are gone
            // along with the cached memos.
            db.execSQL("CREATE TABLE IF NOT EXISTS _slice_cache(" +
                    "_SID TEXT PRIMARY KEY ," +
                    "_uid TEXT ," +
                    "_time TEXT ," +
                    "_picture TEXT ," +
                    "_video TEXT ," +
                    "_audio TEXT ," +
                    "_words TEXT ," +
                    "_upload_video TEXT ," +
                    "_upload_video_cover TEXT ," +
                    "_upload_audio TEXT ," +
                    "_upload_pictures TEXT ," +
                    "cacheModel TEXT," +
                    "_mid TEXT " +
                    ")");

            // 创建聊天表
            db.execSQL("CREATE TABLE IF NOT EXISTS _chat(" +
                    "_pid  INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "_id TEXT ," +
                    "_UID TEXT ," +
                    "_type TEXT ," +
                    "_time TEXT ," +
                    "Words TEXT ," +
                    "_Direction TEXT ," +
                    "_length INTEGER ," +
                    "_IsRead INTEGER ," +
                    "_Index TEXT" +
                    ")");

            // 创建会话表
            db.execSQL("CREATE TABLE IF NOT EXISTS _conversion(" +
                    "_UID  TEXT PRIMARY KEY ," +
                    "_time TEXT ," +
                    "Words TEXT ," +
                    "update_time TEXT ," +
                    "Number INTEGER " +
                    ")");

            //创建视频消息表
            //have_bkg : success or failure
            //status : success or failure
            db.execSQL("CREATE TABLE IF NOT EXISTS video_msg(" +
                    "UID TEXT," +
                    "mid TEXT," +
                    "have_bkg TEXT," +
                    "id TEXT ," +
                    "status TEXT ," +
                    "title TEXT ," +
                    "_time TEXT ," +
                    "TYPE TEXT " + //0 kong 1 mem
                    ")");
        }

        // Version 2 gets the same twelve drops as version 1, with the same loss of rows and the
        // same need for each table to exist. Example: a version 2 file opened with DB_VERSION 6
        // runs only this branch, since the later tests check for 3, 4 and 5. It ends with every
        // table onCreate defines, plus whatever video_msg already held.
        if (oldVersion == 2){
            // All drops run before any CREATE, so the IF NOT EXISTS clauses below always find
            // these twelve names free and build them with the current columns.
            dropTable(db, "_memo_feed");
            dropTable(db,"_user");
            dropTable(db,"_follower_info");
            dropTable(db,"_relationship_circle");
            dropTable(db,"tb_interaction");
            dropTable(db,"tb_share");
            dropTable(db,"tb_connection");
            dropTable(db,"tb_system_notify");
            dropTable(db,"_memo_cache");
            dropTable(db,"_slice_cache");
            dropTable(db,"_chat");
            dropTable(db,"_conversion");
            // onCreate and the two rebuild branches each hold their own copy of these column
            // lists. A column change has to be made in all three for old and new installs to end
            // up alike.
            db.execSQL("CREATE TABLE IF NOT EXISTS _user(" +
                    "_id TEXT PRIMARY KEY ," +
                    "_account TEXT ," +
                    "_username TEXT ," +
                    "_password TEXT ," +
                    "_signature TEXT ," +
                    "_createTime TEXT ," +
                    "_gender TEXT ," +
                    "_birthday TEXT ," +
                    "_portrait TEXT ," +
                    "_Authentication TEXT ," +
                    "_FollowNum TEXT ," +
                    "_FollowedNum TEXT " +
                    ")");
            // 创建关注我的人表
            db.execSQL("CREATE TABLE IF NOT EXISTS _follower_info(" +
                    "_id TEXT PRIMARY KEY ," +
                    "_account TEXT ," +
                    "_username TEXT ," +
                    "_password TEXT ," +
                    "_signature TEXT ," +
                    "_createTime TEXT ," +
                    "_gender TEXT ," +
                    "_birthday TEXT ," +
                    "_portrait TEXT ," +
                    "_Authentication TEXT ," +
                    "_FollowNum TEXT ," +
                    "_relationship TEXT ," +
                    "_accept_open_memo TEXT ," +
                    "_accept_share_memo TEXT ," +
                    "MuteChatMsg TEXT ," +
                    "_FollowedNum TEXT " +
                    ")");

            // 创建关系圈
            db.execSQL("CREATE TABLE IF NOT EXISTS _relationship_circle(" +
                    "_id TEXT PRIMARY KEY ," +
                    "_members TEXT ," +
                    "_password TEXT " +
                    ")");
            // 创建动忆流表
            db.execSQL("CREATE TABLE IF NOT EXISTS _memo_feed(" +
                    "_mid TEXT ," +
                    "_uid TEXT ," +
                    "_time TEXT ," +
                    "_node_name TEXT ," +
                    "_open_state TEXT ," +
                    "_picture TEXT ," +
                    "_video TEXT ," +
                    "_audio TEXT ," +
                    "_thumb_up TEXT ," +
                    "_comment TEXT ," +
                    "_words TEXT ," +
                    "Background TEXT ," +
                    "StoryType TEXT ," +
                    "CacheModel INTEGER ," +
                    "_Index INTEGER ," +
                    "_Master INTEGER ," +
                    "_MulMemo INTEGER ," +
                    "_distance TEXT " +
                    ")");

            // 创建转发和评论数据库
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_interaction(" +
                    "tb_id integer primary key autoincrement ," +
                    "uid TEXT ," +
                    "time TEXT ," +
                    "mid TEXT ," +
                    "username TEXT ," +
                    "nodename TEXT," +
                    "Type TEXT ," +
                    "muid TEXT ," +
                    "cid TEXT ," +
                    "number TEXT ," +
                    "isread TEXT ," +  //0 false 1 true
                    "isagreed INTEGER" +
                    ")");
            // 创建分享数据库
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_share(" +
                    "tb_id integer primary key autoincrement ," +
                    "mid TEXT ," +
                    "uid TEXT ," +
                    "time TEXT ," +
                    "username TEXT ," +
                    "nodename TEXT ," +
                    "type TEXT ," +
                    "openstate TEXT ," +
                    "isread TEXT ," +  //0 false 1 true
                    "words TEXT " +
                    ")");

            //连接表(allowed:已允许/未允许,已连接/未连接)
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_connection(" +
                    "tb_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    "uid TEXT ," +
                    "time TEXT ," +
                    "username TEXT ," +
                    "type TEXT ," +
                    "status TEXT ," +
                    "isread TEXT ," +  //0 false 1 true
                    "allowed INTEGER ," + //0 false 1 true
                    "message TEXT ," +
                    "words TEXT " +
                    ")");

            // 创建系统消息表
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_system_notify(" +
                    "S_SID text primary key  ," +
                    "title TEXT ," +
                    "_time TEXT ," +
                    "is_read TEXT ," +//0 true 1 false
                    "content TEXT" +
                    ")");
            // _memo_cache recreated empty, keyed by mid.
            db.execSQL("CREATE TABLE IF NOT EXISTS _memo_cache(" +
                    "mid TEXT PRIMARY KEY," +
                    "_uid TEXT ," +
                    "_time TEXT ," +
                    "_node_name TEXT ," +
                    "_OpenStat TEXT ," +
                    "_story_type TEXT ," +
                    "_background TEXT ," +
                    "cacheModel INTEGER ," +
                    "_upload_background TEXT ," +
                    "_Index INTEGER ," +
                    "_Master INTEGER ," +
                    "_MulMemo INTEGER ," +
                    "_words TEXT " +
                    ")");
            // _slice_cache recreated empty; its cacheModel stays TEXT as in onCreate.
            db.execSQL("CREATE TABLE IF NOT EXISTS _slice_cache(" +
                    "_SID TEXT PRIMARY KEY ," +
                    "_uid TEXT ," +
                    "_time TEXT ," +
                    "_picture TEXT ," +
                    "_video TEXT ," +
                    "_audio TEXT ," +
                    "_words TEXT ," +
                    "_upload_video TEXT ," +
                    "_upload_video_cover TEXT ," +
                    "_upload_audio TEXT ," +
                    "_upload_pictures TEXT ," +
                    "cacheModel TEXT," +
                    "_mid TEXT " +
                    ")");

            // 创建聊天表
            db.execSQL("CREATE TABLE IF NOT EXISTS _chat(" +
                    "_pid  INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "_id TEXT ," +
                    "_UID TEXT ," +
                    "_type TEXT ," +
                    "_time TEXT ," +
                    "Words TEXT ," +
                    "_Direction TEXT ," +
                    "_length INTEGER ," +
                    "_IsRead INTEGER ," +
                    "_Index TEXT" +
                    ")");

            // 创建会话表
            db.execSQL("CREATE TABLE IF NOT EXISTS _conversion(" +
                    "_UID  TEXT PRIMARY KEY ," +
                    "_time TEXT ," +
                    "Words TEXT ," +
                    "update_time TEXT ," +
                    "Number INTEGER " +
                    ")");

            //创建视频消息表
            //have_bkg : success or failure
            //status : success or failure
            db.execSQL("CREATE TABLE IF NOT EXISTS video_msg(" +
                    "UID TEXT," +
                    "mid TEXT," +
                    "have_bkg TEXT," +
                    "id TEXT ," +
                    "status TEXT ," +
                    "title TEXT ," +
                    "_time TEXT ," +
                    "TYPE TEXT " + //0 kong 1 mem
                    ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS video_msg(" +
                    "UID TEXT," +
                    "mid TEXT," +
                    "have_bkg TEXT," +
                    "id TEXT ," +
                    "status TEXT ," +
                    "title TEXT ," +
                    "_time TEXT ," +
                    "TYPE TEXT " + //0 kong 1 mem
                    ")");
        }

        // Version 3 gains the message column here, and rows already in tb_connection read NULL for
        // it. ADD COLUMN throws if message already exists.
        if (oldVersion == 3){
            // tb_connection's existing columns and rows are kept, and the new column is appended
            // at the end of the column list.
            db.execSQL("ALTER TABLE tb_connection ADD COLUMN message TEXT");
        }

        // Versions 3 and 4 gain video_msg and isagreed. IF NOT EXISTS leaves an existing table
        // untouched.
        if (oldVersion == 3 || oldVersion == 4) {
            // Example: a version 3 file first gets the message column above, then this table and
            // the isagreed column, in that order. All three changes commit together with the new
            // version, or none of them do.
            db.execSQL("CREATE TABLE IF NOT EXISTS video_msg(" +
                    "UID TEXT," +
                    "mid TEXT," +
                    "have_bkg TEXT," +
                    "id TEXT ," +
                    "status TEXT ," +
                    "title TEXT ," +
                    "_time TEXT ," +
                    "TYPE TEXT " + //0 kong 1 mem
                    ")");
            // Existing tb_interaction rows read NULL for isagreed, not 0, so code reading it as a
            // flag sees NULL on rows from before this upgrade. ADD COLUMN throws if the column is
            // already present, and that would also roll back a message column added above for
            // version 3.
            db.execSQL("ALTER TABLE tb_interaction ADD COLUMN isagreed INTEGER");
        }

        // Version 5 keeps every table except _memo_feed and video_msg, which it empties by
        // dropping and recreating. Example: a version 5 file opened at version 6 loses its feed
        // rows and video message rows, keeps its user, chat, cache and tb_interaction rows, and
        // gains isagreed in tb_interaction.
        if (oldVersion == 5) {
            // Dropped without IF EXISTS, so _memo_feed must exist in a version 5 file or the
            // upgrade fails and rolls back.
            dropTable(db, "_memo_feed");
            // Same columns as onCreate's _memo_feed. The table has no primary key, so nothing
            // stops the same _mid from appearing in several rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS _memo_feed(" +
                    "_mid TEXT ," +
                    "_uid TEXT ," +
                    "_time TEXT ," +
                    "_node_name TEXT ," +
                    "_open_state TEXT ," +
                    "_picture TEXT ," +
                    "_video TEXT ," +
                    "_audio TEXT ," +
                    "_thumb_up TEXT ," +
                    "_comment TEXT ," +
                    "_words TEXT ," +
                    "Background TEXT ," +
                    "StoryType TEXT ," +
                    "CacheModel INTEGER ," +
                    "_Index INTEGER ," +
                    "_Master INTEGER ," +
                    "_MulMemo INTEGER ," +
                    "_distance TEXT " +
                    ")");
            // video_msg must exist at version 5 for this DROP to succeed; its rows are discarded.
            dropTable(db, "video_msg");
            // Recreated with the same eight columns as onCreate's video_msg.
            db.execSQL("CREATE TABLE IF NOT EXISTS video_msg(" +
                    "UID TEXT," +
                    "mid TEXT," +
                    "have_bkg TEXT," +
                    "id TEXT ," +
                    "status TEXT ," +
                    "title TEXT ," +
                    "_time TEXT ," +
                    "TYPE TEXT " + //0 kong 1 mem
                    ")");
            // Rows already in tb_interaction are kept and read NULL for isagreed. If the column is
            // already present, ADD COLUMN throws, and the _memo_feed and video_msg rebuilds above
            // roll back with it.
            db.execSQL("ALTER TABLE tb_interaction ADD COLUMN isagreed INTEGER");
        }
    }

    /**
     * Removes every row from the named table but keeps the table and its columns, unlike
     * dropTable. The name is spliced straight into the SQL, so it must be a plain table name. On
     * an already empty table the statement changes nothing.
     */
    private void deleteTable(SQLiteDatabase db, String tableName) {
        db.execSQL("delete from " + tableName);

    }

    /**
     * Removes the table itself together with its rows. Without IF EXISTS, a missing table makes
     * execSQL throw, which inside onUpgrade aborts the whole upgrade transaction.
     */
    private void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE " + tableName);
    }
}
