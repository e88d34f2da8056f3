/*
 * Opens the "brain.db" SQLite database for writing as soon as it is constructed. It reads stored
 * bytes from the cache_data table by key.
 */
package com.baidu.brain.cache.datacache.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CacheDatabase {
	private static final String TAG = CacheDatabase.class.getSimpleName();

	private CacheOpenHelper helper = null;
	public SQLiteDatabase db = null;

	public CacheDatabase(Context context) {
		this.helper = new CacheOpenHelper(context, "brain.db");
		this.db = this.helper.getWritableDatabase();
	}

	/**
	 * The returned cursor has only the data column, and the caller must close it.
	 */
	public final Cursor queryByKey(String key) {
		String where = "key_id=?";

		String[] columns = new String[] { "data" };

		return this.db.query("cache_data", columns, where,
				new String[] { key }, null, null, null);
	}
}
