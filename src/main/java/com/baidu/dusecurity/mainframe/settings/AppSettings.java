/*
 * Reads and writes the app's user settings through two stores: the private SharedPreferences file
 * named by PREFS_NAME, for language, auto update, deep scan risk and per-package recommend-update
 * flags; and PrefsManager under the name "settings", for the protection toggles, timestamps and
 * generic flags. A value must be read from the same store and key it was written with. Language is
 * kept as an integer key into languageMap. When nothing is stored, getLocale calls saveLanguage,
 * which matches the system locale against that table and then initializes PushManager.
 */
package com.baidu.dusecurity.mainframe.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.dusecurity.push.PushManager;
import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class AppSettings {
    /**
     * All direct SharedPreferences access in this class opens the file with this name in private
     * mode.
     */
    static String PREFS_NAME = "Settings";
    /**
     * Keys 0 to 16 are the values persisted under "language", so changing a key changes what
     * stored settings mean. Portuguese (3 Brazil, 4 Portugal) and Chinese (6 simplified, 15
     * traditional) each appear twice, and saveLanguage breaks the tie by country.
     */
    static Map languageMap = new HashMap() {
        {
            //locale en
            put(0, Locale.ENGLISH);
            //locale es
            put(1, new Locale("es", "ES"));
            //locale fr
            put(2, Locale.FRANCE);
            //locale pt
            put(3, new Locale("pt", "BR"));
            //locale pt
            put(4, new Locale("pt", "PT"));
            //locale ru
            put(5, new Locale("ru", "RU"));
            //locale zh
            put(6, Locale.SIMPLIFIED_CHINESE);
            //locale in
            put(7, new Locale("in", "ID"));
            //locale de
            put(8, new Locale("de", "DE"));
            //locale tr
            put(9, new Locale("tr", "TR"));
            //locale vi
            put(10, new Locale("vi", "VN"));
            //locale th
            put(11, new Locale("th", "TH"));
            //locale ar
            put(12, new Locale("ar", "EG"));
            //locale ja
            put(13, new Locale("ja", "JP"));
            //locale ko
            put(14, new Locale("ko", "KR"));
            //locale zh
            put(15, Locale.TRADITIONAL_CHINESE);
            //locale it
            put(16, new Locale("it", "IT"));
        }
    };

    public static Locale getLocale(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // -1 means no language has been saved yet. The system default is then matched, stored and
        // returned, so the first call writes the setting.
        int index = sp.getInt("language", -1);
        return index == -1 ? saveLanguage(context, Locale.getDefault()) : (Locale) (languageMap.get(index));
    }

    public static int getLanguageIndex(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Unlike getLocale this does not detect a language: with nothing stored it returns 0, the
        // English key.
        return sp.getInt("language", 0);
    }

    public static Locale saveLanguage(Context context, Locale locale) {
        String country = locale.getCountry();
        // Hong Kong is treated as Taiwan, so it maps to the traditional Chinese entry 15.
        if (country.equals("HK")) {
            locale = new Locale("zh", "TW");
            country = "TW";
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Locale toRet = null;
        // Every entry whose language matches is visited. The first match is stored, and a later
        // one overwrites it only if its country also matches. For pt_PT the Portugal key 4 is kept
        // whichever Portuguese entry comes first; for de_AT only de_DE shares the language, so key
        // 8 is stored.
        for (Map.Entry<Integer, Locale> entry : ((Map<Integer, Locale>) languageMap).entrySet()) {
            if (entry.getValue().getLanguage().equals(locale.getLanguage())) {
                if (toRet != null) {
                    if (entry.getValue().getCountry().equals(country)) {
                        editor.putInt("language", entry.getKey());
                    }
                } else {
                    editor.putInt("language", entry.getKey());
                }
                // The caller's locale, after the Hong Kong change, is returned rather than the
                // table's entry, so de_AT comes back as de_AT.
                toRet = locale;
            }
        }
        // With no language match, the English key 0 is stored and English is returned.
        if (toRet == null) {
            editor.putInt("language", 0);
            toRet = Locale.ENGLISH;
        }
        // apply writes to disk asynchronously, but reads in this process see the new value at
        // once.
        editor.apply();
        // PushManager is initialized again after every language save, including the one getLocale
        // triggers.
        PushManager.INSTANCE.init(context);
        return toRet;
    }

    public static boolean isAutoUpdate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reads as true when never set.
        return sp.getBoolean("AutoUpdate", true);
    }

    public static void setAutoUpdate(Context context, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("AutoUpdate", enabled);
        editor.apply();
    }

    //实时病毒检测
    public static boolean isRealTimeProtection(Context context) {
        // These toggles live in the PrefsManager "settings" store and read as true until set
        // otherwise.
        return PrefsManager.getInstance().getBoolean(context.getApplicationContext(), "settings", "RealTimeProtection", true);
    }

    public static void setRealTimeProtection(Context context, boolean enabled) {
        PrefsManager.getInstance().putBoolean(context.getApplicationContext(), "settings", "RealTimeProtection", enabled);
    }

    //是否自动检查wifi
    public static boolean isAutoWifiCheck(Context context) {
        return PrefsManager.getInstance().getBoolean(context.getApplicationContext(), "settings", "AutoWifiCheck", true);
    }

    public static void setAutoWifiCheck(Context context, boolean enabled) {
        PrefsManager.getInstance().putBoolean(context.getApplicationContext(), "settings", "AutoWifiCheck", enabled);
    }

    //URL病毒检测
    public static boolean isUrlProtectionCheck(Context context) {
        return PrefsManager.getInstance().getBoolean(context.getApplicationContext(), "settings", "UrlProtectionCheck", true);
    }

    public static void setUrlProtectionCheck(Context context, boolean enabled) {
        PrefsManager.getInstance().putBoolean(context.getApplicationContext(), "settings", "UrlProtectionCheck", enabled);
    }

    //FileProtection检测
    public static void setFileProtectionCheck(Context context, boolean enabled) {
        PrefsManager.getInstance().putBoolean(context.getApplicationContext(), "settings", "FileProtectionCheck", enabled);
    }

    public static boolean isFileProtectionCheck(Context context) {
        return PrefsManager.getInstance().getBoolean(context.getApplicationContext(), "settings", "FileProtectionCheck", true);
    }

    //保存首次启动时间
    public static void setFirstStartTime(Context context, long startTime) {
        PrefsManager.getInstance().putLong(context.getApplicationContext(), "settings", "FirstStartTime", startTime);
    }

    //获取首次启动时间
    public static long getFirstStartTime(Context context) {
        return PrefsManager.getInstance().getLong(context.getApplicationContext(), "settings", "FirstStartTime");
    }

    public static boolean isEnabled(Context context, String flag) {
        // A flag that was never set reads as true.
        return PrefsManager.getInstance().getBoolean(context.getApplicationContext(), "settings", flag, true);
    }

    public static void setEnabled(Context context, String flag) {
        // Always stores true, so this pair of methods gives no way to record false for a flag.
        PrefsManager.getInstance().putBoolean(context.getApplicationContext(), "settings", flag, true);
    }

    public static void setScheduledScanNotificationTime(Context context, long notificationTime) {
        PrefsManager.getInstance().putLong(context.getApplicationContext(), "settings", "ScheduledScanNotificationTime", notificationTime);
    }

    public static long getScheduledScanNotificationTime(Context context) {
        return PrefsManager.getInstance().getLong(context.getApplicationContext(), "settings", "ScheduledScanNotificationTime");
    }

    public static boolean isDeepScanHasRisk(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reads as false when never set.
        return sp.getBoolean("DeepScanHasRisk", false);
    }

    public static void setDeepScanHasRisk(Context context, boolean deepScanHasRisk) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("DeepScanHasRisk", deepScanHasRisk);
        editor.apply();
    }

    //判断给定包名的应用程序是否是"推荐更新"
    public static boolean isRecommendUpdateShown(Context context, String pkgName) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The key is "RecommendUpdate" followed by the package name, giving one entry per package;
        // a null name yields the key "RecommendUpdatenull". Packages never set read false.
        return sp.getBoolean("RecommendUpdate" + pkgName, false);
    }

    //设置给定包名的应用程序是否是"推荐更新"
    public static void setRecommendUpdateShown(Context context, String pkgName) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only ever stores true; this class has no method that clears it.
        editor.putBoolean("RecommendUpdate" + pkgName, true);
        editor.apply();
    }
}
