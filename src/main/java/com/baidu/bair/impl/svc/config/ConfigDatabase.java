/*
 * Stores string configuration values by tag in a single SQLite table and reads them back one at a
 * time or by tag prefix. The table is created in the constructor with IF NOT EXISTS instead of in
 * onCreate. Every method is synchronized on the instance, so put's read, delete and insert run as
 * one step against other calls. Errors are swallowed: if the database cannot be opened, db stays
 * null and the methods fall back through their catch blocks, so getString returns the default, put
 * returns false and getAllWithPrefix returns an empty map.
 */
package com.baidu.bair.impl.svc.config;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;
import java.util.Map;

public final class ConfigDatabase extends SQLiteOpenHelper{
    protected SQLiteDatabase db;

    public ConfigDatabase(Context context) {
        super(context, "bairconfigure.db", null, 1);
        try {
            this.db = this.getReadableDatabase();
            // time defaults to the local time of insertion; nothing in this class reads it.
            this.db.execSQL("CREATE TABLE IF NOT EXISTS bair_config_store (id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, dat TEXT, time DATETIME NOT NULL DEFAULT (datetime('now','localtime')))");
        } catch (SQLException exp) {
            exp.printStackTrace();
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes dat under tag, returning false when the same value is already stored. A null dat
     * throws from bindString, which is caught and yields false after any existing row is deleted.
     */
    public final synchronized boolean put(String tag, String dat) {
        boolean result = false;
        // Reading first lets an unchanged value return false, and ConfigManager uses that result
        // to skip its change broadcast.
        String data = getString(tag, null);
        if (data != null) {
            if (data.equals(dat)) {
                return result;
            }
            
            // Deleting before inserting keeps put from leaving two rows for one tag.
            delete(tag);
        }
        
        try {
            SQLiteStatement statement = this.db.compileStatement("insert into bair_config_store(tag, dat) values (?,?)");
            try {
                // endTransaction in finally always closes the transaction; if
                // setTransactionSuccessful was not reached, the insert is rolled back.
                this.db.beginTransaction();
                statement.bindString(1, tag);
                statement.bindString(2, dat);
                statement.executeInsert();
                this.db.setTransactionSuccessful();
            } catch (SQLException ex) {
            } finally {
                this.db.endTransaction();
            }
            
            statement.close();

            result = true;
        } catch (Exception ex) {
        }
        
        return result;
    }
    
    public final synchronized void delete(String tag) {
        try {
            SQLiteStatement statement = this.db.compileStatement("delete from bair_config_store where tag=?");
            try {
                this.db.beginTransaction();
                statement.bindString(1, tag);
                statement.execute();
                this.db.setTransactionSuccessful();
            } catch (SQLException ex) {
            } finally {
                this.db.endTransaction();
            }
            
            statement.close();
        } catch (Exception ex) {
        }
    }
    
    public final synchronized String getString(String tag, String def) {
        Cursor cur = null;
        try {
            cur = this.db.rawQuery("select tag, dat from bair_config_store where tag=?", new String[] { tag });
            String data = null;
            // Only the first matching row is read; a missing row or a NULL dat yields def.
            if (cur.moveToNext()) {
                data = cur.getString(cur.getColumnIndex("dat"));
            }
            
            return data != null ? data : def;
        } catch (SQLException ex) {
            return def;
        } catch (Exception ex) {
            return def;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
    
    public final synchronized Map getAllWithPrefix(String prefix) {
        Map result = new HashMap();
        String selection = "select tag, dat from bair_config_store where tag like ?";
        Cursor cur = null;
        try {
            // LIKE treats '_' in the prefix as a one-character wildcard and, in SQLite, matches
            // ASCII letters regardless of case, so the prefix "net_" also matches "netXtimeout"
            // and "NET_a".
            cur = this.db.rawQuery(selection, new String[] { prefix + "%" });
            while (cur.moveToNext()) {
                // If several rows share a tag, the row read later overwrites the earlier one in
                // the map.
                result.put(cur.getString(cur.getColumnIndex("tag")), cur.getString(cur.getColumnIndex("dat")));
            }

            return result;
        } catch (SQLException ex) {
            return result;
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
}
