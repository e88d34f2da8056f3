package com.baidu.dusecurity.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.dusecurity.base.MainActivity;
import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.protection.controller.ProtectionNotificationManager;
import com.baidu.dusecurity.module.sdcarddetect.RiskDialogManager;
import com.baidu.dusecurity.module.sdcarddetect.RiskNotificationManager;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;

import java.io.File;

/**
 * Empty activity that handles notification actions and finishes in the same onCreate. One if-chain
 * serves the SD-card risk notification actions from RiskNotificationManager. A second, independent
 * chain serves the real-time protection actions from ProtectionNotificationManager. Each action
 * either cancels a notification, shows a risk dialog, starts the package installer, or launches
 * the app.
 */
public class NotificationIntentActivity extends MainActivity {
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		new StringBuilder("onCreate:").append(getIntent().getAction());
		DebugLog.info();
		Context applicationContext = getApplicationContext();
		Intent intent = getIntent();
    	new StringBuilder("onReceive: ").append(intent.getAction());
    	DebugLog.debug();
    	// A cancel is applied only when the intent has a nonzero notification id and a Risk; the
    	// notification is looked up by file path.
    	if (intent.getAction().equals(RiskNotificationManager.ACTION_NOTIFICATION_CANCELED)) {
        	int notification_id = intent.getIntExtra(RiskNotificationManager.EXTRA_NOTIFICATION_ID, 0);
        	Risk risk = intent.getParcelableExtra(RiskNotificationManager.EXTRA_RISK_OBJECT);
        	if (notification_id != 0 && risk != null) {
        		new StringBuilder("Risk:").append(risk.filePath);
        		DebugLog.debug();
        		RiskNotificationManager.getInstance(applicationContext).cancelNotification(risk.filePath);
        	}
    	} else if (intent.getAction().equals(RiskNotificationManager.ACTION_NOTIFICATION_CLICKED)) {
    		int notification_id = intent.getIntExtra(RiskNotificationManager.EXTRA_NOTIFICATION_ID, 0);
        	Risk risk = intent.getParcelableExtra(RiskNotificationManager.EXTRA_RISK_OBJECT);
        	if (notification_id != 0 && risk != null) {
        		new StringBuilder("Risk:").append(risk.filePath);
        		DebugLog.debug();
				// A click on an SD-card risk notification opens the risk dialog for that file.
				RiskDialogManager.getInstance(applicationContext.getApplicationContext()).showDialog(risk);
        	}
        } else if (intent.getAction().equals(RiskNotificationManager.ACTION_NOTIFICATION_INSTALL)) {
        	// Install cancels the notification for the file and records a report event. It then
        	// opens the APK with ACTION_VIEW and the package-archive MIME type, so the system
        	// package installer handles it.
        	Risk risk = intent.getParcelableExtra(RiskNotificationManager.EXTRA_INSTALL_APK);
        	RiskNotificationManager.getInstance(applicationContext).cancelNotification(risk.filePath);
    		File apk = new File(risk.filePath);
    		DataReporter.instance().record(1008, 10080602, 1);
			Intent i = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the installer run in its own task, since this activity finishes right
			// away.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			startActivity(i);
    	}
    	
    	// Checked separately from the chain above, so an action string from either manager falls
    	// through to its matching branch.
    	if (intent.getAction().equals(ProtectionNotificationManager.ACTION_NOTIFICATION_CLICKED)) {
    		int notification_id = intent.getIntExtra(ProtectionNotificationManager.EXTRA_NOTIFICATION_ID, 0);
        	Risk risk = intent.getParcelableExtra(ProtectionNotificationManager.EXTRA_RISK);
        	if (notification_id != 0 && risk != null) {
        		// High-risk or risky apps get the protection dialog and keep their notification.
        		// Any other app is launched if it has a launcher intent; otherwise a toast says it
        		// is uninstalled. In both cases its notification is cancelled by package name.
        		if (risk.isHighRisk() || risk.isRisky()) {
        			com.baidu.dusecurity.module.protection.controller.RiskDialogManager.getInstance(applicationContext.getApplicationContext()).showDialog(risk);
        		} else {
        			final Intent launchIntent = applicationContext.getApplicationContext().getPackageManager()
					    .getLaunchIntentForPackage(risk.packageName);
        			if (launchIntent != null) {
        				DataReporter.instance().record(1006, 10060702, 1);
						DebugLog.info();
            			applicationContext.getApplicationContext().startActivity(launchIntent);
        			} else {
        				CustomToast.makeText(applicationContext.getApplicationContext(), R.string.real_time_protection_notification_toast_app_uninstalled).toast.show();
        			}
        			ProtectionNotificationManager.getInstance(applicationContext.getApplicationContext()).cancelNotification(risk.packageName);
        		}
        	}
    	} else if (intent.getAction().equals(ProtectionNotificationManager.ACTION_NOTIFICATION_CANCELED)) {
    		// As with the SD-card cancel, a zero id or a missing Risk leaves the notification
    		// alone.
    		int notification_id = intent.getIntExtra(ProtectionNotificationManager.EXTRA_NOTIFICATION_ID, 0);
        	Risk risk = intent.getParcelableExtra(ProtectionNotificationManager.EXTRA_RISK);
        	if (notification_id != 0 && risk != null) {
        		new StringBuilder("Risk:").append(risk.packageName);
        		DebugLog.debug();
        		ProtectionNotificationManager.getInstance(applicationContext.getApplicationContext()).cancelNotification(risk.packageName);
        	}
        }
		// Runs on every path, including unknown actions, so the activity never stays on screen.
		finish();//关闭空白页
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
