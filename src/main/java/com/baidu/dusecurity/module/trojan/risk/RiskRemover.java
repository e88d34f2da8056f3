/*
 * Removes a detected Risk through the antivirus scan client. removeRisk hands the risk to
 * processRisk with both flags set to true. removeRiskInActivity may first call
 * AppUtils.activateDeviceAdmin for a device-admin risk, then uses cleanRisk instead. Both cast
 * AntivirusManager.getManager's result to ScanClient, so a manager of any other type throws
 * ClassCastException.
 */
package com.baidu.dusecurity.module.trojan.risk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import com.baidu.xsecurity.common.util.app.AppUtils;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.internal.client.ScanClient;

public final class RiskRemover {

    /**
     * 去除风险
     *
     * @return true/false 是否删除成功
     */
    public static boolean removeRisk(Context context, Risk risk) {
        ScanClient mgr = (ScanClient) AntivirusManager.getManager(context);
        // The boolean result of processRisk is returned unchanged as the success flag.
        return mgr.processRisk(risk, true, true);
    }

    /**
     * 去除风险
     *
     * @return true/false 是否删除成功
     */
    public static boolean removeRiskInActivity(Context context, Risk risk) {
        // The device-admin step needs an Activity, so a plain Context skips it and goes straight
        // to cleanRisk.
        if (risk.isDeviceAdmin && context instanceof Activity) {
            Activity activity = (Activity) context;
            ComponentName admin = AppUtils.getActiveAdmin(context, risk.packageName);
            if (admin != null) {
                // AppUtils.activateDeviceAdmin is called only when AppUtils.getActiveAdmin finds
                // an admin component for the risk's package; otherwise cleaning starts at once.
                AppUtils.activateDeviceAdmin(activity, risk.packageName);
            }
        }

        // The manager is looked up with the application context even when the caller passed an
        // Activity.
        Context applicationContext = context.getApplicationContext();
        ScanClient mgr = (ScanClient) AntivirusManager.getManager(applicationContext);
        return mgr.cleanRisk(risk);
    }
}
