/*
 * Caches video messages in the "video_msg" table: a batch of message beans is written in one
 * transaction, all rows are read back with the highest numeric id first, and rows are removed one
 * message-and-user pair at a time or all at once. Each bean field maps to one column in
 * buildValuesWithEntity and back again in getEntityFromCursor. Every method opens its own database
 * from the helper and hands it to closeDB in a finally block, so calls need no particular order.
 * Errors are printed and reported as false, an empty or partial list, or nothing.
 */
package com.lanletix.memo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanletix.memo.db.MemoSQLiteOpenHelper;
import com.lanletix.memo.modle.entity.VideoResultBean;

import java.util.ArrayList;
import java.util.List;

public class VideoMsgDao extends BaseDao {

    /**
     * Created in the constructor; each method asks it for a new database handle.
     */
    private MemoSQLiteOpenHelper mSQLiteOpenHelper;

    public VideoMsgDao(Context context, String memoPath) {
        mSQLiteOpenHelper = new MemoSQLiteOpenHelper(context, memoPath);
    }

    /**
     * 插入视频消息
     *
     * @param messagesBeanList 视频消息实体
     * @return 是否成功
     */
    public boolean insertVideoMsgs(List<VideoResultBean.MessagesBean> messagesBeanList) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        boolean success = false;
        try {
            // start transaction
            db.beginTransaction();

            // A null list throws here, inside the try, so the transaction ends and false is
            // returned; an empty list commits nothing and returns true.
            int length = messagesBeanList.size();
            for (int i = 0; i < length; i++) {
                // 使用replace而不要用insert,replace相当于替换，insert只做插入
                String table = "video_msg";
                VideoResultBean.MessagesBean messagesBean = messagesBeanList.get(i);
                // replace returns -1 for a row it cannot write instead of throwing, so such a row
                // does not stop the loop or roll back the rest.
                db.replace(table, null, buildValuesWithEntity(messagesBean));
            }
            // Only after this mark does endTransaction commit; any exception before it leaves the
            // whole batch rolled back.
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            // end transaction
            db.endTransaction();
            closeDB(db);
        }
        return success;
    }

    /**
     * 获取全部视频消息
     *
     * @return 查询结果
     */
    public List<VideoResultBean.MessagesBean> getAllVideoMsg() {
        // A readable handle suffices because this method only queries.
        SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        List<VideoResultBean.MessagesBean> memoFeedBeanList = new ArrayList<>();
        try {
            String table = "video_msg";
            // Adding 0 makes SQLite compare ids as numbers: if ids are stored as text, a plain
            // DESC would put "9" before "10", while "id+0 DESC" puts 10 first.
            cursor = db.query(table, null, null, null, null, null, "id+0 DESC");
            while (cursor.moveToNext()) {
                VideoResultBean.MessagesBean messagesBean = getEntityFromCursor(cursor);
                memoFeedBeanList.add(messagesBean);
            }

        } catch (Exception e) {
            // Rows mapped before the failure are still returned, and the list is never null.
            e.printStackTrace();
        } finally {
            closeDB(db);
            closeCursor(cursor);
        }
        return memoFeedBeanList;
    }

    /**
     * 删除对应的视频消息
     *
     * @param MID 视频ID
     * @param UID 视频的用户ID
     * @return 是否成功
     */
    public boolean deleteVideoMsgByMIDAndUID(String MID, String UID) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        boolean success = false;
        try {
            String table = "video_msg";
            // Both values must match, so the same mid stored under another UID is left in place.
            String where = "mid = ? and UID = ?";
            String whereArgs[] = {MID, UID};
            // delete returns the number of rows removed; zero, as for an unmatched pair, gives
            // false just like an error.
            long resultLong = db.delete(table, where, whereArgs);
            //返回值是被删除的行数
            success = resultLong > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return success;
    }

    /**
     * 清空缓存
     */
    public void clearTable() {
        Log.i("TAG", "***************clearTableStart************************");
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            // Deletes all rows while keeping the table; failures are only logged and the method
            // returns nothing.
            String clearSql = "delete from video_msg";
            db.execSQL(clearSql);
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
     * 内部方法，由 Entity 获取 ContentValues
     */
    private ContentValues buildValuesWithEntity(VideoResultBean.MessagesBean memoFeedBean) {
        ContentValues values = new ContentValues();
        // Column names written here must match those read in getEntityFromCursor, including the
        // _time and TYPE spellings.
        values.put("id", memoFeedBean.getId());
        values.put("UID", memoFeedBean.getUID());
        values.put("mid", memoFeedBean.getMID());
        values.put("have_bkg", memoFeedBean.getHaveBKG());
        values.put("_time", memoFeedBean.getTime());
        values.put("TYPE", memoFeedBean.getType());
        values.put("status", memoFeedBean.getStatus());
        values.put("title", memoFeedBean.getTitle());
        return values;
    }

    /**
     * 内部方法，由 Cursor 获取 Entity
     */
    private VideoResultBean.MessagesBean getEntityFromCursor(Cursor c) {
        VideoResultBean.MessagesBean memoFeedBean = new VideoResultBean.MessagesBean();
        // Each column is found by name, so these setters can run in any order regardless of the
        // table's column order.
        memoFeedBean.setId(c.getString(c.getColumnIndex("id")));
        memoFeedBean.setUID(c.getString(c.getColumnIndex("UID")));
        memoFeedBean.setMID(c.getString(c.getColumnIndex("mid")));
        memoFeedBean.setTime(c.getString(c.getColumnIndex("_time")));
        memoFeedBean.setHaveBKG(c.getString(c.getColumnIndex("have_bkg")));
        memoFeedBean.setStatus(c.getString(c.getColumnIndex("status")));
        memoFeedBean.setTitle(c.getString(c.getColumnIndex("title")));
        memoFeedBean.setType(c.getString(c.getColumnIndex("TYPE")));
        return memoFeedBean;
    }

}
