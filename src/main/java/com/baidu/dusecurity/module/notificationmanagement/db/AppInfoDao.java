/*
 * Reads and writes per-app rows in the AppInfos table created by DatabaseHelper, converting
 * between AppInfo2 objects and column values. The constructor opens a writable database once, and
 * every method works through that handle. AppInfo2.stateOfDefaultType is stored in the backups1
 * column, which updateBackups and exists also address. Most failures show up as return values of
 * -1, false or null.
 */
package com.baidu.dusecurity.module.notificationmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.dusecurity.module.notificationmanagement.model.AppInfo2;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.ArrayList;

public final class AppInfoDao {
    private final String tag = "AppInfoDao";
    private final String tableName = "AppInfos";

    /**
     * Opened in the constructor; no method here closes it.
     */
    public SQLiteDatabase db;
    private DatabaseHelper helper = null;

    public AppInfoDao(Context context) {
        helper = new DatabaseHelper(context);
        // The first open runs DatabaseHelper.onCreate, which creates the table.
        db = helper.getWritableDatabase();
    }

    public final long add(AppInfo2 appInfo) {
        long result = -1;
        // A null argument returns -1 without touching the database.
        if (appInfo != null) {
            db.beginTransaction();
            try {
                // 构建新行
                ContentValues values = new ContentValues();
                values.put("appName", appInfo.appName);
                values.put("packageName", appInfo.packageName);
                values.put("type", appInfo.type);
                // stateOfDefaultType is persisted under backups1.
                values.put("backups1", appInfo.stateOfDefaultType);

                 // insert gives the new row id, or -1 if the row could not be inserted.
                 result = db.insert(tableName, null, values);

                db.setTransactionSuccessful();// 设置事务标志为成功，当结束事务时就会提交事务
            } catch (Exception e) {
                DebugLog.logError();
                result = -1;
            } finally {
                // Commits if setTransactionSuccessful was reached, otherwise rolls back.
                db.endTransaction(); // 提交事务
            }
        }
        return result;
    }

    /**
     * Inserts all entries in one transaction and returns the last inserted row id. It returns 0
     * for an empty list or one where every appName is null, and -1 for a null list or an
     * exception. An exception, such as one from a null element, rolls back the whole batch.
     */
    public final long addList(ArrayList paramArrayList) {
        long result = -1;
        if (paramArrayList == null) {
            return result;
        }
        result = 0;
        db.beginTransaction();
        try {
            for (int i = 0; i < paramArrayList.size(); i++) {
                AppInfo2 appInfo = (AppInfo2) paramArrayList.get(i);
                // Skipped entries do not change the result.
                if (appInfo.appName == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("appName", appInfo.appName);
                values.put("packageName", appInfo.packageName);
                values.put("type", appInfo.type);
                values.put("backups1", appInfo.stateOfDefaultType);

                result = db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception localException) {
            DebugLog.logError();
            result = -1;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public final int updateType(String packageName, String newType) {
        int result = -1;
        // A closed database or an exception leaves -1; otherwise the number of updated rows, 0 if
        // the package has none, with every row for that package changed.
        if (db.isOpen())
        {
            try
            {
                ContentValues localContentValues = new ContentValues();
                localContentValues.put("type", newType);
                result = db.update(tableName, localContentValues, "packageName=?",
                        new String[]{packageName});
            } catch (Exception localException)
            {
            }
        }

        return result;
    }

    public final int updateBackups(String packageName, String newBackups) {
        int result = -1;
        // Like updateType but writes backups1, the column that add fills from stateOfDefaultType.
        if (db.isOpen())
        {
            try
            {
                ContentValues value = new ContentValues();
                value.put("backups1", newBackups);
                result = db.update(tableName, value, "packageName=?",
                        new String[]{packageName});

            } catch (Exception localException)
            {
            }
        }

        return result;
    }

    public final int deleteByPackageName(String packageName) {
        int result = -1;
        // A null package returns -1; otherwise the number of deleted rows.
        if (packageName != null)
            try
            {
                result = db.delete(tableName, "packageName=?",
                        new String[]{packageName});
            } catch (Exception localException)
            {
                DebugLog.logError();
            }

        return result;
    }

    /**
     * True when at least one row has both this package and this backups1 value; a null package or
     * a query failure gives false.
     */
    public final boolean exists(String packageName, String backups) {
        boolean flag = false;
        if (packageName == null) {
            return false;
        }
        try {
            Cursor localCursor = db.query(tableName, null,
                    "packageName=? and backups1=?", new String[] { packageName,
                            backups }, null, null, null);
            flag = localCursor.moveToNext();
            localCursor.close();
        } catch (Exception localException) {
            DebugLog.logError();
            return false;
        }

        return flag;
    }

    /**
     * Loads every row into a new AppInfo2; label, flag and timestamp keep their defaults because
     * the table has no such columns. An empty table gives an empty list, and an exception while
     * reading gives null.
     */
    public final ArrayList queryAll() {
        ArrayList result = null;

        ArrayList list = new ArrayList();
        Cursor cursor = db.query(tableName, null, null, null, null, null,
                null);
        db.beginTransaction();
        try {
            while (cursor.moveToNext()) {
                AppInfo2 appInfo = new AppInfo2();
                appInfo.appName = cursor
                        .getString(cursor.getColumnIndex("appName"));
                appInfo.packageName = cursor.getString(cursor
                        .getColumnIndex("packageName"));
                appInfo.type = cursor.getString(cursor.getColumnIndex("type"));
                appInfo.stateOfDefaultType = cursor.getString(cursor.getColumnIndex("backups1"));

                list.add(appInfo);

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLog.logError();
            return result;
        } finally {
            db.endTransaction();
        }
        cursor.close();
        return list;
    }
}
