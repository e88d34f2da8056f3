/*
 * Compares the package's first-install time with the value stored in private preferences. On the
 * first run it only records the time. On a change it stores the new time and schedules an event-5
 * report holding the old time under key 100 and the new one under key 101.
 */
package com.baidu.bair.impl.hotfix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;


import java.util.HashMap;

/**
 * Reports (event 5) when the app's first-install time differs from the one seen last start,
 * i.e. the app was installed again.
 */
final class ReinstallReporter {
    private static final String KEY = "bair_first_install_time";

    static void reportReinstall(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String current = String.valueOf(pi.firstInstallTime);
            SharedPreferences sp = context.getSharedPreferences("bair_install", Context.MODE_PRIVATE);
            String last = sp.getString(KEY, null);
            // The same time as at the last start means no reinstall, so nothing is written or
            // sent.
            if (current.equals(last)) {
                return;
            }
            sp.edit().putString(KEY, current).apply();
            // A null last value means this is the first run: the time is saved but no report is
            // made.
            if (last != null) {
                final HashMap<Integer, String> info = new HashMap<Integer, String>();
                info.put(100, last);
                info.put(101, current);
                Reporter.ReportOptions options = new Reporter.ReportOptions();
                options.supplier = new Reporter.ReportInfoSupplier() {
                    @Override
                    public HashMap<Integer, String> getInfo() {
                        return info;
                    }
                };
                options.event = 5;
                ServiceCore.InstanceHolder.get().reporter.schedule(options);
            }
        } catch (Exception e) {
            // Any lookup or scheduling error is only logged, so start-up goes on.
            Log.e("reinstall check failed");
        }
    }
}
