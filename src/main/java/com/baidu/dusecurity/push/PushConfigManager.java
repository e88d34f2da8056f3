/*
 * Stores push settings in the private "PushConfigManager" shared preferences: the subscribed
 * language tag, and the last app version for which push state was reset. hasNewerVersion compares
 * the installed versionName with the stored "PUSH_APP_VERSION". updateStoredVersion writes the
 * installed version only when it is greater, so the stored value never moves backward. Every
 * method is static synchronized, so calls from the push callback thread and the init task run one
 * at a time.
 */
package com.baidu.dusecurity.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * 推送配置管理器
 */
public class PushConfigManager {
	
    public synchronized static String getLanguage(Context context) {
    	// Returns the empty default until onResult stores a language tag, or after onUnbindResult
    	// clears it.
    	return context.getSharedPreferences("PushConfigManager", Context.MODE_PRIVATE).getString("language", "");
    }

    public synchronized static void setLanguage(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences("PushConfigManager", Context.MODE_PRIVATE).edit();
        editor.putString("language", language);
        // commit writes synchronously, so a getLanguage call that follows sees the new value.
        editor.commit();
    }

    public synchronized static boolean hasNewerVersion(Context context) {
        boolean cmp_rst = false;
        
        PackageManager manu = context.getPackageManager();
		try {
			PackageInfo info = manu.getPackageInfo(context.getPackageName(), 0);
			Version cur_version = Version.parse(info.versionName);
	        // A versionName that is not four dot-separated integers parses to null, and then no
	        // newer version is reported.
	        if (null == cur_version)
	            return false;
	        SharedPreferences sp = context.getSharedPreferences("PushConfigManager", Context.MODE_PRIVATE);
	        String last_version = sp.getString("PUSH_APP_VERSION", "0.0.0.0");
	
	        Version last = Version.parse(last_version);
	        new StringBuilder("cur version:").append(cur_version).append(" last version:").append(last);
	        DebugLog.debug();
	        assert(last != null);
	        cmp_rst = cur_version.compareWith(last) > 0;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the app's own package cannot be found, the result is treated as a newer version,
			// which makes PushManager.init unbind.
			cmp_rst = true;
		}
        
        return cmp_rst;
    }

    public synchronized static void updateStoredVersion(Context context) {
    	
    	PackageManager manu = context.getPackageManager();
    	try {
			PackageInfo info = manu.getPackageInfo(context.getPackageName(), 0);
	        Version cur_version = Version.parse(info.versionName);
	        if (null == cur_version) return;
	
	        SharedPreferences sp = context.getSharedPreferences("PushConfigManager", Context.MODE_PRIVATE);
	        String last_version = sp.getString("PUSH_APP_VERSION", "0.0.0.0");
	
	        Version last = Version.parse(last_version);
	        assert(last != null);
	        // A downgrade compares lower and leaves the higher stored version in place.
	        if (cur_version.compareWith(last) > 0) {
	            new StringBuilder("set version to ").append(cur_version.toString());
	            DebugLog.debug();
	            SharedPreferences.Editor editor = sp.edit();
	            editor.putString("PUSH_APP_VERSION", cur_version.toString());
	            editor.commit();
	        }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    }
}
