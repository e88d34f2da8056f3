/*
 * Static entry points for the ad feature. init stores the context in the BrainAdManager singleton
 * and reads the "addownload" cloud switch, which defaults to "0". requestAds forwards to that
 * manager.
 */
package com.baidu.dusecurity.module.trojan.manager;

import android.content.Context;

import com.baidu.dusecurity.cloud.CloudConfig;
import com.baidu.xsecurity.common.util.log.DebugLog;

public class AdCloudControl {
    private static AdCloudControl instance;

    public static AdCloudControl getInstance() {
        // Lazy singleton created under the class lock; AdCloudControl itself holds no state.
        synchronized (AdCloudControl.class) {
            if (instance == null) {
                instance = new AdCloudControl();
            }
        }
        return instance;
    }

    /**
     * 保存上下文并读取广告云控开关
     * @param context 上下文
     */
    public static void init(Context context) {
        BrainAdManager manager = BrainAdManager.getInstance();
        manager.context = context;
        manager.cloudControlValue = CloudConfig.getInstance(manager.context).getString("addownload", "0");
        new StringBuilder("Brain Ad CloudControl is = ").append(manager.cloudControlValue);
        DebugLog.debug();
    }

    public static void requestAds() {
        BrainAdManager.getInstance().requestAds();
    }
}
