/*
 * Keeps a database helper for the given context and path but runs no queries itself.
 */
package com.lanletix.memo.dao;

import android.content.Context;

import com.lanletix.memo.db.MemoSQLiteOpenHelper;

public class UserDao extends BaseDao {

    MemoSQLiteOpenHelper mSQLiteOpenHelper;

    public UserDao(Context context, String memoPath) {
        mSQLiteOpenHelper = new MemoSQLiteOpenHelper(context, memoPath);
    }

}
