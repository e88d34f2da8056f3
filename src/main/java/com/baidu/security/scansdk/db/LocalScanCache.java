/*
 * Caches local file-scan results in SQLite, keyed by file MD5 and stored as Java-serialized
 * FileScanResult blobs. saveResult serializes a result and hands the bytes to saveResultBytes,
 * which inserts them with updated = 0. getResult deserializes the cached entry for one MD5.
 * getPendingResults collects the rows still flagged 0 as parsed JSON keyed by row id, and
 * markUpdated sets those ids to 1. One shared instance wraps the helper, and every call fetches
 * its handle through getDatabase.
 */
package com.baidu.security.scansdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.security.samplewanted.common.LoggerUtils;
import com.baidu.security.scansdk.model.FileScanResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalScanCache {

    private LocalScanOpenHelper helper;

    /**
     * Called on every operation. SQLiteOpenHelper keeps the opened database, so repeated calls
     * reuse the same handle.
     */
    public SQLiteDatabase getDatabase(){
        return helper.getWritableDatabase();
    }

    private String dbName = "baidu_localscan.db";
    private int dbVersion = 3;

    /**
     * Names of the three tables that dropTables removes. Only scanTable is created by this class.
     */
    public static String scanTable = "local_scan_cache";

    public static String packageTable = "local_package_cache";

    public static String certTable = "local_cert_cache";

    /**
     * ON CONFLICT REPLACE makes a second insert for the same MD5 delete the old row and add a new
     * one. The new row gets a fresh _id and updated falls back to 0, so the result becomes pending
     * again.
     */
    private String createTableSql = "create table " + scanTable
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "sf_md5 TEXT UNIQUE ON CONFLICT REPLACE,"
            + "updated INTEGER DEFAULT 0,"
            + "result BLOB)";


    private LocalScanCache(Context context) {
        helper = new LocalScanOpenHelper(context.getApplicationContext());
    }

    private static LocalScanCache instance;

    /**
     * Double-checked lazy creation under the class lock. The helper keeps the application context
     * rather than the caller's.
     */
    public static LocalScanCache getInstance(Context context) {
        if (instance == null) {
            synchronized(LocalScanCache.class) {
                if (instance == null) {
                    instance = new LocalScanCache(context);
                }
            }
        }
        return instance;
    }


    private class LocalScanOpenHelper extends SQLiteOpenHelper {

        public LocalScanOpenHelper(Context context) {
            super(context, dbName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LoggerUtils.i("avscan", "  localScanDb onCreate ");
            db.execSQL(createTableSql);
        }

        private void dropTables(SQLiteDatabase db) {
            LoggerUtils.i("avscan", " localScanDb dropTables");
            db.execSQL("drop table if exists " + scanTable);
            db.execSQL("drop table if exists " + packageTable);
            db.execSQL("drop table if exists " + certTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                dropTables(db);
                onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, final int newVersion) {
            LoggerUtils.i("avscan", " onDowngrade localScanDb oldVersion : " + oldVersion + " ; newVersion : " + newVersion);
            if (oldVersion != newVersion) {
                dropTables(db);
                onCreate(db);
            }
        }

    }

    // get all records that wait to be updated
    public Map getPendingResults() {
        // Returns a map from row _id (Integer) to the JSONObject parsed from each pending result's
        // jsonResult. Rows that fail to deserialize or parse are left out but stay at updated = 0.
        Cursor cursor = null;
        Map result = new HashMap();
        try {
            cursor = getDatabase().query(scanTable, new String[] {
                    "_id", "result"
            }, "updated=0", null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        byte[] blob = cursor.getBlob(cursor.getColumnIndex("result"));
                        ByteArrayInputStream bais = null;
                        ObjectInputStream oin = null;
                        FileScanResult r = null;
                        // Reverses saveResult's Java serialization; the blob must hold a
                        // FileScanResult written by a compatible class.
                        try {
                            bais = new ByteArrayInputStream(blob);
                            oin = new ObjectInputStream(bais);
                            r = (FileScanResult) oin.readObject();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                bais.close();
                            } catch (Exception e) {
                            }
                            try {
                                oin.close();
                            } catch (Exception e) {
                            }
                        }
                        if (r != null) {
                            try {
                                JSONObject json = new JSONObject(r.jsonResult);
                                result.put(id, json);
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Drops and recreates only the scan table inside one transaction, clearing all cached results
     * and pending flags.
     */
    public void recreateTables(){
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            db.execSQL("drop table if exists " + scanTable);
            db.execSQL(createTableSql);
            db.setTransactionSuccessful();
        } catch (IllegalArgumentException illegalArgumentException){
            illegalArgumentException.printStackTrace();
        } finally {
            try {
                // The transaction is ended only when this thread holds the database lock, which
                // covers the case where beginTransaction itself threw.
                if(null != db && db.isDbLockedByCurrentThread()) {
                    db.endTransaction();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Serializes the result to bytes with Java object serialization. If serialization fails, the
     * blob stays null and nothing is saved.
     */
    public void saveResult(String md5, FileScanResult result) {
        byte[] blob = null;
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oout = null;
        try {
            baos = new ByteArrayOutputStream();
            oout = new ObjectOutputStream(baos);
            oout.writeObject(result);
            oout.flush();
            blob = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (Exception e) {
            }
            try {
                oout.close();
            } catch (Exception e) {
            }
        }
        if (blob != null && blob.length > 0) {
            saveResultBytes(md5, blob);
        }
    }

    /**
     * A plain insert: because of the unique REPLACE constraint, this also overwrites any earlier
     * result for the same MD5.
     */
    public synchronized void saveResultBytes(String md5, byte[] result) {
        ContentValues values = new ContentValues();
        values.put("sf_md5", md5);
        values.put("result", result);
        try {
            getDatabase().insert(scanTable, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first matching row; the unique sf_md5 column allows at most one. Returns null
     * when the row is absent or cannot be deserialized.
     */
    public FileScanResult getResult(String md5) {
        Cursor cursor = null;
        FileScanResult result = null;
        try {
            cursor = getDatabase().query(scanTable, new String[] {
                    "sf_md5", "result"
            }, "sf_md5=?", new String[] {String.valueOf(md5)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("result"));
                    ByteArrayInputStream bais = null;
                    ObjectInputStream oin = null;
                    try {
                        bais = new ByteArrayInputStream(blob);
                        oin = new ObjectInputStream(bais);
                        result = (FileScanResult) oin.readObject();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            bais.close();
                        } catch (Exception e) {
                        }
                        try {
                            oin.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Expects Integer row ids, such as the keys of the map from getPendingResults, and flags each
     * one as updated.
     */
    public void markUpdated(Set ids) {
        Iterator it = ids.iterator();
        while (it.hasNext()) {
            Integer id = (Integer) it.next();
            ContentValues values = new ContentValues();
            values.put("updated", 1);
            try {
                // Each id gets its own update, so a failure on one id is logged and the loop moves
                // on to the rest.
                getDatabase().update(scanTable, values, "_id=" + id, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
