package com.baidu.xsecurity.core.antivirus.storage;

import android.content.Context;

import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;

/**
 * 查毒配置信息仓库
 */
public final class ConfigStore {
    /**
     * 保存cache<br>
     * <br>
     * 存储json格式数据
     * 
     * @param context 调用进程的上下文
     * @param cache
     */
    public static void saveCache(Context context, String cache) {
        // The whole risk, ignore and ignored-risk state lives in this one string, so every writer
        // replaces the full value.
        PrefsManager.getInstance().putString(context, "imconfg", "cache", cache);
    }

    /**
     * 获取cache
     * 
     * @param context 调用进程的上下文
     * @return　cache字符串内容<br>值为空字符串或包含在sp中的字符串
     */
    public static String loadCache(Context context) {
        // Returns "" when nothing is stored; callers treat the JSON parse failure as empty.
        String cache = PrefsManager.getInstance().getString(context, "imconfg", "cache", "");
        return cache;
    }

}
