/*
 * Keeps memo feed rows in the single "_memo_feed" table of a per-prefix SQLite database and
 * converts them to and from MemoFeedBean objects. Whole-entity writes (insertMemo, insertMemos,
 * updateMemo) map every bean field to a column through buildValuesWithEntity, and reads map rows
 * back through getEntityFromCursor. The single-field update methods each locate one memo by its
 * _mid and _uid pair and change one column. Every method takes its own database handle from the
 * helper and hands it to closeDB in a finally block, so callers open nothing and need no call
 * order. Failures are printed and turned into false, 0 or an empty result rather than thrown.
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
 * 备忘录数据表Dao
 */
public class MemoDao extends BaseDao {
    /**
     * Helper built once in the constructor; every method asks it for a readable or writable
     * database per call.
     */
    private MemoSQLiteOpenHelper mSQLiteOpenHelper;

    /**
     * dbNamePrefix is passed straight to the helper, so two MemoDao objects with different
     * prefixes work on separate databases.
     */
    public MemoDao(Context context, String dbNamePrefix) {
        mSQLiteOpenHelper = new MemoSQLiteOpenHelper(context, dbNamePrefix);
    }

    /**
     * 插入备忘录数据
     *
     * @param memo 备忘录实体对象
     */
    public boolean insertMemo(MemoFeedBean memo) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            // replace() runs SQLite INSERT OR REPLACE: if the table's constraints make the new row
            // conflict with a stored one, the stored row is removed first. It returns the new row
            // id, or -1 when the write fails, so only a positive id counts as success.
            long reInsert = db.replace("_memo_feed", null, buildValuesWithEntity(memo));
            return reInsert > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 插入备忘录数据
     *
     * @param memo 备忘录实体对象
     */
    public boolean insertMemos(List<MemoFeedBean> memo) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            // All rows go into one transaction, so the batch is committed together and the
            // database is written once rather than once per memo.
            db.beginTransaction();
            // An empty list skips the loop, commits an empty transaction and returns true.
            int size = memo.size();
            for (int i = 0; i < size; i++) {
                // The value returned by each replace() is not checked, so true means only that the
                // loop finished without an exception.
                db.replace("_memo_feed", null, buildValuesWithEntity(memo.get(i)));
            }
            // Marks the transaction to commit; if an exception jumps past this line,
            // endTransaction in the finally block rolls back every row of the batch.
            db.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // endTransaction must run before closeDB, because it is what commits or rolls back the
            // work on this handle.
            db.endTransaction();
            closeDB(db);
        }
    }

    /**
     * 修改备忘录数据
     *
     * @param memo 备忘录实体对象
     */
    public boolean updateMemo(MemoFeedBean memo) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            // The values hold every column, including _uid and _mid, so the matched row is
            // overwritten with the whole bean, not just the changed fields.
            ContentValues cv = buildValuesWithEntity(memo);
            String where = "_uid=? and _mid=?";
            // Order follows the where clause: UID fills "_uid=?" and MID fills "_mid=?".
            String[] whereArgs = {memo.getUID(), memo.getMID()};
            int reInsert = db.update("_memo_feed", cv, where, whereArgs);
            // update() returns the number of rows changed, so only a positive count means a row
            // was updated.
            return reInsert > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 查询所有备忘录数据
     *
     * @return 返回一个备忘录集合
     */
    public List<MemoFeedBean> queryAllMemo() {
        SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        List<MemoFeedBean> memoFeedBeanList = new ArrayList<>();
        try {
            // "+0" 使 _Index 按数值排序
            String orderBy = "_Index+0 DESC";
            // Null columns select every column, which getEntityFromCursor needs, because it looks
            // up all fifteen by name.
            cursor = db.query("_memo_feed", null, null, null, null, null, orderBy);
            while (cursor.moveToNext()) {
                memoFeedBeanList.add(getEntityFromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
            closeCursor(cursor);
        }
        return memoFeedBeanList;
    }

    /**
     * 查询当前用户指定备忘录的公开状态
     *
     * @param UID 用户ID
     * @param MID 备忘录ID
     * @return 公开状态
     */
    public String getMemoOpenStat(String UID, String MID) {
        SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        String curOpenStat = "";
        try {
            String where = "_uid=? and _mid=?";
            String[] args = {UID, MID};
            String[] selectColunms = {"_open_state"};
            cursor = db.query("_memo_feed", selectColunms,
                    where, args, null, null, null);
            // If several rows match, each pass overwrites the value and the last row read wins;
            // with no match the initial value is returned unchanged.
            while (cursor.moveToNext()) {
                curOpenStat = cursor.getString(cursor.getColumnIndex("_open_state"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
            closeCursor(cursor);
        }
        return curOpenStat;
    }

    /**
     * 删除指定ID的备忘录数据
     *
     * @param MID 备忘录ID
     * @return 是否删除成功
     */
    public boolean deleteMemoById(String MID, String UID) {

        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String where = "_mid=? and _uid=?";
            String[] args = {MID, UID};
            // delete() returns the number of removed rows, so a false result also covers the case
            // where no memo matched.
            int reDel = db.delete("_memo_feed", where, args);
            return reDel > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 更新备忘录时间
     *
     * @param MID  备忘录id
     * @param time 新的时间
     * @return 是否更新成功
     */
    public boolean updateToTime(String MID, String UID, String time) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String where = "_mid=? and _uid=?";
            String[] args = {MID, UID};
            ContentValues cv = new ContentValues();
            // Only the _time column is written; the other columns of the matched row keep their
            // values.
            cv.put("_time", time);
            int reDel = db.update("_memo_feed", cv, where, args);
            return reDel > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 更新备忘录为完整缓存
     *
     * @param MID 备忘录ID
     * @param UID 用户ID
     * @return 更新是否成功
     */
    public boolean updateToComplete(String MID, String UID) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String where = "_mid=? and _uid=?";
            String[] args = {MID, UID};
            ContentValues cv = new ContentValues();
            // Writes CacheModel 0, the value this class uses for a fully cached memo;
            // updateToPartCache writes 2 to the same column.
            cv.put("CacheModel", 0);
            int reDel = db.update("_memo_feed", cv, where, args);
            return reDel > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 更新备忘录评论数目
     *
     * @param MID     备忘录id
     * @param numbers 评论数目
     * @return 是否更新成功
     */
    public boolean updateToCommentNumber(String MID, String UID, String numbers) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String where = "_mid=? and _uid=?";
            String[] args = {MID, UID};
            ContentValues cv = new ContentValues();
            // The count is stored as the string it arrives as, not parsed into a number.
            cv.put("_comment", numbers);
            int reDel = db.update("_memo_feed", cv, where, args);
            return reDel > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 更新备忘录点赞数目
     *
     * @param MID     备忘录id
     * @param numbers 点赞数目
     * @return 是否更新成功
     */
    public boolean updateToThumbNumber(String MID, String UID, String numbers) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String where = "_mid=? and _uid=?";
            String[] args = {MID, UID};
            ContentValues cv = new ContentValues();
            cv.put("_thumb_up", numbers);
            int reDel = db.update("_memo_feed", cv, where, args);
            return reDel > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 更新备忘录的Master状态
     *
     * @param MID  备忘录id
     * @param UID  用户ID
     * @param stat 状态
     * @return 是否更新成功
     */
    public boolean updateMasterStatus(String UID, String MID, String stat) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String where = "_mid=? and _uid=?";
            String[] args = {MID, UID};
            ContentValues cv = new ContentValues();
            // getEntityFromCursor reads _Master back with getInt, so stat is expected to hold a
            // number in text form.
            cv.put("_Master", stat);
            int reDel = db.update("_memo_feed", cv, where, args);
            return reDel > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 更新用户的备忘录标题
     *
     * @param MID   备忘录id
     * @param UID   用户ID
     * @param title 标题
     * @return 是否更新成功
     */
    public boolean updateMemoTitle(String UID, String MID, String title) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String where = "_mid=? and _uid=?";
            String[] args = {MID, UID};
            ContentValues cv = new ContentValues();
            // The title lives in the _node_name column, the same column buildValuesWithEntity
            // fills from getNodeName().
            cv.put("_node_name", title);
            int reDel = db.update("_memo_feed", cv, where, args);
            return reDel > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 更新用户的备忘录描述
     *
     * @param MID   备忘录id
     * @param UID   用户ID
     * @param words 描述
     * @return 是否更新成功
     */
    public boolean updateMemoDesc(String UID, String MID, String words) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String where = "_mid=? and _uid=?";
            String[] args = {MID, UID};
            ContentValues cv = new ContentValues();
            // The description is the _words column, filled from getWords() in full writes.
            cv.put("_words", words);
            int reDel = db.update("_memo_feed", cv, where, args);
            return reDel > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 更新备忘录类型
     *
     * @param MID  备忘录id
     * @param UID  用户ID
     * @param type 类型
     * @return 是否更新成功
     */
    public boolean updateMemoType(String UID, String MID, String type) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String where = "_mid=? and _uid=?";
            String[] args = {MID, UID};
            ContentValues cv = new ContentValues();
            // The type is stored in the StoryType column.
            cv.put("StoryType", type);
            int reDel = db.update("_memo_feed", cv, where, args);
            return reDel > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 更新备忘录公开状态
     *
     * @param MID      备忘录id
     * @param UID      用户ID
     * @param openStat 公开状态
     * @return 是否更新成功
     */
    public boolean updateMemoOpenStat(String UID, String MID, String openStat) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String where = "_mid=? and _uid=?";
            String[] args = {MID, UID};
            ContentValues cv = new ContentValues();
            // This is the column getMemoOpenStat reads back.
            cv.put("_open_state", openStat);
            int reDel = db.update("_memo_feed", cv, where, args);
            return reDel > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 更新备忘录已是背景
     *
     * @param MID 备忘录id
     * @param UID 用户ID
     * @return 是否更新成功
     */
    public boolean updateMemoBackground(String UID, String MID) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String where = "_mid=? and _uid=?";
            String[] args = {MID, UID};
            ContentValues cv = new ContentValues();
            // Always writes the string "1"; no method in this class sets the column back except a
            // full write through buildValuesWithEntity.
            cv.put("Background", "1");
            int reDel = db.update("_memo_feed", cv, where, args);
            return reDel > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 更新备忘录为部分缓存
     *
     * @param MID 备忘录ID
     * @param UID 用户ID
     * @return 更新是否成功
     */
    public boolean updateToPartCache(String MID, String UID) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String where = "_mid=? and _uid=?";
            String[] args = {MID, UID};
            ContentValues cv = new ContentValues();
            // Writes CacheModel 2, the value this class uses for a partly cached memo, as opposed
            // to 0 from updateToComplete.
            cv.put("CacheModel", 2);
            int reDel = db.update("_memo_feed", cv, where, args);
            return reDel > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDB(db);
        }
    }

    /**
     * 获取最新的Index
     */
    public int getNewIndex() {
        // Stays 0 if the query throws, so a failed read looks the same as an index of 0.
        int returnNum = 0;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        // Returns the largest stored _Index itself, not that value plus one; a caller wanting a
        // fresh index must add to it. Unlike queryAllMemo's ordering, max() here compares the
        // stored values directly, without the "+0" numeric cast.
        String sql = "select max(_Index) from _memo_feed";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // An aggregate query always yields exactly one row, so moveToFirst positions the
            // cursor on it even when the table is empty.
            cursor.moveToFirst();
            returnNum = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDB(db);
        }
        return returnNum;
    }

    /**
     * 清空数据表
     */
    public void clearTable() {
        Log.i("TAG", "***************clearTableStart************************");
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String sql = "delete from _memo_feed";
            // Removes every row but keeps the table and its schema, so later inserts work without
            // recreating anything.
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "***************clearTableException************************");
        } finally {
            closeDB(db);
            Log.i("TAG", "***************clearTableCloseDb************************");
        }
        Log.i("TAG", "***************clearTableEnd************************");
    }

    /**
     * 查询所有备忘数量
     */
    public long queryMemoNumber() {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        String sql = "select count(*) from _memo_feed";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            // Returning here still runs the finally block first, so the cursor and database are
            // handed to the close helpers before the count reaches the caller.
            return cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDB(db);
        }
        // Reached only when the query threw, so 0 also stands for a failed count.
        return 0;
    }

    /**
     * 装载ContentValues 对象
     *
     * @param memo 备忘录实体对象
     */
    private ContentValues buildValuesWithEntity(MemoFeedBean memo) {
        // Column names here must match those read in getEntityFromCursor, or a written field will
        // not come back on read; for example getNodeName() is stored under _node_name and read
        // back into setNodeName.
        ContentValues cv = new ContentValues();
        cv.put("_uid", memo.getUID());
        cv.put("_mid", memo.getMID());
        cv.put("_comment", memo.getCommentNum());
        cv.put("_distance", memo.getDistance());
        cv.put("_node_name", memo.getNodeName());
        cv.put("_open_state", memo.getOpenStat());
        cv.put("_thumb_up", memo.getThumbupNum());
        cv.put("_time", memo.getTime());
        cv.put("_words", memo.getWords());
        cv.put("Background", memo.getBackground());
        cv.put("StoryType", memo.getStoryType());
        cv.put("CacheModel", memo.getCacheModel());
        // _Index is the value queryAllMemo sorts by, newest first, and getNewIndex takes the
        // maximum of.
        cv.put("_Index", memo.getIndex());
        cv.put("_Master", memo.getMaster());
        cv.put("_MulMemo", memo.getMulMemo());
        return cv;
    }

    /**
     * 从cursor中读取数据，装载成对象
     */
    private MemoFeedBean getEntityFromCursor(Cursor cursor) {
        // The cursor must already be on a row and must contain every column named below:
        // getColumnIndex returns -1 for a missing column, which makes the following get call fail.
        MemoFeedBean memoFeedBean = new MemoFeedBean();
        memoFeedBean.setUID(cursor.getString(cursor.getColumnIndex("_uid")));
        memoFeedBean.setMID(cursor.getString(cursor.getColumnIndex("_mid")));
        memoFeedBean.setCommentNum(cursor.getString(cursor.getColumnIndex("_comment")));
        memoFeedBean.setDistance(cursor.getString(cursor.getColumnIndex("_distance")));
        memoFeedBean.setNodeName(cursor.getString(cursor.getColumnIndex("_node_name")));
        memoFeedBean.setOpenStat(cursor.getString(cursor.getColumnIndex("_open_state")));
        memoFeedBean.setThumbupNum(cursor.getString(cursor.getColumnIndex("_thumb_up")));
        memoFeedBean.setTime(cursor.getString(cursor.getColumnIndex("_time")));
        memoFeedBean.setWords(cursor.getString(cursor.getColumnIndex("_words")));
        memoFeedBean.setBackground(cursor.getString(cursor.getColumnIndex("Background")));
        memoFeedBean.setStoryType(cursor.getString(cursor.getColumnIndex("StoryType")));
        // These four columns are read as ints while the rest are read as strings, so the bean
        // setters for them take numbers.
        memoFeedBean.setCacheModel(cursor.getInt(cursor.getColumnIndex("CacheModel")));
        memoFeedBean.setIndex(cursor.getInt(cursor.getColumnIndex("_Index")));
        memoFeedBean.setMaster(cursor.getInt(cursor.getColumnIndex("_Master")));
        memoFeedBean.setMulMemo(cursor.getInt(cursor.getColumnIndex("_MulMemo")));
        return memoFeedBean;
    }
}
