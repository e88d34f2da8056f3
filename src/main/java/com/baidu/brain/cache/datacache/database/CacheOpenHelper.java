/*
 * Creates and versions the cache_data table, which has three columns: a 32-character key, the data
 * blob and an update time that must not be null.
 */
package com.baidu.brain.cache.datacache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = CacheOpenHelper.class.getSimpleName();

	public CacheOpenHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table if not exists cache_data ( key_id varchar(32) primary key, data BLOB,update_time INTEGER NOT NULL )");
	}

	/**
	 * Any version change drops the table and creates it again, so every cached row is lost on
	 * upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS cache_data");
		onCreate(database);
	}

}
