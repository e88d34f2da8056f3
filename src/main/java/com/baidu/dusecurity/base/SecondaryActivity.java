/*
 * AppCompatActivity base that matches ScanSupportActivity except that onResume does not touch the
 * locale. It tracks the activity in ActivityStack from onCreate to onDestroy. It registers the
 * notification manager from resume to pause. On each resume it also styles the status bar and
 * starts OneKeyScanService.
 */
package com.baidu.dusecurity.base;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.dusecurity.module.scanbyshortcut.OneKeyScanService;
import com.baidu.dusecurity.notification.BackgroundNotificationManager;
import com.baidu.xsecurity.common.ui.StatusBarUtil;
import com.baidu.xsecurity.common.util.ActivityStack;

/**
 * Activity基类
 *
 */
public class SecondaryActivity extends android.support.v7.app.AppCompatActivity {

    private BackgroundNotificationManager notifier;

    public SecondaryActivity() {
        this.notifier = new BackgroundNotificationManager();
    }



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

        // With no AppSettings locale step here, this screen keeps whatever resource configuration
        // is current when it resumes.
        super.onResume();

        com.baidu.mobstat.d.a(this);

        this.notifier.register(this);

        StatusBarUtil.apply(this);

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

        // Unregistering here keeps the register and unregister calls balanced across repeated
        // resume and pause cycles.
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
