/*
 * Records when the sample list was last fetched and says whether an hour has passed since then. It
 * keeps one lazily created instance that wraps a private SharedPreferences file, and checkTimeGap
 * reads the stored time back and compares it with the clock.
 */
package com.baidu.security.samplewanted.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *          偏好设置管理
 */
public class PreferenceManager {
    private static PreferenceManager instance;

    private static final String SP_SAMPLE_WANTED = "sp_sample_want";
    private static final String GET_SAMPLE_WANTED_TIME_STAMP = "get_sample_wanted_time_stamp";
    private SharedPreferences sp;

    private PreferenceManager(Context context) {
        sp = context.getSharedPreferences(SP_SAMPLE_WANTED, Context.MODE_PRIVATE);
    }

    /**
     * The first call fixes the instance and its preferences file from that call's application
     * context. Later calls return the same object whatever context they pass.
     */
    public static PreferenceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceManager.class) {
                if (instance == null) {
                    instance = new PreferenceManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 设置sampleWanted更新时间
     */
    public void setSampleWantedTimeStamp(Context context, Long timeStamp) {
        // commit writes synchronously, so a read made right afterwards sees the new time.
        sp.edit().putLong(GET_SAMPLE_WANTED_TIME_STAMP, timeStamp).commit();
    }

    /**
     * 获取上一次sampleWanted更新时间
     */
    public Long getSampleWantedTimeStamp(Context context) {
        // Returns 0 when nothing has been stored yet, so the first checkTimeGap call after install
        // is always true.
        return sp.getLong(GET_SAMPLE_WANTED_TIME_STAMP, 0L);
    }

    public Boolean checkTimeGap(Context context) {
        long lastTime = getSampleWantedTimeStamp(context);
        long now = System.currentTimeMillis();
        // 3600 * 1000 = 3,600,000 ms, which is one hour. The test is strict: a gap of exactly
        // 3,600,000 ms returns false and 3,600,001 returns true.
        if (now - lastTime > 3600 * 1000) {
            // 大于1个小时，可以更新文件
            return true;
        }
        return false;
    }


}
