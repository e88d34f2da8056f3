/*
 * Lets any process of the app read and write SharedPreferences held by the process hosting this
 * provider, using ordinary ContentResolver calls as the transport. The static put methods pack
 * file name, type code, key and value into ContentValues and call update(). The static get methods
 * pack the default value the same way and call insert(), which returns the stored value as the
 * text of a Uri that the caller parses back. Type codes are 1 int, 2 long, 3 string, 4 boolean and
 * 5 float, and delete() answers contains and remove requests. The authority, base Uri and matcher
 * are shared static state, built lazily from the package name.
 */
package com.baidu.xsecurity.common.util.shareprefs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * ContentProvider through which other processes read and write SharedPreferences.
 * Reads go through insert(), writes through update(), contains/remove through delete().
 */
public class SharedPrefsProvider extends ContentProvider {
    /**
     * This is the only code the matcher returns, for the shared_prefs path; every other Uri is
     * rejected with IllegalArgumentException.
     */
    private static final int MATCH_TYPE_SP = 1;
    private static volatile Uri baseUri;
    private static volatile String authority;
    private static volatile UriMatcher uriMatcher;

    private static void ensureInitialized(Context context) {
        if (uriMatcher == null || baseUri == null || authority == null) {
            synchronized (SharedPrefsProvider.class) {
                if (uriMatcher == null || baseUri == null || authority == null) {
                    authority = context.getPackageName() + ".provider.configs";
                    baseUri = Uri.parse("content://" + authority + "/shared_prefs");
                    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                    uriMatcher.addURI(authority, "shared_prefs", MATCH_TYPE_SP);
                }
            }
        }
    }

    /**
     * Save a long to sharedprefs.
     *
     */
    public static void putLong(Context context, String fileName, String key, long value) {
        ensureInitialized(context);
        ContentValues values = buildLongValues(fileName, key, value);
        // The file name goes in as the selection as well as inside values; update() answers an
        // empty selection with 256 and writes nothing. The returned code is ignored here.
        context.getContentResolver().update(baseUri, values, fileName, null);
    }

    /**
     * Save a string to sharedprefs.
     *
     */
    public static void putString(Context context, String fileName, String key, String value) {
        ensureInitialized(context);
        ContentValues values = buildStringValues(fileName, key, value);
        context.getContentResolver().update(baseUri, values, fileName, null);

    }

    /**
     * Save a boolean to sharedprefs.
     *
     */
    public static void putBoolean(Context context, String fileName, String key, boolean value) {
        ensureInitialized(context);
        ContentValues values = buildBooleanValues(fileName, key, value);
        context.getContentResolver().update(baseUri, values, fileName, null);
    }

    /**
     * Get a previously stored long from sharedprefs, 0 if it was never stored.
     */
    public static long getLong(Context context, String fileName, String key) {
        ensureInitialized(context);
        long result = 0;
        // The 0 is the default that insert() hands to getLong when the key is absent.
        ContentValues values = buildLongValues(fileName, key, 0);
        try {
            Uri ret = context.getContentResolver().insert(baseUri, values);
            if (ret != null) {
                // The number comes back as Uri text; e.g. a stored 42 returns as Uri.parse("42"),
                // whose toString() is "42" and parses to 42. A failed resolver call or parse is
                // logged and leaves 0.
                result = Long.parseLong(ret.toString());
            }
        } catch (Exception e) {
            DebugLog.logError();
        }
        return result;
    }

    /**
     * Get a previously stored string from sharedprefs.
     *
     * @param defaultValue the value to be returned if the value was never stored.
     */
    public static String getString(Context context, String fileName, String key, String defaultValue) {
        ensureInitialized(context);
        String result = defaultValue;
        // The default travels as prefs_value; insert() returns the stored string, or that default
        // when the key is absent.
        ContentValues values = buildStringValues(fileName, key, defaultValue);
        try {
            Uri ret = context.getContentResolver().insert(baseUri, values);
            if (ret != null) {
                String retStr = ret.toString();
                // insert() puts this marker in place of a null default, and it is turned back into
                // null here; a stored string equal to the marker text is also returned as null.
                result = "dx^null".equals(retStr) ? null : retStr;
            }
        } catch (Exception e) {
            DebugLog.logError();
        }
        return result;
    }

    /**
     * Get a previously stored boolean from sharedprefs.
     *
     * @param defaultValue the value to be returned if the value was never stored.
     */
    public static boolean getBoolean(Context context, String fileName, String key, boolean defaultValue) {
        ensureInitialized(context);
        boolean result = defaultValue;
        ContentValues values = buildBooleanValues(fileName, key, defaultValue);
        try {
            Uri ret = context.getContentResolver().insert(baseUri, values);
            if (ret != null) {
                // Boolean.parseBoolean treats only "true" (any case) as true, so any other
                // returned text reads as false rather than the default.
                result = Boolean.parseBoolean(ret.toString());
            }
        } catch (Exception e) {
            DebugLog.logError();
        }
        return result;
    }

    /**
     * Builds the type-4 payload; the three builders differ only in type code and value type, and
     * each code must match the case read in insert() and update().
     */
    private static ContentValues buildBooleanValues(String fileName, String key, boolean value) {
        ContentValues values = new ContentValues();
        values.put("prefs_file", fileName);
        values.put("prefs_value_type", 4);
        values.put("prefs_key", key);
        values.put("prefs_value", value);
        return values;
    }

    /**
     * 构建String类型ContentValues
     */
    private static ContentValues buildStringValues(String fileName, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("prefs_file", fileName);
        values.put("prefs_value_type", 3);
        values.put("prefs_key", key);
        values.put("prefs_value", value);
        return values;
    }

    private static ContentValues buildLongValues(String fileName, String key, long value) {
        ContentValues values = new ContentValues();
        values.put("prefs_file", fileName);
        values.put("prefs_value_type", 2);
        values.put("prefs_key", key);
        values.put("prefs_value", value);
        return values;
    }

    @Override
    public boolean onCreate() {
        // Setting up here as well as in the static methods means uriMatcher and authority exist
        // before getType, insert, update or delete run in the hosting process.
        ensureInitialized(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No cursor is ever returned; reads go through insert() instead.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case MATCH_TYPE_SP:
            // MIME type string for the single supported path.
            return authority + ".shared_prefs";

        default:
            throw new IllegalArgumentException("Unsupported URI : " + uri);
        }
    }

    /**
     * 根据 values 的 prefs_value_type 类型读取配置值
     *
     * @param values prefs_file（文件名）, prefs_value_type（类型）, prefs_key（键）, prefs_value（默认值）
     * @return 以Uri形式返回读取到的值，类型未知时返回null
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        switch (uriMatcher.match(uri)) {
        case MATCH_TYPE_SP:
            Context context = getContext();
            // Opens the named file in this process; prefs_value holds the default for an absent
            // key, and its boxed type must fit the type code.
            SharedPreferences sp = context.getSharedPreferences(values.getAsString("prefs_file"), Context.MODE_PRIVATE);
            int type = values.getAsInteger("prefs_value_type");
            String key = values.getAsString("prefs_key");
            // Each value is turned into text and wrapped with Uri.parse so it can travel back as
            // insert()'s return value; an unknown type code matches no case and yields null, which
            // the static getters treat as the default.
            switch (type) {
            case 1:
                result = Uri.parse(String.valueOf(sp.getInt(key, values.getAsInteger("prefs_value"))));
                break;
            case 4:
                result = Uri.parse(String.valueOf(sp.getBoolean(key, values.getAsBoolean("prefs_value"))));
                break;
            case 5:
                result = Uri.parse(String.valueOf(sp.getFloat(key, values.getAsFloat("prefs_value"))));
                break;
            case 2:
                result = Uri.parse(String.valueOf(sp.getLong(key, values.getAsLong("prefs_value"))));
                break;
            case 3:
                String defVal = values.getAsString("prefs_value");
                // Uri.parse needs a non-null string, so a null default is replaced by the marker
                // that getString maps back to null.
                result = Uri.parse(sp.getString(key, defVal == null ? "dx^null" : defVal));
                break;
            }
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI : " + uri);
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String prefsFile, String[] typeAndKey) {
        new StringBuilder("Contains or delete value. Prefs file : ").append(prefsFile)
                .append(" ,type : ")
                .append(typeAndKey[0]).append(" ,key : ").append(typeAndKey[1]);
        DebugLog.logDebug();
        switch (uriMatcher.match(uri)) {
        case MATCH_TYPE_SP:
            Context context = getContext();
            // Code 0 reports whether the key exists as 1 or 0. Code 1 removes the key and returns
            // 1 whether or not it existed. Any other code drops out of the switch to the exception
            // below.
            int type = Integer.valueOf(typeAndKey[0]);
            // type 0: contains, type 1: remove
            if (type == 0) {
                SharedPreferences sp = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
                return sp.contains(typeAndKey[1]) ? 1 : 0;
            } else if (type == 1) {
                SharedPreferences sp = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
                sp.edit().remove(typeAndKey[1]).apply();
                return 1;
            }
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI : " + uri);
        }
        throw new IllegalArgumentException("Unsupported URI : " + uri);
    }

    /**
     * 保存配置值
     *
     * @param values {prefs_file, prefs_value_type, prefs_key, prefs_value}
     * @return 已处理返回257，values为空或selection为空返回256
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // 257 means handled and 256 means values or selection was missing; an unknown type code
        // also ends with 257, although nothing is written.
        int resultCode = 257;
        if (values == null || TextUtils.isEmpty(selection)) {
            DebugLog.logDebug();
            resultCode = 256;
        } else {
            switch (uriMatcher.match(uri)) {
            case MATCH_TYPE_SP:
                Context context = getContext();
                String filePath = values.getAsString("prefs_file");
                // The file name is taken from values, not from selection; selection only gates the
                // write by having to be non-empty.
                SharedPreferences sp = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
                int type = values.getAsInteger("prefs_value_type");
                String key = values.getAsString("prefs_key");
                new StringBuilder("Put prefs value. Prefs file : ").append(filePath)
                            .append(" ,key : ").append(key).append(" ,type : ").append(type);
                DebugLog.logDebug();
                // Each case reads prefs_value in the boxed type for its code and stores it with
                // apply(), so the disk write can finish after the result code is returned.
                switch (type) {
                case 4:
                    Boolean bValue = values.getAsBoolean("prefs_value");
                    sp.edit().putBoolean(key, bValue).apply();
                    break;
                case 1:
                    int iValue = values.getAsInteger("prefs_value");
                    sp.edit().putInt(key, iValue).apply();
                    break;
                case 5:
                    float fValue = values.getAsFloat("prefs_value");
                    sp.edit().putFloat(key, fValue).apply();
                    break;
                case 3:
                    String sValue = values.getAsString("prefs_value");
                    sp.edit().putString(key, sValue).apply();
                    break;
                case 2:
                    long lValue = values.getAsLong("prefs_value");
                    sp.edit().putLong(key, lValue).apply();
                    break;
                default:
                    resultCode = 257;
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI : " + uri);
            }
        }
        return resultCode;
    }
}
