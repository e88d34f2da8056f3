/*
 * Keeps a SQLite cache of cloud scan verdicts: one table of app records keyed by APK MD5, and one
 * table of threat descriptions keyed by threat name. An app row stores its malware names as one
 * comma-joined string, and each name points to a row in the threat table. Saving an app writes its
 * row first and then each of its threat descriptions. Reading an app splits the names again and
 * loads every matching description. If any description is missing, the whole app lookup counts as
 * a miss. All reads and writes go through the single database handle that the one shared instance
 * opens.
 */
package com.baidu.security.scansdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.model.AppInfo;
import com.baidu.security.scansdk.model.ThreatDes;

public class CloudScanCache {
    private CacheOpenHelper helper;

    /**
     * Opened once in the constructor and used by every query afterwards; it is read-only if the
     * writable open failed.
     */
    private SQLiteDatabase database;

    private String dbName = "cs_cloudscancache.db";
    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes
     * both tables.
     */
    private int dbVersion = 3;

    private Context context;

    private CloudScanCache(Context context) {
        helper = new CacheOpenHelper(context);
        // If opening for writing throws, the constructor waits one second and falls back to a
        // readable handle, so later writes on that handle may fail.
        try {
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            database = helper.getReadableDatabase();
            e.printStackTrace();
        }
        this.context = context;
    }

    private static CloudScanCache instance = null;

    /**
     * Lazily builds the one shared instance under the class lock; only the Context from the first
     * call is used.
     */
    public synchronized static CloudScanCache getInstance(Context context) {
        if (instance == null) {
            instance = new CloudScanCache(context);
        }
        return instance;
    }

    private class CacheOpenHelper extends SQLiteOpenHelper {

        public CacheOpenHelper(Context context) {
            super(context, dbName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The md5 primary key allows one app row per MD5. malwarenames holds names joined by
            // commas, for example "a,b".
            String appinfo = "create table appinfo (md5 TEXT PRIMARY KEY, sha1 TEXT, appPackName TEXT, apkPath TEXT, apkVersion TEXT, type TEXT, subType TEXT, appLevel INTEGER, malwarenames TEXT,insert_time LONG )";
            db.execSQL(appinfo);

            String threatinfo = "create table threatinfo (name TEXT PRIMARY KEY, description TEXT, rating TEXT, risk TEXT, privacy TEXT, insert_time LONG )";
            db.execSQL(threatinfo);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops both tables and recreates them empty, so cached verdicts do
            // not survive an upgrade.
            if (oldVersion != newVersion) {
                db.execSQL("drop table if exists appinfo");
                db.execSQL("drop table if exists threatinfo");
                onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

    public void clearAll() {
        clearAppInfo();
        clearThreatInfo();
    }

    public void clearAppInfo() {
        try {
            database.execSQL("delete from appinfo");
        } catch (Exception e) {
        }
    }

    public void clearThreatInfo() {
        try {
            database.execSQL("delete from threatinfo");
        } catch (Exception e) {
        }
    }

    /**
     * Looks up one app by MD5; returns null when there is no row, the row is stale, or a
     * referenced threat description is not cached.
     */
    public AppInfo getAppInfo(String md5, boolean checkTimeout) {
        String condition = "md5 = ?";
        AppInfo appInfo = queryAppInfo(checkTimeout, condition, new String[]{md5});
        return appInfo;
    }

    /**
     * Fills a single AppInfo from every matching row, so with several rows the last one's scalar
     * fields win. The finally block closes the cursor even on an early return.
     */
    private AppInfo queryAppInfo(boolean checkTimeout, String condition, String[] args) {
        Cursor cursor = null;
        AppInfo appInfo = null;
        try {
            cursor = database.query("appinfo", null, condition, args, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            appInfo = new AppInfo();
            while (cursor.moveToNext()) {
                long insert_time = cursor.getLong(cursor.getColumnIndex("insert_time"));
                long now = System.currentTimeMillis();
                // The age check is skipped unless checkTimeout is true. A row written at time t
                // becomes stale once the current time passes t + CACHE_TIMEOUT.
                if (now - insert_time > CommonConst.CACHE_TIMEOUT && checkTimeout) {
                    return null;
                }
                appInfo.sigSHA1 = cursor.getString(cursor.getColumnIndex("sha1"));
                appInfo.md5 = cursor.getString(cursor.getColumnIndex("md5"));
                appInfo.type = cursor.getString(cursor.getColumnIndex("type"));
                appInfo.subType = cursor.getString(cursor.getColumnIndex("subType"));
                appInfo.appPackName = cursor.getString(cursor.getColumnIndex("appPackName"));
                appInfo.apkPath = cursor.getString(cursor.getColumnIndex("apkPath"));
                appInfo.apkVersion = cursor.getInt(cursor.getColumnIndex("apkVersion"));
                appInfo.appLevel = cursor.getInt(cursor.getColumnIndex("appLevel"));
                String malwarenames = cursor.getString(cursor.getColumnIndex("malwarenames"));
                // Splits the stored string back into names, so "a,b" yields the entries "a" and
                // "b". Each name is resolved in the threat table with no age check.
                if (!TextUtils.isEmpty(malwarenames)) {
                    String[] split = malwarenames.split(",");
                    for (String str : split) {
                        appInfo.malwareNames.add(str);
                        ThreatDes mInfo = null;
                        try {
                            mInfo = getThreatDes(str, false);
                        } catch (Exception e) {

                        }
                        // One unresolved name, whether the row is absent or the lookup threw,
                        // makes the whole app result null, so the caller treats it as a cache
                        // miss.
                        if (mInfo == null) {
                            return null;
                        }
                        appInfo.malwareList.add(mInfo);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appInfo;
    }

    /**
     * Loads a threat description by name. It returns null when no row exists, or when checkTimeout
     * is set and the row is older than CACHE_TIMEOUT.
     */
    public ThreatDes getThreatDes(String name, boolean checkTimeout) {
        String condition = "name = ?";
        String[] args = new String[]{name};
        Cursor cursor = null;
        ThreatDes threatDes = null;
        try {
            cursor = database.query("threatinfo", null, condition, args, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            threatDes = new ThreatDes();
            while (cursor.moveToNext()) {
                long insert_time = cursor.getLong(cursor.getColumnIndex("insert_time"));
                long now = System.currentTimeMillis();
                if (now - insert_time > CommonConst.CACHE_TIMEOUT && checkTimeout) {
                    return null;
                }
                threatDes.name = cursor.getString(cursor.getColumnIndex("name"));
                threatDes.description = cursor.getString(cursor.getColumnIndex("description"));
                threatDes.rating = cursor.getString(cursor.getColumnIndex("rating"));
                String risk = cursor.getString(cursor.getColumnIndex("risk"));
                String privacy = cursor.getString(cursor.getColumnIndex("privacy"));
                // risk and privacy are stored comma-joined, like malwarenames, and are split back
                // into their lists here.
                if (!TextUtils.isEmpty(risk)) {
                    String[] split = risk.split(",");
                    for (String str : split) {
                        threatDes.risk.add(str);
                    }
                }
                if (!TextUtils.isEmpty(privacy)) {
                    String[] split = privacy.split(",");
                    for (String str : split) {
                        threatDes.privacy.add(str);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return threatDes;
    }


    /**
     * Synchronized on the instance, so concurrent saves of the same MD5 cannot both choose insert.
     */
    public synchronized void saveAppInfo(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        String now = String.valueOf(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        // Joins the names with commas and removes the trailing comma: ["a","b"] becomes "a,b" and
        // an empty list becomes "".
        String malwareNames = "";
        for (String str : appInfo.malwareNames) {
            malwareNames += str + ",";
        }
        if (!TextUtils.isEmpty(malwareNames)) {
            malwareNames = malwareNames.substring(0, malwareNames.length() - 1);
        }
        values.put("md5", appInfo.md5);
        values.put("sha1", appInfo.sigSHA1);
        values.put("appPackName", appInfo.appPackName);
        values.put("apkPath", appInfo.apkPath);
        values.put("apkVersion", appInfo.apkVersion);
        values.put("appLevel", appInfo.appLevel);
        values.put("type", appInfo.type);
        values.put("subType", appInfo.subType);
        values.put("malwarenames", malwareNames);
        values.put("insert_time", now);
        String condition = "md5 = ?";
        String[] args = new String[]{appInfo.md5};
        Cursor cursor = null;
        try {
            // Acts as an upsert: it inserts when no row has this MD5, otherwise it overwrites the
            // row and refreshes insert_time.
            cursor = database.query("appinfo", null, condition, args, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                database.insert("appinfo", null, values);
            } else {
                database.update("appinfo", values, condition, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Threat rows are written after the app row. A failure for any one description is ignored,
        // but it later makes getAppInfo return null for this app.
        for (ThreatDes mInfo : appInfo.malwareList) {
            try {
                saveThreatDes(mInfo);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Upserts a threat description by name, joining risk and privacy the same way saveAppInfo
     * joins malware names.
     */
    public synchronized void saveThreatDes(ThreatDes mInfo) {
        ContentValues values = new ContentValues();
        String risk = "";
        for (String str : mInfo.risk) {
            risk += str + ",";
        }
        String privacy = "";
        for (String str : mInfo.privacy) {
            privacy += str + ",";
        }
        if (!TextUtils.isEmpty(risk)) {
            risk = risk.substring(0, risk.length() - 1);
        }
        if (!TextUtils.isEmpty(privacy)) {
            privacy = privacy.substring(0, privacy.length() - 1);
        }
        values.put("name", mInfo.name);
        values.put("description", mInfo.description);
        values.put("rating", mInfo.rating);
        values.put("risk", risk);
        values.put("privacy", privacy);
        // A new timestamp on every save restarts the age that getThreatDes checks.
        values.put("insert_time", System.currentTimeMillis());
        String condition = "name = ?";
        String[] args = new String[]{mInfo.name};
        Cursor cursor = null;
        try {
            cursor = database.query("threatinfo", null, condition, args, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                database.insert("threatinfo", null, values);
            } else {
                database.update("threatinfo", values, condition, args);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
