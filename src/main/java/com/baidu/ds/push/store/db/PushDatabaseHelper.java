/*
 * Points the helper at a push.db file in a "database" directory below PushFiles.getSwDir(). It
 * also defines the schema created on first open: APPRecord keyed by app key, plus MessageRecord
 * and TagRecord, whose rows carry an _app key.
 */
package com.baidu.ds.push.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.baidu.ds.push.util.PushFiles;

import java.io.File;


public class PushDatabaseHelper extends BaseDatabaseHelper
{
	private static final String TAG = PushDatabaseHelper.class.getSimpleName();

	private static final String DB_PATH;

	static {
		File dir = new File(PushFiles.getSwDir(), "database");
		if (!dir.exists()) {
			// mkdir creates only this last directory level. Its result is not checked, so a
			// failure surfaces when the database is opened.
			dir.mkdir();
		}
		// Computed once when the class loads, so every helper instance shares this path.
		DB_PATH = dir.getAbsolutePath() + "/push.db";
	}

	public PushDatabaseHelper(Context context) {
		super(context, DB_PATH);

	}

	@Override
	public final void onCreate(SQLiteDatabase db) {

		new StringBuilder("database is created in ").append(db.getPath());
		// IF NOT EXISTS lets each statement run when the table is already there. A failure is
		// printed rather than rethrown, so BaseDatabaseHelper still stamps version 1.
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS APPRecord(_id TEXT PRIMARY KEY,_packagename TEXT);");
			db.execSQL("CREATE TABLE IF NOT EXISTS MessageRecord(_id INTEGER PRIMARY KEY AUTOINCREMENT,_type INT,_msg BLOB,_app TEXT NOT NULL,FOREIGN KEY(_app) REFERENCES APPRecord(_id));");
			db.execSQL("CREATE TABLE IF NOT EXISTS TagRecord(_id INTEGER PRIMARY KEY AUTOINCREMENT,_name TEXT NOT NULL,_app TEXT NOT NULL,FOREIGN KEY(_app) REFERENCES APPRecord(_id));");
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
}
