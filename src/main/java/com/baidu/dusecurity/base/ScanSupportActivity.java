/*
 * Does the same lifecycle work as MainActivity, but on AppCompatActivity. It tracks each instance
 * in ActivityStack between onCreate and onDestroy. On each resume it applies the AppSettings
 * locale, registers the notification manager, styles the status bar and starts OneKeyScanService.
 * The manager is unregistered on pause.
 */
package com.baidu.dusecurity.base;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.module.scanbyshortcut.OneKeyScanService;
import com.baidu.dusecurity.notification.BackgroundNotificationManager;
import com.baidu.xsecurity.common.ui.StatusBarUtil;
import com.baidu.xsecurity.common.util.ActivityStack;

/**
 * Activity base class that support one tap clean.
 * 
 * 
 */
@SuppressLint("Registered")
public class ScanSupportActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * One manager per activity, set by the field initializer; it is registered in onResume and
     * unregistered in onPause, so the calls stay paired across repeated cycles.
     */
    private BackgroundNotificationManager notifier = new BackgroundNotificationManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance();
        ActivityStack.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set language to configuration and update the resource.
        Configuration c = this.getResources().getConfiguration();
        c.locale = AppSettings.getLocale(this);
        // The Configuration from getResources is changed in place and then pushed back, so
        // resource lookups made after this line use the AppSettings locale.
        this.getResources().updateConfiguration(c, null);

        com.baidu.mobstat.d.a(this);

        this.notifier.register(this);

        StatusBarUtil.apply(this);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this.getPackageName(), OneKeyScanService.class.getName()));
        intent.putExtra("SUICIDE", true);
        intent.setAction("com.baidu.dusecurity.ONETAPKILLER");
        // Sent on every resume, so the service gets this intent each time any subclass comes back
        // to the foreground.
        this.startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.baidu.mobstat.d.b(this);

        this.notifier.unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance();
        ActivityStack.remove(this);
    }
}
