/*
 * Stores MemoFeedBean records as rows of the _memo_cache table, with insert, read-all, update and
 * delete by mid, row count and clear-all operations. Each public method takes a fresh database
 * handle from one helper built in the constructor and closes it in a finally block through
 * BaseDao's closeDB. Errors are caught and printed, and the method then returns false, a possibly
 * partial list, 0, or nothing, so a caller cannot tell a database failure apart from a missing
 * row.
 */
package com.lanletix.memo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanletix.memo.db.MemoSQLiteOpenHelper;
import com.lanletix.memo.modle.entity.MemoFeedBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存(MemoFeedBean)操作类
 */
public class CacheMemoDao extends BaseDao {

    /**
     * Created once from the constructor's context and PUID, and every method below asks it for a
     * new handle.
     */
    MemoSQLiteOpenHelper mSQLiteOpenHelper;

    public CacheMemoDao(Context context,String PUID) {
        mSQLiteOpenHelper = new MemoSQLiteOpenHelper(context,PUID);
    }

    /**
     * 向数据库中插入数据,插入成功返回 true,失败(插入返回-1时候) false
     */
    public boolean insertMemoCache(MemoFeedBean memoFeedBean) {
        SQLiteDatabase database = mSQLiteOpenHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("mid", memoFeedBean.getMID());
            values.put("_node_name", memoFeedBean.getNodeName());
            values.put("_uid", memoFeedBean.getUID());
            values.put("_words", memoFeedBean.getWords());
            values.put("_time", memoFeedBean.getTime());
            values.put("_OpenStat", memoFeedBean.getOpenStat());
            values.put("_story_type", memoFeedBean.getStoryType());
            values.put("cacheModel", memoFeedBean.getCacheModel());
            values.put("_background", memoFeedBean.getBackground());
            values.put("_upload_background", memoFeedBean.getNeedUploadBackgroundPath());
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, which the
            // check below turns into false.
            long value = database.insert("_memo_cache", null, values);
            Log.i("TAG", "insertMemoCache:" + value);
            if (value < 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs even after the early returns above, so the handle is closed
            // on both the success path and the failure path.
            closeDB(database);
        }
        return false;
    }

    /**
     * 查询所有Memo缓存
     */
    public List<MemoFeedBean> queryAllCache() {
        SQLiteDatabase database = mSQLiteOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        List<MemoFeedBean> memoCacheResults = new ArrayList<MemoFeedBean>();
        try {
            cursor = database.query("_memo_cache", null, null, null, null, null, null);
            // The cursor starts before the first row, so this loop visits every row, and an empty
            // table leaves the list empty. If an exception is thrown partway through, the rows
            // already read are still returned.
            while (cursor.moveToNext()) {
                memoCacheResults.add(getMemoFromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(database);
            closeCursor(cursor);
        }
        return memoCacheResults;
    }

    /**
     * 更新Memo缓存
     *
     * @param cache 要更新的Memo
     * @return 更新成功返回 true, 更新失败返回 false
     */
    public boolean updateCacheMemo(MemoFeedBean cache) {
        SQLiteDatabase database = mSQLiteOpenHelper.getWritableDatabase();
        int results = 0;
        try {
            // Matches on mid through a bound argument, so every row with that mid is overwritten
            // and results counts them; with no match, results is 0 and the method returns false.
            String whereClause = "mid=?";
            String[] whereArgs = {cache.getMID()};
            results = database.update("_memo_cache", buildValuesWithEntity(cache), whereClause, whereArgs);
            if (results > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(database);
        }
        return false;
    }

    /**
     * 根据MID删除缓存
     */
    public boolean deleteCacheByMID(String MID) {
        SQLiteDatabase database = mSQLiteOpenHelper.getWritableDatabase();
        String whereClause = "mid=?";
        String[] whereArgs = {MID};
        try {
            // delete returns the number of rows removed, so 0 means no row had this mid.
            int result = database.delete("_memo_cache", whereClause, whereArgs);
            if (result != 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(database);
        }
        return false;
    }

    /**
     * 查询数据库里面个数
     */
    public long queryCacheNumber() {
        SQLiteDatabase database = mSQLiteOpenHelper.getReadableDatabase();
        String sql = "select count(*) from _memo_cache";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            // count(*) always yields exactly one row, so moveToFirst lands on it and column 0
            // holds the total; for example, three cached memos give 3.
            cursor.moveToFirst();
            return cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The return value was read before this finally block runs, so closing the cursor here
            // does not lose the count.
            closeCursor(cursor);
            closeDB(database);
        }
        return 0;
    }

    /**
     * 清空缓存table
     */
    public void clearTable(){
        Log.i("TAG","***************clearTableStart************************");
        SQLiteDatabase database = mSQLiteOpenHelper.getWritableDatabase();
        try {
            // A delete with no WHERE clause removes all rows but keeps the table, so later inserts
            // still work.
            String sql = "delete from _memo_cache";
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG","***************clearTableException************************");
        } finally {
            closeDB(database);
            Log.i("TAG","***************clearTableCloseDb************************");
        }
        Log.i("TAG","***************clearTableEnd************************");
    }


    /**
     * 得到MemoFeedBean
     */
    private MemoFeedBean getMemoFromCursor(Cursor cursor) {
        MemoFeedBean cacheMemo = new MemoFeedBean();
        // Columns are looked up by name, so this mapping does not depend on column order in the
        // table. Only cacheModel is read as an int.
        cacheMemo.setMID(cursor.getString(cursor.getColumnIndex("mid")));
        cacheMemo.setUID(cursor.getString(cursor.getColumnIndex("_uid")));
        cacheMemo.setNodeName(cursor.getString(cursor.getColumnIndex("_node_name")));
        cacheMemo.setWords(cursor.getString(cursor.getColumnIndex("_words")));
        cacheMemo.setTime(cursor.getString(cursor.getColumnIndex("_time")));
        cacheMemo.setOpenStat(cursor.getString(cursor.getColumnIndex("_OpenStat")));
        cacheMemo.setStoryType(cursor.getString(cursor.getColumnIndex("_story_type")));
        cacheMemo.setBackground(cursor.getString(cursor.getColumnIndex("_background")));
        cacheMemo.setNeedUploadBackgroundPath(cursor.getString(cursor.getColumnIndex("_upload_background")));
        cacheMemo.setCacheModel(cursor.getInt(cursor.getColumnIndex("cacheModel")));
        return cacheMemo;
    }

    /**
     * 将Memo内实体填充到ContentValues中
     */
    private ContentValues buildValuesWithEntity(MemoFeedBean memo) {
        // Writes the same ten columns that insertMemoCache writes, so an update replaces every
        // stored field, and a null field in the bean stores NULL over the old value.
        ContentValues values = new ContentValues();
        values.put("mid", memo.getMID());
        values.put("_uid", memo.getUID());
        values.put("_node_name", memo.getNodeName());
        values.put("_words", memo.getWords());
        values.put("_OpenStat", memo.getOpenStat());
        values.put("_story_type", memo.getStoryType());
        values.put("_time", memo.getTime());
        values.put("cacheModel", memo.getCacheModel());
        values.put("_background", memo.getBackground());
        values.put("_upload_background", memo.getNeedUploadBackgroundPath());
        return values;
    }
}
