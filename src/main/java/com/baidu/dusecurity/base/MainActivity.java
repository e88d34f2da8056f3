/*
 * Base activity for screens built on the plain Activity class. It keeps each instance in
 * ActivityStack from onCreate until onDestroy. On every resume it reapplies the locale chosen in
 * AppSettings, registers the BackgroundNotificationManager, styles the status bar and sends an
 * intent to OneKeyScanService. The manager is unregistered again on pause.
 */
package com.baidu.dusecurity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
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
 * Activity基类
 * 
 */
@SuppressLint("Registered")
public class MainActivity extends Activity {

    /**
     * main activity tag
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Created once in the constructor, so register and unregister always act on the same manager
     * object for this activity's life.
     */
    private BackgroundNotificationManager notifier;

    public MainActivity() {
        this.notifier = new BackgroundNotificationManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance();
        // Added after super.onCreate and removed in onDestroy, so ActivityStack holds this
        // activity for its whole lifetime.
        ActivityStack.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Configuration c = getResources().getConfiguration();

        // set language to configuration and update the resource.
        c.locale = AppSettings.getLocale(this);
        // Runs on each resume, so a language change saved in AppSettings shows the next time any
        // subclass returns to the front; null metrics leave the display metrics unchanged.
        getResources().updateConfiguration(c, null);
        com.baidu.mobstat.d.a(this);

        // Balanced by unregister in onPause, so the manager stays registered only between resume
        // and pause.
        this.notifier.register(this);

        StatusBarUtil.apply(this);

        // The explicit ComponentName targets this package's own OneKeyScanService, and the intent
        // with its action and boolean extra is sent on every resume.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this.getPackageName(), OneKeyScanService.class.getName()));
        intent.putExtra("SUICIDE", true);
        intent.setAction("com.baidu.dusecurity.ONETAPKILLER");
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
