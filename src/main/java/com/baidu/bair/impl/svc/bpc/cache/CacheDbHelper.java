/*
 * Opens the SQLite file bpcc.db, makes sure the bair_cache table exists, and exposes the open
 * handle to subclasses through the database field.
 */
package com.baidu.bair.impl.svc.bpc.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {
    protected SQLiteDatabase database;


    public CacheDbHelper(Context context) {
        super(context, "bpcc.db", null, 1);
        try {
            database = getReadableDatabase();
            // The table is created here rather than in onCreate, which is empty, and IF NOT EXISTS
            // lets this run on every construction without error. The time column fills itself with
            // local time at insert. If opening fails, database stays null.
            database.execSQL("CREATE TABLE IF NOT EXISTS bair_cache (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "tag TEXT, ext TEXT, dat BLOB, time DATETIME NOT NULL DEFAULT (datetime('now','localtime')))");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception exception) {

        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
