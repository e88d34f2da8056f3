/*
 * Creates and opens the AppInfos.db SQLite file at version 1 and defines the AppInfos table used
 * by AppInfoDao.
 */
package com.baidu.dusecurity.module.notificationmanagement.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper
{
  /**
   * SQLite does not enforce varchar(20), so longer values are stored whole; onCreate executes its
   * own copy of this text, not this field.
   */
  final String createTableSql = "create table AppInfos(id integer primary key autoincrement,appName varchar(20),packageName varchar(20),type varchar(20),appIcon BLOB,backups1 varchar(20),backups2 varchar(20))";

  public DatabaseHelper(Context paramContext)
  {
    // Raising the version makes SQLiteOpenHelper call onUpgrade for existing files.
    super(paramContext, "AppInfos.db", null, 1);
  }

  @Override
  public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
      // Runs only when the database file does not exist yet, so an installed database keeps its
      // first schema.
      paramSQLiteDatabase.execSQL("create table AppInfos(id integer primary key autoincrement,appName varchar(20),packageName varchar(20),type varchar(20),appIcon BLOB,backups1 varchar(20),backups2 varchar(20))");
  }

  /**
   * Empty, so a version bump would leave existing tables unchanged.
   */
  @Override
  public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
  }
}
