/*
 * Routes reads and writes of SharedPreferences files through a ContentProvider, so every access
 * runs in the provider's own process rather than the caller's. The static helpers pack the file
 * name, key, type code and value into ContentValues and send them to one URI. Writes go through
 * update. Reads go through insert, which answers with a Uri whose string form is the stored value,
 * and the helper parses that string back. delete serves either as a contains check or as a remove.
 * The authority, base URI and matcher are shared static state built from the package name, and
 * every entry point builds them before use.
 */
package com.baidu.dusecurity.util.shareprefs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.sw.log.LogUtils;

public class SharedPrefsProvider extends ContentProvider {

    /**
     * Shared by the static helpers and the provider instance; initUriMatcher fills all three
     * together.
     */
    private static volatile UriMatcher uriMatcher;
    private static volatile String authority;
    private static volatile Uri baseUri;

    private static void initUriMatcher(Context context) {
        if (uriMatcher == null || baseUri == null || authority == null) {
            synchronized (SharedPrefsProvider.class) {
                if (uriMatcher == null || baseUri == null || authority == null) {
                    authority = context.getPackageName() + ".provider.configs";
                    baseUri = Uri.parse("content://" + authority + "/shared_prefs");
                    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                    uriMatcher.addURI(authority, "shared_prefs", 1);
                }
            }
        }
    }

    /**
     * 修改 long 配置
     */
    public static void putLong2(Context context, String prefsName, String key, long value) {
        initUriMatcher(context);

        ContentValues cv = buildLongValues(prefsName, key, value);
        // The file name is also passed as the selection, because update refuses a null or empty
        // selection: it returns 256 and writes nothing. The returned count is ignored here.
        context.getContentResolver().update(baseUri, cv, prefsName, null);
    }

    /**
     * 修改 String 配置
     */
    public static void putString2(Context context, String prefsName, String key, String value) {
        initUriMatcher(context);

        ContentValues cv = buildStringValues(prefsName, key, value);
        context.getContentResolver().update(baseUri, cv, prefsName, null);
    }

    /**
     * 修改 boolean 配置
     */
    public static void putBoolean2(Context context, String prefsName, String key, boolean value) {
        initUriMatcher(context);

        ContentValues cv = buildBooleanValues(prefsName, key, value);
        context.getContentResolver().update(baseUri, cv, prefsName, null);
    }

    /**
     * 获取 long 配置
     */
    public static long getLong(Context context, String prefsName, String key, long defValue) {
        initUriMatcher(context);

        // The default travels as prefs_value so the provider can return it when the key is absent.
        // insert acts as a read here: a stored 42 comes back as the Uri "42", and toString then
        // parseLong yields 42. A null Uri keeps defValue, and any exception, such as a reply that
        // won't parse, is logged and also leaves defValue.
        ContentValues cv = buildLongValues(prefsName, key, defValue);
        long value = defValue;
        try {
            Uri uri = context.getContentResolver().insert(baseUri, cv);
            if (uri != null) {
                String temp = uri.toString();
                value = Long.parseLong(temp);
            }
        } catch (Exception e) {
            LogUtils.error();
        }
        return value;
    }

    /**
     * 获取 string 配置
     */
    public static String getString(Context context, String prefsName, String key, String defValue) {
        initUriMatcher(context);

        ContentValues cv = buildStringValues(prefsName, key, defValue);
        String value = defValue;
        try {
            Uri uri = context.getContentResolver().insert(baseUri, cv);
            if (uri != null) {
                value = uri.toString();
                // The provider swaps a null default for this marker, because the answer must
                // become a Uri string. Mapping it back here means a missing key with a null
                // defValue returns null.
                if ("dx^null".equals(value)) {
                    value = null;
                }
            }
        } catch (Exception e) {
            LogUtils.error();
        }
        return value;
    }

    /**
     * 获取 boolean 配置
     */
    public static boolean getBoolean(Context context, String prefsName, String key, boolean defValue) {
        initUriMatcher(context);

        ContentValues cv = buildBooleanValues(prefsName, key, defValue);
        boolean value = defValue;
        try {
            Uri uri = context.getContentResolver().insert(baseUri, cv);
            if (uri != null) {
                String temp = uri.toString();
                // parseBoolean gives true only for "true", ignoring case, so any other reply reads
                // as false instead of throwing.
                value = Boolean.parseBoolean(temp);
            }
        } catch (Exception e) {
            LogUtils.error();
        }
        return value;
    }

    /**
     * Type code 4 marks boolean; the codes used by the builders must match the switches in insert
     * and update.
     */
    private static ContentValues buildBooleanValues(String prefsName, String key, boolean value) {
        ContentValues cv = new ContentValues();
        cv.put("prefs_file", prefsName);
        cv.put("prefs_value_type", 4);
        cv.put("prefs_key", key);
        cv.put("prefs_value", value);
        return cv;
    }

    private static ContentValues buildStringValues(String prefsName, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("prefs_file", prefsName);
        cv.put("prefs_value_type", 3);
        cv.put("prefs_key", key);
        cv.put("prefs_value", value);
        return cv;
    }

    /**
     * Type code 2 marks long.
     */
    private static ContentValues buildLongValues(String prefsName, String key, long value) {
        ContentValues cv = new ContentValues();
        cv.put("prefs_file", prefsName);
        cv.put("prefs_value_type", 2);
        cv.put("prefs_key", key);
        cv.put("prefs_value", value);
        return cv;
    }

    @Override
    public boolean onCreate() {
        // Builds the matcher in the provider's process, since getType, insert, delete and update
        // read uriMatcher without initializing it.
        initUriMatcher(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        // Reads are served through insert, so query always returns null.
        return null;
    }

    @Override
    public String getType(Uri uri) {

        switch (uriMatcher.match(uri)) {
            case 1:
                // Code 1 is the only URI the matcher knows; any other URI is rejected.
                return authority + ".shared_prefs";
            default:
                throw new IllegalArgumentException("Unsupported URI : " +uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        switch (uriMatcher.match(uri)) {
            case 1:
                Context context = getContext();
                String prefsName = contentValues.getAsString("prefs_file");
                SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                // The values must carry prefs_value_type, and prefs_value for the chosen type,
                // because both are unboxed from wrapper objects. Each case reads the key with the
                // sent value as its default and returns the result as a Uri string.
                int type = contentValues.getAsInteger("prefs_value_type");
                String key = contentValues.getAsString("prefs_key");
                // 类型: 1 int, 2 long, 3 String, 4 boolean, 5 float
                switch (type) {
                    case 2:
                        long lv = prefs.getLong(key, contentValues.getAsLong("prefs_value"));
                        return Uri.parse(String.valueOf(lv));
                    case 3:
                        String sDefV = contentValues.getAsString("prefs_value");
                        // A null default becomes the marker "dx^null" so Uri.parse always gets a
                        // string; getString maps the marker back to null.
                        String sv = prefs.getString(key, sDefV == null ? "dx^null" : sDefV);
                        return Uri.parse(sv);
                    case 1:
                        int iv = prefs.getInt(key, contentValues.getAsInteger("prefs_value"));
                        return Uri.parse(String.valueOf(iv));
                    case 4:
                        boolean bv = prefs.getBoolean(key, contentValues.getAsBoolean("prefs_value"));
                        return Uri.parse(String.valueOf(bv));
                    case 5:
                        float fv = prefs.getFloat(key, contentValues.getAsFloat("prefs_value"));
                        return Uri.parse(String.valueOf(fv));
                }
                // An unknown type code returns null, which the static getters treat as a reason to
                // keep their default.
                return null;
            default:
                throw new IllegalArgumentException("Unsupported URI : " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String tableName, String[] strings) {
        new StringBuilder("Contains or delete value. Prefs file : ").append(tableName).append(" ,type : ")
                .append(strings[0]).append(" ,key : ").append(strings[1]);
        LogUtils.debug();
        // The selection names the preferences file, selectionArgs[0] holds an operation code and
        // selectionArgs[1] the key. Code 0 returns 1 if the key exists and 0 if it doesn't; code 1
        // removes the key and returns 1. strings must hold at least two entries, since both are
        // read before the URI is matched.
        switch (uriMatcher.match(uri)) {
            case 1:
                int type = Integer.valueOf(strings[0]);//0 判断是否存在，1 删除该值
                if (type == 0) {
                    return getContext().getSharedPreferences(tableName, Context.MODE_PRIVATE).contains(strings[1]) ? 1 : 0;
                } else if (type == 1) {
                    // apply() changes the in-memory values at once and writes to disk in the
                    // background.
                    getContext().getSharedPreferences(tableName, Context.MODE_PRIVATE).edit().remove(strings[1]).apply();
                    return 1;
                }
            default:
                throw new IllegalArgumentException("Unsupported URI : " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {

        // A null ContentValues or an empty selection returns 256 without touching any file; a
        // processed write returns 257.
        if(contentValues == null || TextUtils.isEmpty(s)){
            LogUtils.debug();
            return 256;
        }

        switch (uriMatcher.match(uri)) {
            case 1:
                Context context = getContext();
                String prefsName = contentValues.getAsString("prefs_file");
                SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                int type = contentValues.getAsInteger("prefs_value_type");
                String key = contentValues.getAsString("prefs_key");
                new StringBuilder("Put prefs value. Prefs file : ").append(prefsName).append(" ,key : ")
                        .append(key).append(" ,type : ").append(type);
                LogUtils.debug();
                // Each case writes through its own editor and apply(). An unknown type code writes
                // nothing but still returns 257.
                switch (type) {
                    case 2:
                        long lv = contentValues.getAsLong("prefs_value");
                        prefs.edit().putLong(key, lv).apply();
                        break;
                    case 3:
                        String sv = contentValues.getAsString("prefs_value");
                        prefs.edit().putString(key, sv).apply();
                        break;
                    case 1:
                        int iv = contentValues.getAsInteger("prefs_value");
                        prefs.edit().putInt(key, iv).apply();
                        break;
                    case 4:
                        boolean bv = contentValues.getAsBoolean("prefs_value");
                        prefs.edit().putBoolean(key, bv).apply();
                        break;
                    case 5:
                        float fv = contentValues.getAsFloat("prefs_value");
                        prefs.edit().putFloat(key, fv).apply();
                        break;
                }
                return 257;
            default:
                throw new IllegalArgumentException("Unsupported URI : " +uri);
        }
    }
}
