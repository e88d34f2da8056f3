/*
 * Hosts the trojan scanning screen and ties its lifecycle to one TrojanStateControl. The activity
 * registers itself under id 2 on creation, reports creation with code 1111, and unregisters with
 * the same id on destroy. The first back key press is reported and handed to the state control
 * instead of the default handling. On API 19 the app bar is made taller by the status bar height.
 */
package com.baidu.dusecurity.module.trojan.view;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.z;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.baidu.dusecurity.base.SecurityBaseActivity;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.model.TrojanReportKeys;
import com.baidu.dusecurity.module.trojan.trojanstate.TrojanStateControl;
import com.baidu.dusecurity.report.ActionReporter;
import com.baidu.security.datareport.DataReporter;
import com.baidu.sw.debug.DebugLogger;

public class TrojanscanningActivity extends SecurityBaseActivity {
    /**
     * Created per activity instance; every call in this class goes to this same object.
     */
    private TrojanStateControl stateControl = new TrojanStateControl();
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Zero resources for both enter and exit show the screen without a transition; this is set
        // before super.onCreate.
        this.overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trojan_scaning);
        DebugLogger.log();
        z.a(TrojanscanningActivity.this).a(268435458);
        // Registers before signalling creation; onDestroy undoes this with the same id 2.
        this.stateControl.RegisterActivity(this, 2);
        this.stateControl.OnActivityCreate(1111);

        // Looked up here because onResume resizes it, and onResume always follows onCreate.
        appBarLayout = (AppBarLayout) findViewById(R.id.trojan_appBarDangerLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLogger.log();
        this.stateControl.UnRegisterActivity(this, 2);
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        boolean bool = true;
        // Only the first press of key code 4 is handled here; repeats from holding the key, and
        // all other keys, go to the default handling.
        if ((paramInt == 4) && (paramKeyEvent.getRepeatCount() == 0)) {
            ActionReporter.report(this, TrojanReportKeys.BACK_KEY, "");//统计
            DataReporter.instance().record(1002, 10020500, 1);//云端统计
            // Returning true consumes the event, so the default back behaviour does not run and
            // the state control decides what happens.
            stateControl.OnScanActivityBackButtonClick();
        } else {
            bool = super.onKeyDown(paramInt, paramKeyEvent);
        }
        return bool;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 19 only, the app bar height becomes the status bar height plus the scan-finish
        // bar height, e.g. 25 + 200 = 225 px.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
            int oldAppbarHeight = getResources().getDimensionPixelOffset(R.dimen.trojan_scanfinish_app_bar_height);
            int newAppBarHeight = statusBarHeight + oldAppbarHeight;
            ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
            params.height = newAppBarHeight;
            appBarLayout.setLayoutParams(params);
        }
    }
}
