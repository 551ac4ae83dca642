/*
 * Stores, updates, counts, lists and deletes rows of the _slice_cache table, and maps each row to
 * a SliceBean and back. Each public method opens a writable database from the helper, runs one
 * statement or query, and closes the database (and any cursor) in a finally block, so no
 * connection is held between calls. Failures are caught and printed, and callers get false, 0 or
 * an empty or partial list instead of an exception. The list of pictures waiting for upload is
 * kept in one text column as a comma-joined string: slicePictures builds it on write and
 * splitPictures splits it back on read.
 */
package com.lanletix.memo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lanletix.memo.db.MemoSQLiteOpenHelper;
import com.lanletix.memo.modle.entity.SliceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类
 *
 */
public class CacheSliceDao extends BaseDao {
    /**
     * Helper created once per DAO from the given context and database prefix; every method gets
     * its database from it.
     */
    MemoSQLiteOpenHelper mSQLiteOpenHelper;

    public CacheSliceDao(Context context, String dbPrefix) {
        mSQLiteOpenHelper = new MemoSQLiteOpenHelper(context, dbPrefix);
    }

    /**
     * insert sliceBean
     *
     * @param sliceBean
     * @return
     */
    public boolean insertSliceCache(SliceBean sliceBean) {
        // Returned only when an exception is thrown; the normal path returns from inside the try.
        boolean flag = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("_uid", sliceBean.getMemoUID());
            cv.put("_mid", sliceBean.getMID());
            cv.put("_SID", sliceBean.getSID());
            cv.put("_time", sliceBean.getTime());
            cv.put("_words", sliceBean.getWords());
            cv.put("_picture", sliceBean.getPicture());
            cv.put("_audio", sliceBean.getAudio());
            cv.put("_video", sliceBean.getVideo());
            // The list is flattened to one string, e.g. [a.jpg, b.jpg] becomes "a.jpg,b.jpg,"; a
            // null or empty list is stored as an empty string.
            cv.put("_upload_pictures", slicePictures(sliceBean.getNeedUploadPictures()));
            cv.put("_upload_audio", sliceBean.getNeedUploadAudioPath());
            cv.put("_upload_video", sliceBean.getNeedUploadVideoPath());
            cv.put("_upload_video_cover", sliceBean.getNeedUploadVideoCoverPath());
            cv.put("cacheModel", sliceBean.getCacheModel());
            // SQLiteDatabase.insert returns the new row ID, or -1 when the row could not be
            // written, so any non-negative result counts as success.
            long result = db.insert("_slice_cache", null, cv);
            Log.i("TAG", "insertSliceCache:" + result);
            return result >= 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the return value is computed, so the database is handed to closeDB on
            // success and on failure alike.
            closeDB(db);
        }
        return flag;
    }

    /**
     * Rewrites every cached column of the rows whose _SID equals the bean's SID. It uses the same
     * column mapping as insertSliceCache, so keep the two in step when columns change.
     */
    public boolean updateSliceCache(SliceBean sliceBean) {
        boolean flag = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("_uid", sliceBean.getMemoUID());
            cv.put("_mid", sliceBean.getMID());
            cv.put("_SID", sliceBean.getSID());
            cv.put("_time", sliceBean.getTime());
            cv.put("_words", sliceBean.getWords());
            cv.put("_picture", sliceBean.getPicture());
            cv.put("_audio", sliceBean.getAudio());
            cv.put("_video", sliceBean.getVideo());
            cv.put("_upload_pictures", slicePictures(sliceBean.getNeedUploadPictures()));
            cv.put("_upload_audio", sliceBean.getNeedUploadAudioPath());
            cv.put("_upload_video", sliceBean.getNeedUploadVideoPath());
            cv.put("_upload_video_cover", sliceBean.getNeedUploadVideoCoverPath());
            cv.put("cacheModel", sliceBean.getCacheModel());
            // Rows are matched by slice ID only, so the MID and UID in the bean are written over
            // the row rather than used to filter it.
            String whereClause = "_SID=?";
            String[] whereArgs = new String[]{sliceBean.getSID()};
            int result = db.update("_slice_cache", cv, whereClause, whereArgs);
            Log.i("TAG", "updateSliceCache:" + result);
            // update returns the number of changed rows, which is never negative, so this returns
            // true whenever the update ran without throwing.
            return result >= 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return flag;
    }

    /**
     * 查询MID和UID下的所有缓存切片
     *
     * @param LoginUID
     * @return
     */
    public List<SliceBean> queryAllCacheByMIDAndUID(String MID, String MemoUID, String LoginUID) {
        // Rows are matched on both the memo ID and the memo owner's UID. LoginUID plays no part in
        // the filter and is only copied into each bean that is built.
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        Cursor c = null;
        List<SliceBean> sliceBeanList = new ArrayList<SliceBean>();
        try {
            String selection = "_mid=? and _uid=?";
            String[] selectionArgs = new String[]{MID, MemoUID};
            // Null columns selects every column, which getMemoFromCursor reads by name; no ORDER
            // BY is given, so row order is left to SQLite.
            c = db.query("_slice_cache", null, selection, selectionArgs, null, null, null);
            // If mapping a row throws, the loop stops and the rows read so far are still returned.
            while (c.moveToNext()) {
                sliceBeanList.add(getMemoFromCursor(c, LoginUID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
            closeCursor(c);
        }
        return sliceBeanList;
    }

    /**
     * query the number of cache
     */
    public long queryCacheNumber() {
        // count(*) always yields exactly one row, so moving to the first row and reading column 0
        // gives the total; 0 is returned if the query fails.
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        String sql = "select count(*) from _slice_cache";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            return cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDB(db);
        }
        return 0;
    }

    /**
     * @param MID _mid
     * @param UID _uid
     * @return
     */
    public long queryCacheNumberByMIDAndUID(String MID, String UID) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        // Same count, limited to one memo and owner; the arguments are bound to the placeholders
        // in order, MID then UID.
        String sql = "select count(*) from _slice_cache where _mid=? and _uid=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{MID, UID});
            cursor.moveToFirst();
            return cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDB(db);
        }
        return 0;
    }

    /**
     * 删除对应的SID的SLICE
     *
     * @param SID
     * @return
     */
    public boolean deleteSliceBySID(String SID) {
        boolean flag = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        String whereClause = "_SID=?";
        String[] whereArgs = new String[]{SID};
        try {
            // Deletes every row carrying this slice ID. True means at least one row was removed;
            // false covers both no match and a thrown error.
            int rowsDeleted = db.delete("_slice_cache", whereClause, whereArgs);
            flag = rowsDeleted != 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return flag;
    }


    /**
     * @param MID _mid
     * @param UID _uid
     * @return
     */
    public boolean deleteSlicesByMIDAndUID(String MID, String UID) {
        boolean flag = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        String whereClause = "_mid=? and _uid=?";
        String[] whereArgs = new String[]{MID, UID};
        try {
            int rowsDeleted = db.delete("_slice_cache", whereClause, whereArgs);
            flag = rowsDeleted != 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return flag;
    }

    /**
     * Rebuilds a SliceBean from the cursor's current row by column name, so the caller must
     * already have moved the cursor onto a row. The bean's UID is the caller's login UID, while
     * MemoUID comes from the _uid column.
     */
    private SliceBean getMemoFromCursor(Cursor c, String LoginUID) {
        SliceBean cacheMemo = new SliceBean();
        cacheMemo.setUID(LoginUID);
        cacheMemo.setSID(c.getString(c.getColumnIndex("_SID")));
        cacheMemo.setMID(c.getString(c.getColumnIndex("_mid")));
        cacheMemo.setMemoUID(c.getString(c.getColumnIndex("_uid")));
        cacheMemo.setWords(c.getString(c.getColumnIndex("_words")));
        cacheMemo.setTime(c.getString(c.getColumnIndex("_time")));
        cacheMemo.setPicture(c.getString(c.getColumnIndex("_picture")));
        cacheMemo.setAudio(c.getString(c.getColumnIndex("_audio")));
        cacheMemo.setVideo(c.getString(c.getColumnIndex("_video")));
        cacheMemo.setNeedUploadPictures(splitPictures(c.getString(c.getColumnIndex("_upload_pictures"))));
        cacheMemo.setNeedUploadAudioPath(c.getString(c.getColumnIndex("_upload_audio")));
        cacheMemo.setNeedUploadVideoPath(c.getString(c.getColumnIndex("_upload_video")));
        cacheMemo.setNeedUploadVideoCoverPath(c.getString(c.getColumnIndex("_upload_video_cover")));
        cacheMemo.setCacheModel(c.getInt(c.getColumnIndex("cacheModel")));
        return cacheMemo;
    }


    /**
     * Appends a comma after each path, including the last, e.g. [p1, p2] gives "p1,p2,". Paths
     * must not contain commas, because splitPictures splits on every comma.
     */
    private String slicePictures(List<String> pictures) {
        String result = "";
        if (pictures != null && pictures.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (String p : pictures) {
                builder.append(p).append(",");
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * String.split drops trailing empty strings, so the final comma from slicePictures yields no
     * empty entry: "p1,p2," gives [p1, p2]. A null or empty string gives an empty list, never
     * null.
     */
    private List<String> splitPictures(String picture) {
        List<String> pictures;
        if (TextUtils.isEmpty(picture)) {
            pictures = new ArrayList<String>();
        } else {
            pictures = new ArrayList<String>();
            String[] ps = picture.split(",");
            for (String p : ps) {
                pictures.add(p);
            }
        }
        return pictures;
    }
}
