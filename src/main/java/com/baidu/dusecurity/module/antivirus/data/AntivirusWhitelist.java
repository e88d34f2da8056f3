/*
 * Keeps a package whitelist in a SQLite database of package names and signature MD5s, shared
 * through one lazily created instance. The database is seeded from the bundled asset on first use
 * and looked up by package and signature. replaceDatabase swaps in a downloaded file and drops the
 * cached handle, so the next lookup reopens it. getSignMd5 produces the value that lookups compare
 * against.
 */
package com.baidu.dusecurity.module.antivirus.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.xsecurity.common.util.file.FileUtils;
import com.baidu.xsecurity.common.util.logging.DebugLog;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

public final class AntivirusWhitelist extends SQLiteOpenHelper
{
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AntivirusWhitelist instance;
    /**
     * Opened lazily by isWhiteListed and reset to null by replaceDatabase; both methods are
     * synchronized, so they never race on it.
     */
    private SQLiteDatabase database;

    private AntivirusWhitelist(Context context) {
        super(context, "antivirus_white_list.db", null, 5);
        File dbFile = context.getDatabasePath("antivirus_white_list.db");
        // When the copy fails, only an error is logged, and the helper later opens a new empty
        // database whose table onCreate creates.
        if (!dbFile.exists()) {
            try {
                FileUtils.copyStreamToFile(context.getAssets().open("antivirus_white_list.db"), dbFile);
            } catch (IOException e) {
                DebugLog.logError();
            }
        }
    }

    public static AntivirusWhitelist getInstance(Context context) {
        if (instance == null) {
            synchronized (AntivirusWhitelist.class) {
                if (instance == null) {
                    instance = new AntivirusWhitelist(context);
                }
            }
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS white_list(_id integer primary key, pkg text, signmd5 text )");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // do nothing
    }

    public final synchronized boolean isWhiteListed(String packageName, String signMd5) {
        Cursor cursor = null;
        if (database == null) {
            database = getReadableDatabase();
        }

        try {
            cursor = database.query("white_list",
                    new String[] { "signmd5" }, "pkg = ?",
                    new String[] { packageName }, null, null, null);
            while (cursor.moveToNext()) {
                String tmpMd5 = cursor.getString(cursor.getColumnIndex("signmd5"));
                // A row whose signmd5 holds this fixed string matches the package for any
                // signature.
                if (tmpMd5.equals(signMd5) || "608291140".equals(tmpMd5))
                        return true;
            }
        }
        catch (Exception e) {
            // Any query error counts as not whitelisted.
            return false;
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * The value the table's signmd5 column holds for an installed package: the MD5 of its first
     * signing certificate, in lower-case hex; null when the package or its signature is unknown.
     */
    public static String getSignMd5(Context context, String packageName) {
        try {
            android.content.pm.Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, android.content.pm.PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The new file is moved onto the live database path, and the open handle is then closed so the
     * next isWhiteListed call opens the moved file. The method returns whether the rename
     * succeeded.
     */
    public final synchronized boolean replaceDatabase(Context context, File src) {
        Context appContext = context.getApplicationContext();
        boolean success = src.renameTo(appContext.getDatabasePath("antivirus_white_list.db"));
        if (database != null) {
            database.close();
            database = null;
        }

        return success;
    }
}
