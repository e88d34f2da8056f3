/*
 * Content provider for tests under the "browser" authority. It answers every query with at most
 * one row, built from the last url that visit recorded. visit stores the url, dates it one second
 * back, and notifies observers of the history uri so they query again. Inserts, updates and
 * deletes change nothing.
 */
package com.baidu.dusecurity.module.urlrisk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** Test stand-in for the browser's history provider (content://browser/history): url and date. */
public class BrowserHistoryProvider extends ContentProvider {
    /**
     * These statics are shared by visit and every provider instance, so a value set in one test
     * stays until it is overwritten.
     */
    static String lastUrl;
    static long lastDate;

    static void visit(android.content.Context context, String url) {
        lastUrl = url;
        // The date is one second before now, in epoch milliseconds.
        lastDate = System.currentTimeMillis() - 1000;
        // The notification is sent after both fields are set, so an observer that queries on
        // change sees the new row.
        context.getContentResolver().notifyChange(Uri.parse("content://browser/history"), null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"url", "date"});
        // Before any visit the cursor has the two columns and no rows.
        if (lastUrl != null) {
            cursor.addRow(new Object[]{lastUrl, lastDate});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are ignored: the history changes only through visit.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
