/*
 * Caches the server's sample list in a single-table SQLite database behind a lazily created
 * singleton, which opens its writable connection when it is built. After each fetch,
 * SampleWantedEngine replaces the whole table by calling clearAll and then insertAll. It later
 * reads the table back for the names marked verified and for per-name size limits. In insertAll,
 * SampleInfo.path goes into the apk_md5 column and SampleInfo.hash, which the engine fills with
 * the server's size-limit string, goes into size_limit.
 */
package com.baidu.security.samplewanted.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.security.samplewanted.SampleInfo;
import com.baidu.security.samplewanted.common.LoggerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *       样本采集列表缓存
 */
public class SampleWantedCache {
    private SQLiteDatabase database;
    private DbHelper dbHelper;
    private static SampleWantedCache instance;
    private String dbName = "baidu_samplewanted.db";
    /**
     * Any change to this number sends existing installs through onUpgrade or onDowngrade, which
     * drop the table and its cached rows.
     */
    private int dbVersion = 1;

    public static String tableName = "sample_wanted_cache";
    private static final String createTableSql = " create table " + tableName
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, apk_md5 TEXT, size_limit TEXT, verify INTEGER)";

    private SampleWantedCache(Context context){
        dbHelper = new DbHelper(context.getApplicationContext());
        // The connection is opened once and kept for the life of the singleton. Opening it on a
        // fresh install runs DbHelper.onCreate.
        database = dbHelper.getWritableDatabase();
    }

    public static SampleWantedCache getInstance(Context context) {
        if (instance == null) {
            synchronized (SampleWantedCache.class) {
                if (instance == null) {
                    instance = new SampleWantedCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * 清空病毒列表缓存
     */
    public void clearAll() {
        if (database != null) {
            // Removes every row but does not reset the AUTOINCREMENT counter, so new rows keep
            // getting higher _id values.
            database.execSQL(" delete from " + tableName);
        }

    }


    /**
     * 缓存病毒列表
     * @param sampleWantedList 病毒列表
     */
    public void insertAll(List sampleWantedList) {
        // Every element must be a SampleInfo, or the cast throws ClassCastException. Because the
        // transaction is marked successful in finally, any rows inserted before a failing element
        // are still committed.
        database.beginTransaction();
        try {
            for (Object object : sampleWantedList) {
                SampleInfo sampleWanted = (SampleInfo) object;
                ContentValues values = new ContentValues();
                values.put("name", sampleWanted.name);
                values.put("apk_md5", sampleWanted.path);
                values.put("size_limit", sampleWanted.hash);
                values.put("verify", sampleWanted.wanted ? 1 : 0);
                database.insert(tableName, null, values);
            }
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * 获取已验证通过样本name列表缓存
     * @return List<String>
     */
    public List getVerifiedNames() {
        List<String> result = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Reads every row and filters on verify in Java, so a name stored in two verified rows
            // is returned twice.
            cursor = database.query(tableName, null, null, null, null, null, null);
            while(cursor != null && cursor.moveToNext()){
                int verify = cursor.getInt(cursor.getColumnIndex("verify"));
                if (verify ==1){
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    result.add(name);
                    LoggerUtils.i("avscan", " getAllSampleWantedFromDB mSampleWanted : " + name + " ; verify : " + verify);
                }

            }
        } finally {
            if (cursor!= null){
                cursor.close();
            }
        }
        return result;
    }


    /**
     * 根据样本名称获取样本大小限制
     * @param name 样本名称
     * @return long
     */
    public long getSizeLimitByName(String name) {
        long size = 0;
        Cursor cursor = null;
        try {
            cursor = database.query(tableName, null, " name = ? ", new String[] {name}, null, null, null);
            // If several rows share the name, the last one read sets size. A size_limit that is
            // not a number makes Long.parseLong throw NumberFormatException, which leaves this
            // method.
            while(cursor != null && cursor.moveToNext()){
                size = Long.parseLong(cursor.getString(cursor.getColumnIndex("size_limit")));
            }
        } finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        LoggerUtils.i("avscan", "queryLimitSizeByName " + " name : " + name + " ; size : " + size);
        // A missing name or a stored "0" gives the default of 10 * 1024 * 1024 = 10,485,760 bytes.
        return size == 0 ? 10 * 1024 * 1024 : size;
    }
    /**
     * 创建db
     */
    private class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, dbName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LoggerUtils.i("avscan", " SQL : " + createTableSql);
            db.execSQL(createTableSql);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change throws away the cache, which the next fetch fills again.
            if (newVersion != oldVersion) {
                db.execSQL(" drop table if exists " + tableName);
                onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(" drop table if exists " + tableName);
            onCreate(db);
        }

    }
}
