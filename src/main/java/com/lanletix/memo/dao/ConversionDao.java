/*
 * Keeps a summary row per conversation in the _conversion table: its UID, time, last words, unread
 * Number and an update timestamp. Rows are written with replace, so a bean that clashes with a
 * unique constraint of the table takes the old row's place, either singly or, for a batch, inside
 * one transaction. getConversionBeans lists all rows newest first by the numeric value of
 * update_time, and clearConversion zeroes one conversation's unread count. Each method opens a
 * writable database and closes it in finally, and turns errors into false or an empty or partial
 * list.
 */
package com.lanletix.memo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanletix.memo.db.MemoSQLiteOpenHelper;
import com.lanletix.memo.modle.entity.ConversionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversion表数据库操作类
 */
public class ConversionDao extends BaseDao {
    MemoSQLiteOpenHelper mSQLiteOpenHelper;

    public ConversionDao(Context context, String dbPrefix) {
        mSQLiteOpenHelper = new MemoSQLiteOpenHelper(context, dbPrefix);
    }
    public void clearTable() {
        Log.i("TAG", "***************clearTableStart************************");

        // Deletes every conversation row at once; the table itself stays.
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            db.execSQL("delete from _conversion");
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
     * 清除红点提示
     *
     * @param UID
     * @return
     */
    public boolean clearConversion(String UID) {
        boolean flag = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            // Only this conversation's unread count is reset; its other columns are kept.
            ContentValues cv = new ContentValues();
            cv.put("Number", 0);
            // The conversation is matched by _UID; the method returns true only when at least one
            // row was updated.
            long result = db.update("_conversion", cv, "_UID=?", new String[]{UID});
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return flag;
    }

    /**
     * 清除和替换
     *
     * @param conversionBean
     * @return
     */
    public boolean replaceConversion(ConversionBean conversionBean) {
        boolean flag = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            ContentValues cv = buildValuesWithEntity(conversionBean);
            // replace is SQLite's INSERT OR REPLACE: a row that clashes on a unique constraint is
            // deleted and the new one inserted. The call returns the new row ID, or -1 on failure.
            long result = db.replace("_conversion", null, cv);
            System.out.println(" replaceConversionBean =" + result + " words=" + conversionBean.getWords() + " UID=" + conversionBean.getUID() + " num=" + conversionBean.getNumber());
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
     * @param UID
     * @return
     */
    public boolean delete(String UID) {
        boolean flag = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            String whereClause = "_UID=?";
            String[] whereArgs = new String[]{UID};
            // Deletes the conversation rows with this UID; true means at least one was removed.
            int result = db.delete("_conversion", whereClause, whereArgs);
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return flag;
    }


    /**
     * insert  replaceConversionBeans 批量
     *
     * @param chatBeanList
     * @return
     */
    public boolean replaceConversionBeans(List<ConversionBean> chatBeanList) {
        boolean flag = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            // The replaces run in one transaction; an exception before setTransactionSuccessful
            // makes endTransaction roll back the whole batch.
            db.beginTransaction();
            int length = chatBeanList.size();
            for (int i = 0; i < length; i++) {
                ConversionBean conversionBean = chatBeanList.get(i);
                long result = db.replace("_conversion", null, buildValuesWithEntity(conversionBean));
                System.out.println(" replaceConversionBeans =" + result + " words=" + conversionBean.getWords() + " UID=" + conversionBean.getUID() + " num=" + conversionBean.getNumber());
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

    public List<ConversionBean> getConversionBeans() {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        Cursor c = null;
        List<ConversionBean> conversionBeanList = new ArrayList<ConversionBean>();
        try {
            // update_time is written as a string, and adding 0 makes SQLite compare it as a
            // number. So "1000" sorts above "999" in this descending order, where text ordering
            // would put "999" first.
            c = db.query("_conversion", null, null, null, null, null, "update_time+0 DESC");
            while (c.moveToNext()) {
                conversionBeanList.add(getConversionBeanEntityFromCursor(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
            closeCursor(c);
        }
        return conversionBeanList;
    }

    private ContentValues buildValuesWithEntity(ConversionBean conversionBean) {
        ContentValues cv = new ContentValues();
        cv.put("_UID", conversionBean.getUID());
        cv.put("_time", conversionBean.getTime());
        cv.put("Words", conversionBean.getWords());
        cv.put("Number", conversionBean.getNumber());
        // Stored as the bean's timestamp string, which getConversionBeanEntityFromCursor parses
        // back with Long.parseLong.
        cv.put("update_time", conversionBean.getUpdateTimestampString());
        return cv;
    }

    private ConversionBean getConversionBeanEntityFromCursor(Cursor c) {
        ConversionBean conversionBean = new ConversionBean();
        conversionBean.setUID(c.getString(c.getColumnIndex("_UID")));
        conversionBean.setTime(c.getString(c.getColumnIndex("_time")));
        conversionBean.setWords(c.getString(c.getColumnIndex("Words")));
        conversionBean.setNumber(c.getInt(c.getColumnIndex("Number")));
        // Long.parseLong throws on a null or non-numeric value; in getConversionBeans that ends
        // the loop, and the rows read so far are returned.
        conversionBean.setUpdateTimestamp(Long.parseLong(c.getString(c.getColumnIndex("update_time"))));
        return conversionBean;
    }
}
