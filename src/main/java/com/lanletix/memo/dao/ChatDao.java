/*
 * Reads and writes chat messages in the _chat table as ChatBean objects. Inserts and updates share
 * buildValuesWithEntity for the bean-to-column mapping, and getChatEntityFromCursor maps rows
 * back, so both must use the same column names. Each method opens a writable database, runs its
 * statement and closes the database in finally; errors are printed and become false or an empty or
 * partial list. Batch inserts run in one transaction, so their rows are committed together.
 */
package com.lanletix.memo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanletix.memo.db.MemoSQLiteOpenHelper;
import com.lanletix.memo.modle.entity.ChatBean;

import java.util.ArrayList;
import java.util.List;

  /**
 * Chat表数据库操作类
 */
public class ChatDao extends BaseDao {
    MemoSQLiteOpenHelper mSQLiteOpenHelper;

    public ChatDao(Context context, String dbPrefix) {
        mSQLiteOpenHelper = new MemoSQLiteOpenHelper(context, dbPrefix);
    }
    public void clearAll() {
        Log.i("TAG", "***************clearTableStart************************");

        // Empties the _chat table for all users while keeping the table itself; the log lines mark
        // start, failure, close and end.
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            db.execSQL("delete from _chat");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "***************clearTableException************************");
        } finally {
            closeDB(db);
            Log.i("TAG", "***************clearTableCloseDb************************");

        }
        Log.i("TAG", "***************clearTableEnd************************");
    }
    public boolean insertChatBean(ChatBean chatBean) {
        boolean flag = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            ContentValues cv = buildValuesWithEntity(chatBean);
            long result = db.insert("_chat", null, cv);
            // insert returns the new row ID, or -1 on failure; only a positive ID is reported as
            // success.
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return flag;
    }

    public boolean updateChatBean(ChatBean chatBean) {
        boolean flag = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            // The bean's id selects the row, and every mapped column, _id included, is rewritten
            // from the bean.
            String whereClause = "_id=?";
            String[] whereArgs = new String[]{chatBean.getId()};
            ContentValues cv = buildValuesWithEntity(chatBean);
            int result = db.update("_chat", cv, whereClause, whereArgs);
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return flag;
    }

    /**
     * 根据 _UID 删除
     *
     */
    public boolean delete(String UID) {
        boolean flag = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String whereClause = "_UID=?";
            String[] whereArgs = new String[]{UID};
            // Removes every message stored under this UID, not a single message.
            int result = db.delete("_chat", whereClause, whereArgs);
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return flag;
    }
    /**
     * @param ID
     * @param Direction
     * @return
     */
    public boolean deleteByIDAndDirection(String ID, String Direction) {
        boolean flag = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            // A message is identified by its id together with its direction, so a row with the
            // same id but the other direction is left in place.
            String whereClause = "_id=? AND _Direction=?";
            String[] whereArgs = new String[]{ID, Direction};
            int result = db.delete("_chat", whereClause, whereArgs);
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return flag;
    }

    /**
     * insert  ChatBean 批量
     *
     * @param chatBeanList
     * @return
     */
    public boolean insertChatBeans(List<ChatBean> chatBeanList) {
        boolean flag = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            // All inserts share one transaction; if anything throws before
            // setTransactionSuccessful, endTransaction in finally rolls back every row of the
            // batch.
            db.beginTransaction();
            // A null list throws here and the method returns false; an empty list commits nothing
            // and returns true.
            int length = chatBeanList.size();
            for (int i = 0; i < length; i++) {
                db.insert("_chat", null, buildValuesWithEntity(chatBeanList.get(i)));
            }
            db.setTransactionSuccessful();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            closeDB(db);
        }
        return flag;
    }

    public List<ChatBean> getChatBeansByUserID(String UID) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        Cursor c = null;
        List<ChatBean> chatBeanList = new ArrayList<ChatBean>();
        try {
            String selection = "_UID=?";
            String[] selectionArgs = new String[]{UID};
            // No ORDER BY is given, so messages come back in whatever order SQLite returns them.
            c = db.query("_chat", null, selection, selectionArgs, null, null, null);
            while (c.moveToNext()) {
                chatBeanList.add(getChatEntityFromCursor(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
            closeCursor(c);
        }
        return chatBeanList;
    }

    /**
     * Read state is stored as 1 or 0, and getChatEntityFromCursor turns only 1 back into true.
     */
    private ContentValues buildValuesWithEntity(ChatBean chatBean) {
        ContentValues cv = new ContentValues();
        cv.put("_id", chatBean.getId());
        cv.put("_Direction", chatBean.getChatDirection());
        cv.put("_Index", chatBean.getIndex());
        cv.put("_time", chatBean.getTime());
        cv.put("_type", chatBean.getType());
        cv.put("Words", chatBean.getWords());
        cv.put("_UID", chatBean.getUID());
        cv.put("_length", chatBean.getMediaLength());
        cv.put("_IsRead", chatBean.isRead() ? 1 : 0);
        return cv;
    }

    /**
     * Maps the cursor's current row by column name. Direction, media length and read state are
     * read as ints; id, UID, time, type, words and index are read as strings.
     */
    private ChatBean getChatEntityFromCursor(Cursor c) {
        ChatBean chatBean = new ChatBean();
        chatBean.setId(c.getString(c.getColumnIndex("_id")));
        chatBean.setUID(c.getString(c.getColumnIndex("_UID")));
        chatBean.setTime(c.getString(c.getColumnIndex("_time")));
        chatBean.setType(c.getString(c.getColumnIndex("_type")));
        chatBean.setWords(c.getString(c.getColumnIndex("Words")));
        chatBean.setIndex(c.getString(c.getColumnIndex("_Index")));
        chatBean.setChatDirection(c.getInt(c.getColumnIndex("_Direction")));
        chatBean.setMediaLength(c.getInt(c.getColumnIndex("_length")));
        chatBean.setRead(c.getInt(c.getColumnIndex("_IsRead")) == 1);

        return chatBean;
    }
}
