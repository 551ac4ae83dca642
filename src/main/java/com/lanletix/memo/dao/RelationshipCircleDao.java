/*
 * Stores and reads relationship circles in the "_relationship_circle" table of the database at the
 * given path. Each public method gets a database from the shared helper, runs one write, query or
 * delete, and passes the database (and any cursor) to the inherited close helpers in a finally
 * block, so calls need no setup or order between them. A circle's member list is flattened into
 * one comma-joined text column on write and split back into a list on read. Failures are printed
 * and become a false result, an empty or partial list, or nothing at all.
 */
package com.lanletix.memo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lanletix.memo.db.MemoSQLiteOpenHelper;
import com.lanletix.memo.modle.entity.RelationshipCircleBean;

import java.util.ArrayList;
import java.util.List;

public class RelationshipCircleDao extends BaseDao {

    /**
     * Built once in the constructor; every method takes a fresh database handle from it instead of
     * keeping one open between calls.
     */
    private MemoSQLiteOpenHelper mSQLiteOpenHelper;

    public RelationshipCircleDao(Context context, String memoPath) {
        mSQLiteOpenHelper = new MemoSQLiteOpenHelper(context, memoPath);
    }

    /**
     * 插入关注列表数据
     *
     * @param relationshipCircle 被关注用户实体
     * @return 是否成功
     */
    public boolean insertRelationCircle(List<RelationshipCircleBean> relationshipCircle) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        boolean success = false;
        try {
            // start transaction
            db.beginTransaction();
            // A null list throws here, inside the try, so the transaction is still ended and false
            // returned; an empty list commits nothing and still returns true.
            int length = relationshipCircle.size();
            // replace reports a failed row by returning -1 rather than throwing, so only a thrown
            // exception stops the loop and rolls back the batch.
            for (int i = 0; i < length; i++) {
                // 使用replace而不要用insert,replace相当于替换，insert只做插入
                db.replace("_relationship_circle", null, buildValuesWithEntity(relationshipCircle.get(i)));
            }
            // Without this mark, endTransaction in the finally block rolls back every row written
            // in the loop.
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // end transaction
            db.endTransaction();
            closeDB(db);
        }
        return success;
    }

    /**
     * 删除对应CID的关注列表
     *
     * @param CID ID
     * @return 是否成功
     */
    public boolean deleteRelationshipCircleById(String CID) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        boolean success = false;
        try {
            String where = "_id=?";
            String whereArgs[] = {CID};
            int row = db.delete("_relationship_circle", where, whereArgs);
            // Only a delete that matched at least one row counts as success, so an unknown ID
            // returns false just as an error does.
            success = row != 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return success;
    }

    /**
     * 获取全部关注用户数据
     *
     * @return 查询结果
     */
    public List<RelationshipCircleBean> queryAllRelationCircle() {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        List<RelationshipCircleBean> relationshipCircles = new ArrayList<>();
        try {
            // No selection or ordering is given, so every row comes back in whatever order SQLite
            // yields.
            cursor = db.query("_relationship_circle", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                RelationshipCircleBean relationshipCircleBean = getEntityFromCursor(cursor);
                relationshipCircles.add(relationshipCircleBean);
            }

        } catch (Exception e) {
            // If mapping fails partway, the rows read so far are still returned; the result is
            // never null.
            e.printStackTrace();
        } finally {
            closeDB(db);
            closeCursor(cursor);
        }
        return relationshipCircles;
    }

    /**
     * 内部方法，由 Entity 获取 ContentValues
     */
    private ContentValues buildValuesWithEntity(RelationshipCircleBean relationshipCircle) {
        ContentValues values = new ContentValues();
        values.put("_id", relationshipCircle.getCircleID());
        // The circle name is kept in the column named _password, and getEntityFromCursor reads it
        // back from that same column, so both mappings must change together.
        values.put("_password", relationshipCircle.getCircleName());
        values.put("_members", getMembersString(relationshipCircle.getMembers()));
        return values;
    }

    /**
     * 内部方法，由 Cursor 获取 Entity
     */
    private RelationshipCircleBean getEntityFromCursor(Cursor c) {
        RelationshipCircleBean b = new RelationshipCircleBean();
        b.setCircleID(c.getString(c.getColumnIndex("_id")));
        b.setCircleName(c.getString(c.getColumnIndex("_password")));
        b.setMembers(getMembersArray(c.getString(c.getColumnIndex("_members"))));
        return b;
    }

    /**
     * Joins members with commas, e.g. [a, b, c] gives "a,b,c"; null or empty gives an empty
     * string. A member that itself contains a comma comes back as two entries after
     * getMembersArray.
     */
    private String getMembersString(List<String> members) {
        if (members == null || members.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (String member : members) {
            sb.append(member);
            sb.append(",");
        }
        // Removes the comma appended after the last member.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Reverses getMembersString: "a,b,c" gives three entries, and null or empty gives an empty
     * list. String.split drops trailing empty pieces, so "a,b," gives [a, b].
     */
    private List<String> getMembersArray(String members) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(members)) {
            String memberArr[] = members.split(",");
            for (String str : memberArr) {
                list.add(str);
            }
        }
        return list;
    }

    /**
     * 清空缓存
     */
    public void clearAll() {
        Log.i("TAG", "***************clearTableStart************************");
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        try {
            // Removes every row but keeps the table; an error is only logged, so the caller gets
            // no signal of failure.
            String clearSql = "delete from _relationship_circle";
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
}
