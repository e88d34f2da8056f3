/*
 * Stores and looks up tagged byte blobs in the bair_cache table opened by CacheDbHelper. Each row
 * holds a tag, an ext string and the data, plus an insert time that the column default fills and
 * that no method here reads. Every method is synchronized on the instance, so calls through one
 * CacheStore never interleave on the shared database handle. Errors are swallowed: a failed write
 * leaves the table unchanged, and a failed read returns whatever was collected so far, an empty
 * list, or null.
 */
package com.baidu.bair.impl.svc.bpc.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import java.util.LinkedList;
import java.util.List;

public final class CacheStore extends CacheDbHelper {


    /**
     * One row as read or written, without the time column; tag is not unique in the schema, so
     * several entries may share one.
     */
    public static final class Entry {
        public String tag;
        public String ext;
        public byte[] data;
    }

    public CacheStore(final Context context) {
        super(context);
    }

    public synchronized void put(final Entry entry) {

        try {
            // The insert runs inside a transaction that commits only if setTransactionSuccessful
            // is reached; any earlier failure is rolled back by endTransaction.
            SQLiteStatement statement = database.compileStatement("insert into bair_cache(tag, ext, dat) values (?,?,?)");
            try {
                database.beginTransaction();
                // bindString and bindBlob reject null, so an entry with a null tag, ext or data
                // throws, rolls back, and is dropped by the outer catch.
                statement.bindString(1, entry.tag);
                statement.bindString(2, entry.ext);
                statement.bindBlob(3, entry.data);
                statement.executeInsert();
                database.setTransactionSuccessful();
            } catch (SQLException e) {
            } finally {
                database.endTransaction();
            }
            statement.close();
        } catch(Exception exception) {}
    }

    public synchronized void remove(final String tag) {

        try {
            // Deletes every row carrying this tag, however many share it.
            SQLiteStatement statement = database.compileStatement("delete from bair_cache where tag=?");
            try {
                database.beginTransaction();
                statement.bindString(1, tag);
                statement.execute();
                database.setTransactionSuccessful();
            } catch (SQLException e) {
            } finally {
                database.endTransaction();
            }
            statement.close();
        } catch(Exception exception) {}
    }

    public synchronized List<Entry> findByExt(final String ext) {

        List<Entry> entries = new LinkedList<Entry>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select tag, ext, dat from bair_cache where ext=?", new String[] { ext });
            // Columns are looked up by name on each row, so their order in the select does not
            // matter.
            while (cursor.moveToNext()) {
                Entry entry = new Entry();
                entry.tag = cursor.getString(cursor.getColumnIndex("tag"));
                entry.ext = cursor.getString(cursor.getColumnIndex("ext"));
                entry.data = cursor.getBlob(cursor.getColumnIndex("dat"));
                entries.add(entry);
            }
        } catch (SQLException e) {

        } catch (Exception exception) {

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return entries;
    }
    /**
     * Returns only the first matching row, in whatever order SQLite yields it, because tag is not
     * unique; returns null when nothing matches or the query fails.
     */
    public synchronized Entry findByTag(final String tag) {

        Entry entry = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select tag, ext, dat from bair_cache where tag=?", new String[] { tag });
            if (cursor.moveToNext()) {
                entry = new Entry();
                entry.tag = cursor.getString(cursor.getColumnIndex("tag"));
                entry.ext = cursor.getString(cursor.getColumnIndex("ext"));
                entry.data = cursor.getBlob(cursor.getColumnIndex("dat"));
            }
        } catch (SQLException e) {

        } catch (Exception exception) {

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return entry;
    }
    /**
     * Loads every row into memory at once; if a row fails to read, the rows collected before it
     * are still returned.
     */
    public synchronized List<Entry> getAll() {

        Cursor cursor = null;
        List<Entry> entries = new LinkedList<Entry>();
        try {
            cursor = database.rawQuery("select tag, ext, dat from bair_cache", null);
            while (cursor.moveToNext()) {
                Entry entry = new Entry();
                entry.tag = cursor.getString(cursor.getColumnIndex("tag"));
                entry.ext = cursor.getString(cursor.getColumnIndex("ext"));
                entry.data = cursor.getBlob(cursor.getColumnIndex("dat"));
                entries.add(entry);
            }
        } catch (SQLException e) {

        } catch (Exception exception) {

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return entries;
    }
}
