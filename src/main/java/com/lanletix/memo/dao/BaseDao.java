package com.lanletix.memo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Closing helpers shared by the DAOs; each DAO closes its database after every operation.
 */
public class BaseDao {

    protected void closeDB(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
