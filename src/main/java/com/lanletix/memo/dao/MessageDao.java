/*
 * Stores and reads four kinds of notification message (connection, share, interaction and system
 * notify) in four SQLite tables, all reached through one open helper created in the constructor.
 * Most public methods get a writable database from that helper, do their work, and pass it to
 * closeDB in a finally block, so no database handle is kept between calls. Single writes report
 * success from the returned row id or affected-row count. Batch writes put every row in one
 * transaction and return true only if the loop finishes without an exception. Private builders
 * turn beans into ContentValues, and cursor readers turn rows back into beans using the same
 * column names. Exceptions are printed and swallowed, so callers get false, zero or a partial or
 * empty list instead.
 */
package com.lanletix.memo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanletix.memo.db.MemoSQLiteOpenHelper;
import com.lanletix.memo.modle.entity.NotifyMessageBean;

import java.util.ArrayList;
import java.util.List;

public class MessageDao extends BaseDao {

	/**
	 * Created once per DAO; every method that opens its own database gets it from here, so all
	 * four tables share the database this helper opens for the given context and prefix.
	 */
	MemoSQLiteOpenHelper mSQLiteOpenHelper;

	public MessageDao(Context context, String dbPrefix) {
		mSQLiteOpenHelper = new MemoSQLiteOpenHelper(context, dbPrefix);
	}

	/**
	 * 清空所有的消息
	 */
	public void clearAllMessage() {
		// The four deletes run one by one without a transaction. If one throws, the tables already
		// emptied stay empty, the remaining deletes are skipped, and the exception is only logged.
		Log.i("TAG", "***************clearTableStart************************");
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		try {
			db.execSQL("delete from tb_connection");
			db.execSQL("delete from tb_interaction");
			db.execSQL("delete from tb_system_notify");
			db.execSQL("delete from tb_share");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "***************clearTableException************************");
		} finally {
			closeDB(db);
			Log.i("TAG", "***************clearTableCloseDb************************");
		}
		Log.i("TAG", "***************clearTableEnd************************");
	}

	/***************************************************** 树连接 ************************************************************/
	/**
	 * 插入连接树请求消息
	 * 
	 * @param contact
	 * @return
	 */
	public boolean insertConnectionMessage(NotifyMessageBean.Connection contact) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			// SQLiteDatabase.insert returns the new row id, or -1 on failure, so any id of zero or
			// more counts as success.
			long ret = db.insert("tb_connection", null, buildValuesWithConnection(contact));
			if (ret >= 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return isSuccess;
	}

	/**
	 * 替换连接树请求消息
	 * 
	 * @param contact
	 * @return
	 */
	public boolean replaceConnectionMessage(NotifyMessageBean.Connection contact) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			// replace deletes any row that conflicts with a unique constraint and then inserts
			// this one. A bean whose tb_id is above zero carries that id into the values, so the
			// row it replaces depends on the table's keys.
			long ret = db.replace("tb_connection", null, buildValuesWithConnection(contact));
			if (ret >= 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return isSuccess;
	}

	/**
	 * 插入连接树请求消息
	 * 
	 * @param lstContact
	 * @return
	 */
	public boolean insertConnectionMessages(List<NotifyMessageBean.Connection> lstContact) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			// All rows are written inside one transaction, so either the whole list is committed
			// or, on an exception, none of it is.
			db.beginTransaction();
			int count = lstContact.size();

			for (int i = 0; i < count; i++) {
				// Only type "0" messages are de-duplicated by uid and type. For example, if the
				// list holds two type "0" entries for the same uid and the table has none, the
				// first is inserted because the count is 0. The second then sees a count of 1 from
				// the open transaction, deletes the first, and is inserted, so the last entry in
				// the list wins.
				if ("0".equals(lstContact.get(i).getType())
						&& queryCacheNumber(db, lstContact.get(i)) > 0) {
					String whereClause = "uid = ? and type = ?";
					db.delete("tb_connection", whereClause, new String[] {
							lstContact.get(i).getUID(), lstContact.get(i).getType() });
				}
				// Every entry, de-duplicated or not, is then written with replace. The return
				// value of replace is not inspected here.
				db.replace("tb_connection", null, buildValuesWithConnection(lstContact.get(i)));
			}
			// This is reached only when no exception was thrown. An empty list still commits and
			// returns true, while a null list throws on size(), is caught, and returns false.
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction commits if setTransactionSuccessful ran, and rolls back otherwise. It
			// must come before closeDB.
			db.endTransaction();
			closeDB(db);
		}
		return isSuccess;
	}

	/**
	 * 根据条件缓存跟类型查询消息记录
	 * 
	 * @param db
	 * @param contact
	 * @return
	 */
	public long queryCacheNumber(SQLiteDatabase db, NotifyMessageBean.Connection contact) {
		// The leading space keeps the concatenated SQL valid, giving "... from tb_connection where
		// uid = ? and type = ?".
		String selection = " where uid = ? and type = ?";
		String countQuery = "select count(*) from tb_connection" + selection;
		long count = 0;
		Cursor cursor = null;
		try {
			// Uses the caller's database, so the count sees uncommitted rows from the caller's
			// open transaction. Only the cursor is closed here, not the database. On error the
			// method returns 0, which makes the caller skip its delete.
			cursor = db.rawQuery(countQuery, new String[] { contact.getUID(), contact.getType() });
			// count(*) always yields exactly one row, so moving to the first row is enough.
			cursor.moveToFirst();
			count = cursor.getLong(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	/***************************************************** 节点分享 ************************************************************/
	/**
	 * 插入分享消息
	 * 
	 * @param contact
	 * @return
	 */
	public boolean insertShareMessage(NotifyMessageBean.Share contact) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			// Unlike the batch version below, this uses insert, so a row that conflicts with a
			// table constraint is rejected (-1, false) instead of replaced.
			long ret = db.insert("tb_share", null, buildValuesWithShare(contact));
			if (ret >= 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return isSuccess;
	}

	/**
	 * 插入分享消息(批量)
	 * 
	 * @param lstContact
	 * @return
	 */
	public boolean insertShareMessages(List<NotifyMessageBean.Share> lstContact) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			db.beginTransaction();
			int count = lstContact.size();

			for (int i = 0; i < count; i++) {
				// Share messages get no pre-delete step. Duplicates are handled only by whatever
				// unique constraints tb_share defines, through replace.
				db.replace("tb_share", null, buildValuesWithShare(lstContact.get(i)));
			}
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			closeDB(db);
		}
		return isSuccess;
	}

	/***************************************************** 节点互动 ************************************************************/

	/**
	 * 插入节点互动消息
	 * 
	 * @param contact
	 * @return
	 */
	public boolean insertInteractionMessage(NotifyMessageBean.Interaction contact) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			long ret = db.insert("tb_interaction", null, buildValuesWithInteraction(contact));
			if (ret >= 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return isSuccess;
	}

	/**
	 * 插入节点互动消息(批量)
	 * 
	 * @param lstContact
	 * @return
	 */
	public boolean insertInteractionMessages(List<NotifyMessageBean.Interaction> lstContact) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			db.beginTransaction();
			int count = lstContact.size();

			for (int i = 0; i < count; i++) {
				// Only type "3" interactions are de-duplicated, and the match needs uid, Type,
				// muid and mid to be equal. As in the connection batch, the last matching entry in
				// the list is the one left in the table.
				if ("3".equals(lstContact.get(i).getType())
						&& queryCacheInteractionNumbers(db, lstContact.get(i)) > 0) {
					// The column is spelled "Type" in this table, matching the key used by the
					// interaction builder and reader.
					String whereClause = "uid = ? and Type = ? and muid = ? and mid = ?";
					db.delete("tb_interaction", whereClause, new String[] {
							lstContact.get(i).getUID(), lstContact.get(i).getType(), lstContact.get(i).getMUID(),
							lstContact.get(i).getMID() });
				}
				db.replace("tb_interaction", null, buildValuesWithInteraction(lstContact.get(i)));
			}
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			closeDB(db);
		}
		return isSuccess;
	}

	/**
	 * 替换树连接节点互动
	 * 
	 * @param contact
	 * @return
	 */
	public boolean replaceInteractionMessage(NotifyMessageBean.Interaction contact) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			// Same return rule as insert: the row id, or -1 on failure.
			long ret = db.replace("tb_interaction", null, buildValuesWithInteraction(contact));
			if (ret >= 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return isSuccess;
	}

	/**
	 * 根据条件缓存跟类型查询消息记录
	 * 
	 * @param db
	 * @param contact
	 * @return
	 */
	public long queryCacheInteractionNumbers(SQLiteDatabase db, NotifyMessageBean.Interaction contact) {
		// The leading space is needed for the concatenation, as in the connection count. Four
		// bound arguments fill the four placeholders in order.
		String selection = " where uid = ? and Type = ? and muid = ? and mid = ?";
		String countQuery = "select count(*) from tb_interaction" + selection;
		long count = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(countQuery, new String[] { contact.getUID(), contact.getType(),
					contact.getMUID(), contact.getMID() });
			cursor.moveToFirst();
			count = cursor.getLong(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	/***************************************************** system notify msg ************************************************************/

	/**
	 * 插入或替换一条系统消息
	 * 
	 * @param message
	 * @return
	 */
	public boolean insertSystemNotifyMessage(NotifyMessageBean.SystemNotify message) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			// Despite the method name this calls replace, so a system message that hits a unique
			// constraint of tb_system_notify overwrites the stored row instead of failing.
			long ret = db.replace("tb_system_notify", null,
					buildValuesWithSystemNotify(message));
			if (ret >= 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return isSuccess;
	}

	/**
	 * 插入或替换系统消息列表
	 * 
	 * @param messages
	 * @return
	 */
	public boolean insertSystemNotifyMessages(List<NotifyMessageBean.SystemNotify> messages) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			db.beginTransaction();
			int count = messages.size();

			for (int i = 0; i < count; i++) {
				// Each message is replaced individually within the one transaction, so the batch
				// commits all of them or none.
				db.replace("tb_system_notify", null,
						buildValuesWithSystemNotify(messages.get(i)));
			}
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			closeDB(db);
		}
		return isSuccess;
	}


	/**
	 * 删除指定表中的消息
	 * 
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean deleteMessageWithParameter(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			// whereArgs bind to the ? placeholders in whereClause. The method is true only when at
			// least one row was removed, so deleting nothing, for example when no row matches,
			// returns false.
			int ret = db.delete(table, whereClause, whereArgs);
			if (ret != 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return isSuccess;
	}

	/**
	 * 更新一条树连接消息记录
	 * 
	 * @param msg
	 * @return
	 */
	public boolean updateConnection(NotifyMessageBean.Connection msg) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			// Rows are matched by tb_id only. A bean with tb_id 0 sends "0" as the argument, and
			// the builder leaves tb_id out of the values, so the result is true only if some row
			// has tb_id 0.
			String selection = "tb_id=?";
			String[] selectionArgs = new String[] { String.valueOf(msg.getTBID()) };
			int ret = db.update("tb_connection", buildValuesWithConnection(msg), selection,
					selectionArgs);
			// update returns the number of rows changed, so zero matching rows means false.
			if (ret > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return isSuccess;
	}

	/**
	 * 更新一条节点分享消息记录
	 * 
	 * @param msg
	 * @return
	 */
	public boolean updateShare(NotifyMessageBean.Share msg) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			String selection = "tb_id=?";
			String[] selectionArgs = new String[] { String.valueOf(msg.getTBID()) };
			// Same tb_id match and same zero-means-false rule as updateConnection.
			int ret = db.update("tb_share", buildValuesWithShare(msg), selection, selectionArgs);
			if (ret > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return isSuccess;
	}

	/**
	 * 更新一条节点互动消息记录
	 * 
	 * @param msg
	 * @return
	 */
	public boolean updateInteraction(NotifyMessageBean.Interaction msg) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			String selection = "tb_id=?";
			String[] selectionArgs = new String[] { String.valueOf(msg.getTBID()) };
			// Same tb_id match as the other updates. A null isAgreed is written as "0" by the
			// builder here too.
			int ret = db.update("tb_interaction", buildValuesWithInteraction(msg), selection,
					selectionArgs);
			if (ret > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return isSuccess;
	}

	/**
	 * 更新一条系统消息记录
	 * 
	 * @param msg
	 * @return
	 */
	public boolean updateSystemNotifyMessage(NotifyMessageBean.SystemNotify msg) {
		// Delegates to the replace-based insert, so no existing row is required. A message not yet
		// stored is simply added, and success does not mean an old row was changed.
		return insertSystemNotifyMessage(msg);
	}

	/**
	 * 获取所有树连接消息记录
	 * 
	 * @return
	 */
	public List<NotifyMessageBean.Connection> queryAllConnections(String selection, String[] selectionArg) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		List<NotifyMessageBean.Connection> conns = new ArrayList<NotifyMessageBean.Connection>();
		try {
			// A null selection and null args return every row. No ordering is given, so callers
			// get rows in whatever order SQLite returns them.
			cursor = db.query("tb_connection", null, selection, selectionArg, null, null, null);
			// The cursor starts before the first row, so this loop visits every row. An empty
			// table gives an empty list, and an exception partway through returns the rows read so
			// far.
			while (cursor.moveToNext()) {
				conns.add(getConnectionWithCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The rows are already copied into the list before the database and cursor are
			// released.
			closeDB(db);
			closeCursor(cursor);
		}
		return conns;
	}

	/**
	 * 获取所有节点分享消息记录
	 * 
	 * @return
	 */
	public List<NotifyMessageBean.Share> queryAllShares(String selection, String[] selectionArg) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		List<NotifyMessageBean.Share> notifyInfo = new ArrayList<NotifyMessageBean.Share>();
		try {
			// Same pattern as queryAllConnections: caller-supplied filter, no ordering, and a
			// partial list on error.
			cursor = db.query("tb_share", null, selection, selectionArg, null, null, null);
			while (cursor.moveToNext()) {
				notifyInfo.add(getShareWithCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
			closeCursor(cursor);
		}
		return notifyInfo;
	}

	/**
	 * 获取所有节点互动消息记录
	 * 
	 * @return
	 */
	public List<NotifyMessageBean.Interaction> queryAllInteractions(String selection, String[] selectionArg) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		List<NotifyMessageBean.Interaction> notifyInfo = new ArrayList<NotifyMessageBean.Interaction>();
		try {
			// Same pattern as queryAllConnections, reading each row through the interaction
			// mapper.
			cursor = db.query("tb_interaction", null, selection, selectionArg, null, null, null);
			while (cursor.moveToNext()) {
				notifyInfo.add(getInteractionWithCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
			closeCursor(cursor);
		}
		return notifyInfo;
	}

	/**
	 * 获取所有系统消息记录
	 * 
	 * @return
	 */
	public List<NotifyMessageBean.SystemNotify> queryAllSystemNotifies(String selection,
			String[] selectionArg) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		List<NotifyMessageBean.SystemNotify> msgs = new ArrayList<NotifyMessageBean.SystemNotify>();
		try {
			// Same pattern as queryAllConnections, reading each row through the system-notify
			// mapper.
			cursor = db.query("tb_system_notify", null, selection, selectionArg, null,
					null, null);
			while (cursor.moveToNext()) {
				msgs.add(getSystemNotifyWithCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
			closeCursor(cursor);
		}
		return msgs;
	}

	public void clearConnection() {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();

		try {
			String sql = "DELETE FROM tb_connection";
			// Runs outside any transaction. An error is printed and the table is left as it was.
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
	}

	/**
	 * 清空tb_share表数据
	 */
	public void clearShare() {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();

		try {
			String sql = "delete from tb_share";
			// Same as clearConnection, but for the share table.
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
	}
	
	public void clearInteraction() {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();

		try {
			String sql = "delete from tb_interaction";
			// Same as clearConnection, but for the interaction table.
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
	}

	public void clearSystemMessage() {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();

		try {
			String sql = "delete from tb_system_notify";
			// Same as clearConnection, but for the system-notify table.
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
	}
	
	/**
	 * 从Cursor中构造Connection对象
	 * 
	 * @param cursor
	 * @return
	 */
	private NotifyMessageBean.Connection getConnectionWithCursor(Cursor cursor) {
		NotifyMessageBean.Connection conn = new NotifyMessageBean.Connection();
		// Columns are looked up by name, so their order in the schema does not matter. If a name
		// is missing, getColumnIndex returns -1 and the getter throws, which the calling query
		// catches.
		conn.setTBID(cursor.getInt(cursor.getColumnIndex("tb_id")));
		conn.setIsRead(cursor.getString(cursor.getColumnIndex("isread")));
		conn.setStatus(cursor.getString(cursor.getColumnIndex("status")));
		conn.setTime(cursor.getString(cursor.getColumnIndex("time")));
		conn.setType(cursor.getString(cursor.getColumnIndex("type")));
		conn.setUserName(cursor.getString(cursor.getColumnIndex("username")));
		conn.setWords(cursor.getString(cursor.getColumnIndex("words")));
		conn.setUID(cursor.getString(cursor.getColumnIndex("uid")));
		conn.setAllowed(cursor.getInt(cursor.getColumnIndex("allowed")));
		conn.setMessage(cursor.getString(cursor.getColumnIndex("message")));
		return conn;
	}

	private NotifyMessageBean.Share getShareWithCursor(Cursor cursor) {
		NotifyMessageBean.Share share = new NotifyMessageBean.Share();
		// Reads the same column names that buildValuesWithShare writes, including "openstate" for
		// the open-state field.
		share.setTBID(cursor.getInt(cursor.getColumnIndex("tb_id")));
		share.setIsRead(cursor.getString(cursor.getColumnIndex("isread")));
		share.setTime(cursor.getString(cursor.getColumnIndex("time")));
		share.setType(cursor.getString(cursor.getColumnIndex("type")));
		share.setUserName(cursor.getString(cursor.getColumnIndex("username")));
		share.setWords(cursor.getString(cursor.getColumnIndex("words")));
		share.setUID(cursor.getString(cursor.getColumnIndex("uid")));
		share.setNodeName(cursor.getString(cursor.getColumnIndex("nodename")));
		share.setMID(cursor.getString(cursor.getColumnIndex("mid")));
		share.setOpenStat(cursor.getString(cursor.getColumnIndex("openstate")));
		return share;
	}

	private NotifyMessageBean.Interaction getInteractionWithCursor(Cursor cursor) {
		NotifyMessageBean.Interaction inter = new NotifyMessageBean.Interaction();
		inter.setTBID(cursor.getInt(cursor.getColumnIndex("tb_id")));
		inter.setIsRead(cursor.getString(cursor.getColumnIndex("isread")));
		inter.setTime(cursor.getString(cursor.getColumnIndex("time")));
		// Reads the capitalised "Type" column, matching the key that buildValuesWithInteraction
		// writes.
		inter.setType(cursor.getString(cursor.getColumnIndex("Type")));
		inter.setUserName(cursor.getString(cursor.getColumnIndex("username")));
		inter.setUID(cursor.getString(cursor.getColumnIndex("uid")));
		inter.setNodeName(cursor.getString(cursor.getColumnIndex("nodename")));
		inter.setMID(cursor.getString(cursor.getColumnIndex("mid")));
		inter.setCID(cursor.getString(cursor.getColumnIndex("cid")));
		inter.setNumber(cursor.getString(cursor.getColumnIndex("number")));
		inter.setMUID(cursor.getString(cursor.getColumnIndex("muid")));
		// isagreed is stored as "0" when the bean's value is null, and is read back as an int, so
		// that case comes back as 0.
		inter.setIsAgreed(cursor.getInt(cursor.getColumnIndex("isagreed")));
		return inter;
	}

	private NotifyMessageBean.SystemNotify getSystemNotifyWithCursor(Cursor cursor) {
		NotifyMessageBean.SystemNotify msg = new NotifyMessageBean.SystemNotify();
		// System-notify rows carry no tb_id here and use their own column names (S_SID, _time,
		// is_read), so this mapper is not interchangeable with the others.
		msg.setSIID(cursor.getString(cursor.getColumnIndex("S_SID")));
		msg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
		msg.setTime(cursor.getString(cursor.getColumnIndex("_time")));
		msg.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
		return msg;
	}

	private ContentValues buildValuesWithConnection(NotifyMessageBean.Connection contact) {
		ContentValues values = new ContentValues();
		// tb_id is written only when it is above zero. New beans with 0 leave the column out, so
		// the schema decides its value. Existing beans keep their id, which lets replace and
		// update target that row.
		if (contact.getTBID() > 0) {
			values.put("tb_id", Integer.valueOf(contact.getTBID()));
		}
		values.put("status", contact.getStatus());
		values.put("isread", contact.getIsRead());
		values.put("time", contact.getTime());
		values.put("type", contact.getType());
		values.put("uid", contact.getUID());
		values.put("username", contact.getUserName());
		values.put("words", contact.getWords());
		// allowed is written as an Integer and read back with getInt by the connection reader.
		values.put("allowed", Integer.valueOf(contact.getAllowed()));
		values.put("message", contact.getMessage());
		return values;
	}

	private ContentValues buildValuesWithShare(NotifyMessageBean.Share contact) {
		ContentValues values = new ContentValues();
		// Same tb_id rule as the connection builder: only positive ids are written.
		if (contact.getTBID() > 0) {
			values.put("tb_id", Integer.valueOf(contact.getTBID()));
		}
		values.put("isread", contact.getIsRead());
		values.put("mid", contact.getMID());
		values.put("nodename", contact.getNodeName());
		values.put("openstate", contact.getOpenStat());
		values.put("time", contact.getTime());
		values.put("uid", contact.getUID());
		values.put("type", contact.getType());
		values.put("username", contact.getUserName());
		values.put("words", contact.getWords());
		return values;
	}

	private ContentValues buildValuesWithInteraction(NotifyMessageBean.Interaction contact) {
		ContentValues values = new ContentValues();
		// Same tb_id rule as the connection builder: only positive ids are written.
		if (contact.getTBID() > 0) {
			values.put("tb_id", Integer.valueOf(contact.getTBID()));
		}
		values.put("isread", contact.getIsRead());
		values.put("mid", contact.getMID());
		values.put("nodename", contact.getNodeName());
		values.put("time", contact.getTime());
		values.put("uid", contact.getUID());
		values.put("Type", contact.getType());
		values.put("username", contact.getUserName());
		values.put("number", contact.getNumber());
		values.put("cid", contact.getCID());
		values.put("muid", contact.getMUID());
		// A null isAgreed would otherwise store SQL NULL. Writing "0" instead gives the reader's
		// getInt a defined value.
		if (contact.getIsAgreed() == null) {
			values.put("isagreed", "0");
		} else {
			values.put("isagreed", contact.getIsAgreed());
		}
		return values;
	}

	private ContentValues buildValuesWithSystemNotify(NotifyMessageBean.SystemNotify msg) {
		ContentValues values = new ContentValues();
		// No tb_id is written, so replace on tb_system_notify resolves duplicates only through the
		// table's own constraints, such as on S_SID.
		values.put("S_SID", msg.getSIID());
		values.put("title", msg.getTitle());
		values.put("content", msg.getContent());
		values.put("_time", msg.getTime());
		values.put("is_read", msg.getIsRead());
		return values;
	}

}
