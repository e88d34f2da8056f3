/*
 * SQLite helper for one table keyed by URL. findRecord reads a row back into a DownloadRecord or
 * returns null, and saveRecord inserts or overwrites the row for that URL. Both methods lock the
 * helper, so reads and writes from different threads take turns.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Store of resumable-download records (database "bairdownload.db"), one row per URL.
 */
public class ConfigHolder extends SQLiteOpenHelper {

    public ConfigHolder(Context context) {
        super(context, "bairdownload.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, which lets replace in saveRecord overwrite an older record for
        // the same URL.
        db.execSQL("CREATE TABLE record (url TEXT PRIMARY KEY, size INTEGER, path TEXT, etag TEXT, lastmodified INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized DownloadRecord findRecord(String url) {
        // Columns are read by their position in this projection, so the order here must match the
        // getLong and getString indexes below.
        Cursor c = getReadableDatabase().query("record", new String[] {"size", "path", "etag", "lastmodified"},
                "url = ?", new String[] {url}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DownloadRecord r = new DownloadRecord();
            r.url = url;
            r.size = c.getLong(0);
            r.path = c.getString(1);
            r.etag = c.getString(2);
            r.lastModified = c.getLong(3);
            return r;
        } finally {
            c.close();
        }
    }

    public synchronized void saveRecord(String url, long size, String path, String etag, long lastModified) {
        ContentValues v = new ContentValues();
        v.put("url", url);
        v.put("size", size);
        v.put("path", path);
        v.put("etag", etag);
        v.put("lastmodified", lastModified);
        getWritableDatabase().replace("record", null, v);
    }
}
