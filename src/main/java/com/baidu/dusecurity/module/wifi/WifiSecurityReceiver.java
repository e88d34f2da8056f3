/*
 * Turns broadcasts into launches of WifiIntentActivity, passing a nested "data" bundle whose
 * "type" chooses the work. A connectivity change becomes a "check_wifi" request carrying the
 * current wifi SSID. The custom WifiSecurity action becomes "check_wifi_ret" carrying the whole
 * received intent as a parcelable. Other actions start nothing.
 */
package com.baidu.dusecurity.module.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.network.NetworkUtils;

public class WifiSecurityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.debug();
        String action = intent.getAction();
        Context appContext = context.getApplicationContext();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Intent ssIntent = new Intent(appContext, WifiIntentActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a non-activity
            // context such as the application context.
            ssIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle bundle = new Bundle();
            bundle.putString("type", "check_wifi");
            bundle.putString("data", NetworkUtils.getWifiSsid(appContext));
            ssIntent.putExtra("data", bundle);
            appContext.startActivity(ssIntent);
        } else if (action.equals("com.baidu.xsecurity.receiver.WifiSecurity")) {
            Intent ssIntent = new Intent(appContext, WifiIntentActivity.class);
            ssIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle bundle = new Bundle();
            bundle.putString("type", "check_wifi_ret");
            bundle.putParcelable("data", intent);
            ssIntent.putExtra("data", bundle);
            appContext.startActivity(ssIntent);
        }
    }
}
