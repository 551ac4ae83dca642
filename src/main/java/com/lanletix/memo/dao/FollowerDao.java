/*
 * Stores follower records in the _follower_info table and reads them back through an open helper
 * built from a context and an account string. Writes go through buildValuesWithEntity and reads
 * through getFollowerEntityFromCursor, so the two column lists must stay in step. Each public
 * method opens its own database handle and closes it in a finally block, and no handle is kept
 * between calls. Errors are caught and printed, so callers see them only as false, null or an
 * empty list.
 */
package com.lanletix.memo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanletix.memo.db.MemoSQLiteOpenHelper;
import com.lanletix.memo.modle.entity.FollowerBean;

import java.util.ArrayList;
import java.util.List;

public class FollowerDao extends BaseDao {

	/**
	 * Built once in the constructor and used by every method to open a database handle.
	 */
	MemoSQLiteOpenHelper mSQLiteOpenHelper;

	public FollowerDao(Context context, String account) {
		mSQLiteOpenHelper = new MemoSQLiteOpenHelper(context, account);
	}

	/**
	 * 清空关注者表
	 */
	public void clearAll() {
		Log.i("TAG", "***************clearTableStart************************");
		// The exception is swallowed, so a failed delete looks the same to the caller as a
		// successful one.
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		try {
			String sql = "delete from _follower_info";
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
	 * 插入一条关注者记录
	 * 
	 * @param follower
	 * @return 返回true，表示插入成功；false表示插入失败
	 */
	public boolean insertFollower(FollowerBean follower) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean res = false;
		try {
			// replace deletes any row with the same _id and inserts the new one, returning the new
			// row ID or -1 on error, so a positive ID counts as success.
			long affectRows = db.replace("_follower_info", null, buildValuesWithEntity(follower));
			if (affectRows > 0) {
				res = true;
			} else {
				res = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return res;
	}

	/**
	 * Returns null when no row has this _id or when the query throws.
	 */
	public FollowerBean queryFollowerById(String UID) {
		SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		FollowerBean follower = null;
		try {
			String seletion = "_id=?";
			String[] selectionArgs = { UID };
			cursor = db.query("_follower_info", null, seletion, selectionArgs, null, null, null);
			// _id is matched exactly, but if several rows matched, each one overwrites follower
			// and the last one read is returned.
			while (cursor.moveToNext()) {
				follower = new FollowerBean();
				follower = getFollowerEntityFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
			closeCursor(cursor);
		}
		return follower;
	}

	/**
	 * 更新一条关注者记录
	 * 
	 * @param follower
	 * @return 返回true,表示更新成功;False表示更新失败
	 */
	public boolean updateFollower(FollowerBean follower) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean res = false;
		try {
			String whereClause = "_id=?";
			// Matches on the bean's UID, so unlike insertFollower this changes nothing when the
			// row is absent, and zero affected rows gives false.
			String[] whereArgs = { follower.getUID() };
			int rows = db.update("_follower_info", buildValuesWithEntity(follower), whereClause, whereArgs);
			if (rows > 0) {
				res = true;
			} else {
				res = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return res;
	}

	/**
	 * 根据id删除一条记录
	 * 
	 * @param id
	 * @return true 表示删除成功，false表示删除失败
	 */
	public boolean deleteFollowerById(String id) {
		boolean res = false;
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		try {
			String whereClause = "_id=?";
			String[] whereArgs = { id };
			// Returns the number of rows removed, so deleting an id that is not stored gives false
			// rather than an error.
			int rows = db.delete("_follower_info", whereClause, whereArgs);
			if (rows != 0) {
				res = true;
			} else {
				res = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return res;
	}

	/**
	 * 在一个事务中批量插入或替换关注者记录
	 * 
	 * @param users
	 * @return true 表示事务执行完毕且未发生异常
	 */
	public boolean insertFollowers(List<FollowerBean> users) {
		boolean res = false;
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();

		try {
			// All replaces share one transaction, so a throw partway through leaves
			// setTransactionSuccessful uncalled and endTransaction rolls every row back.
			db.beginTransaction();
			// An empty list commits nothing and still returns true, while a null list throws here,
			// is caught, and returns false.
			int length = users.size();
			for (int i = 0; i < length; i++) {
				db.replace("_follower_info", null,
						buildValuesWithEntity(users.get(i)));
			}
			db.setTransactionSuccessful();
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction must run before the handle is closed, since it ends the transaction
			// begun on that same handle.
			db.endTransaction();
			closeDB(db);
		}
		return res;
	}

	/**
	 * 查找关系为2的所有用户信息
	 */
	public List<FollowerBean> queryAllFollowersIn() {
		List<FollowerBean> followerResults = new ArrayList<FollowerBean>();
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// _relationship is compared as text, so only rows whose stored value matches "2" are
			// returned.
			String selection = "_relationship=?";
			String[] selectionArgs = { "2"};
			cursor = db.query("_follower_info", null, selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				FollowerBean user = getFollowerEntityFromCursor(cursor);
				followerResults.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
			closeCursor(cursor);
		}
		return followerResults;
	}

	/**
	 * 查找关系为2或1的所有用户信息
	 */
	public List<FollowerBean> queryAllFollowers2() {
		List<FollowerBean> followerResults = new ArrayList<FollowerBean>();
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Same filter as queryAllFollowersIn, widened to rows whose _relationship is "2" or
			// "1".
			String selection = "_relationship=? or _relationship=?";
			String[] selectionArgs = { "2", "1" };
			cursor = db.query("_follower_info", null, selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				FollowerBean user = getFollowerEntityFromCursor(cursor);
				followerResults.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
			closeCursor(cursor);
		}
		return followerResults;
	}

	/**
	 * 查找本地数据库中的所有用户
	 */
	public List<FollowerBean> queryAllFollowers() {
		List<FollowerBean> followerResults = new ArrayList<FollowerBean>();
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Null selection and arguments return every row, whatever its relationship value.
			cursor = db.query("_follower_info", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				FollowerBean user = getFollowerEntityFromCursor(cursor);
				followerResults.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
			closeCursor(cursor);
		}
		return followerResults;
	}

	/**
	 * _id carries the UID, which makes replace in the insert methods overwrite an existing
	 * follower with that UID rather than add a second row.
	 */
	private ContentValues buildValuesWithEntity(FollowerBean follower) {
		ContentValues values = new ContentValues();
		values.put("_id", follower.getUID());

		values.put("_accept_open_memo", follower.getAcceptOpenMemo());
		values.put("_accept_share_memo", follower.getAcceptShareMemo());
		// Boolean values put into ContentValues are stored by SQLite as 1 or 0, which is why the
		// reader compares against "1".
		values.put("MuteChatMsg", follower.isMuteChatMsg());
		values.put("_account", follower.getAccount());
		values.put("_Authentication", follower.getAuthentication());
		values.put("_birthday", follower.getBirthDay());
		values.put("_FollowNum", follower.getFollowNum());
		values.put("_FollowedNum", follower.getFollowedNum());
		values.put("_gender", follower.getGender());
		values.put("_password", follower.getPassword());
		values.put("_username", follower.getUserName());
		values.put("_portrait", follower.getPortrait());
		values.put("_relationship", follower.getRelationship());
		values.put("_signature", follower.getSignature());
		return values;
	}

	/**
	 * Reads every column by name, so a column missing from the table makes getColumnIndex return
	 * -1 and the getter throw, which the calling query catches. _account and _password are written
	 * by buildValuesWithEntity but are not read back here.
	 */
	private FollowerBean getFollowerEntityFromCursor(Cursor cursor) {
		FollowerBean user = new FollowerBean();
		user.setUID(cursor.getString(cursor.getColumnIndex("_id")));
		user.setGender(cursor.getString(cursor.getColumnIndex("_gender")));
		user.setFollowedNum(cursor.getString(cursor.getColumnIndex("_FollowedNum")));
		user.setFollowNum(cursor.getString(cursor.getColumnIndex("_FollowNum")));
		user.setBirthDay(cursor.getString(cursor.getColumnIndex("_birthday")));
		user.setSignature(cursor.getString(cursor.getColumnIndex("_signature")));

		// The flag becomes true only for the text "1". Any other value, including null, gives
		// false, so a row stored as 1 reads back as true.
		user.setAcceptOpenMemo("1".equals(cursor.getString(cursor.getColumnIndex("_accept_open_memo"))));
		user.setAcceptShareMemo("1".equals(cursor.getString(cursor.getColumnIndex("_accept_share_memo"))));
		user.setMuteChatMsg("1".equals(cursor.getString(cursor.getColumnIndex("MuteChatMsg"))));
		user.setRelationship(cursor.getString(cursor.getColumnIndex("_relationship")));

		user.setUserName(cursor.getString(cursor.getColumnIndex("_username")));
		user.setPortrait(cursor.getString(cursor.getColumnIndex("_portrait")));
		user.setAuthentication(cursor.getString(cursor.getColumnIndex("_Authentication")));
		return user;
	}
}
