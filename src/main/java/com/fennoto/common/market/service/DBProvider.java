/*
 * One SQLiteOpenHelper is created lazily under a class lock, and every instance takes the writable
 * database from it, so all instances share one connection. The helper's create and upgrade hooks
 * do nothing, so a version change leaves the tables as they are.
 */
package com.fennoto.common.market.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database, named GlobalUtil.DATABASE_NAME at GlobalUtil.DATABASE_VERSION. The
 * callers create their tables; every DBProvider shares one open database (close() is never called).
 */
public class DBProvider {

	private static SQLiteOpenHelper helper;

	private final SQLiteDatabase db;

	public DBProvider(Context context) {
		synchronized (DBProvider.class) {
			if (helper == null) {
				// Uses the application context, so the shared helper does not hold on to the first
				// activity that opened it.
				helper = new SQLiteOpenHelper(context.getApplicationContext(), GlobalUtil.DATABASE_NAME, null, GlobalUtil.DATABASE_VERSION) {
					@Override
					public void onCreate(SQLiteDatabase db) {
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					}
				};
			}
			db = helper.getWritableDatabase();
		}
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] args) {
		db.execSQL(sql, args);
	}

	public Cursor query(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public boolean isTableExits(String tableName) {
		Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' and name=?",
				new String[] { tableName });
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}
}
