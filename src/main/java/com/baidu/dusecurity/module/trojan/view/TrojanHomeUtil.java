/*
 * Shared helper for the trojan scan home screen. A lazily created singleton holds public scan
 * progress fields. Static methods read risk lists and counters from TrojanRiskManager, start a
 * scan through TrojanScanManager, and keep the first-start flag and last scan time in the
 * "trojanconfig" preferences. They also wrap drawable and background calls that differ by API
 * level. showScanResult reports a safe result as a notification, plus a toast on API 21 and up,
 * and any other result as a risk dialog.
 */
package com.baidu.dusecurity.module.trojan.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.baidu.dusecurity.commonui.CustomAlertDialog;
import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.dusecurity.commonui.NotificationHelper;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.controller.TrojanScanController;
import com.baidu.dusecurity.module.trojan.manager.TrojanRiskManager;
import com.baidu.dusecurity.module.trojan.manager.TrojanScanManager;
import com.baidu.dusecurity.module.trojan.manager.ScanStarter;
import com.baidu.dusecurity.module.trojan.manager.TrojanScanCallback;
import com.baidu.dusecurity.module.trojan.uiutils.AlertDialogHelper;
import com.baidu.dusecurity.mvp.ScreenContainer;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;

import java.util.Iterator;
import java.util.List;

public class TrojanHomeUtil {
	/**
	 * Stays null until the first getInstance call creates it.
	 */
	private static TrojanHomeUtil instance;
	public long lastScanTime;
	public TrojanScanController scanStats = new TrojanScanController();
	/**
	 * These public fields are read and written by callers; of them, only scanCount is changed
	 * here, through incrementScanCount.
	 */
	public int scanProgress = 0;
	public int scanCount = 0;
	public boolean isScanning = false;
	public boolean firstScan = true;
	public boolean isComplete = false;
	/**
	 * Read from AppContext.context when the singleton is built, so that must already be set before
	 * the first getInstance call; showScanResult uses it.
	 */
	private Context context = AppContext.context;

	private TrojanHomeUtil() {
	}

	public static TrojanHomeUtil getInstance() {
		// The null check and the assignment run under the class lock, so concurrent first calls
		// still create one instance.
		synchronized (TrojanHomeUtil.class) {
			if (instance == null) {
				instance = new TrojanHomeUtil();
			}
		}
		return instance;
	}

	public static Drawable getDrawable(Context context, int resId) {
		// API 21 and up uses the theme-aware overload; older versions fall back to the
		// one-argument form.
		return Build.VERSION.SDK_INT >= 21 ? context.getResources().getDrawable(resId,
				context.getTheme()) : context.getResources().getDrawable(resId);
	}

	public static List getRiskList() {
		// Returns the manager's field reference itself, so both sides see the same list object.
		return TrojanRiskManager.getInstance().riskList;
	}

	public static List getDangerList() {
		return TrojanRiskManager.getInstance().deepRiskList;
	}

	public final void incrementScanCount() {
		scanCount++;
	}

	public static int getRiskCount() {
		return TrojanRiskManager.getInstance().getAppRiskCount();
	}

	public static int getListSize() {
		TrojanRiskManager manager = TrojanRiskManager.getInstance();
		// A null deepRiskList counts as 0 here, while getDangerList hands the null back as is.
		return manager.deepRiskList != null ? manager.deepRiskList.size() : 0;
	}

	public static int getSafeCount() {
		return TrojanRiskManager.getInstance().appVirusCount;
	}

	public static int getDangerCount() {
		return TrojanRiskManager.getInstance().deepVirusCount;
	}

	public static int getIgnoredCount() {
		return TrojanRiskManager.getInstance().appVulnCount;
	}

	public static int getUnhandledCount() {
		return TrojanRiskManager.getInstance().deepVulnCount;
	}

	// Tallies risks by type: type 8 into counts[0], type 4 into counts[1], type 2 into counts[2].
	public static void countRisks(List risks, int[] counts) {
		// counts needs at least three slots and is only incremented, so the caller must zero it or
		// totals pile up across calls. Levels other than 2, 4 and 8 are skipped: levels [8, 2, 2,
		// 5] on a zeroed array give {1, 0, 2}. Each element must be a non-null Risk.
		Iterator riskIterator = risks.iterator();
		while (riskIterator.hasNext()) {
			Risk risk = (Risk) riskIterator.next();
			switch (risk.level) {
			case 2:
				counts[2]++;
				break;
			case 4:
				counts[1]++;
				break;
			case 8:
				counts[0]++;
				break;
			}
		}
	}

	public static void startScan(int scanMode) {
		final TrojanScanManager manager = TrojanScanManager.getInstance();
		// The static active flag is cleared and the mode set before resetScanState, so the reset
		// runs on the new scan's settings.
		TrojanScanManager.scanActive = false;
		manager.scanMode = scanMode;
		manager.resetScanState();
		TrojanScanManager.ProgressTicker ticker = manager.progressTicker;
		// running is set before start(), so the new thread sees it as true.
		ticker.running = true;
		ticker.thread = new Thread(ticker.task);
		ticker.thread.start();
		// The callback is installed before ScanStarter runs, so the scan has it from its first
		// step.
		manager.callback = new TrojanScanCallback(manager);
		AntivirusManager.getInstance(AppContext.context);
		(new ScanStarter(manager)).start();
	}

	public static boolean isFirstStartUp(Context context) {
		// Defaults to true when the key is absent, so a fresh install reads true until
		// markFirstStartUpDone writes false.
		return PrefsManager.getInstance().getBoolean(context, "trojanconfig",
				"first_start_up", true);
	}

	public static void markFirstStartUpDone(Context context) {
		PrefsManager.getInstance().putBoolean(context, "trojanconfig",
				"first_start_up", false);
	}

	public static void saveLastScanTime(Context context) {
		// Persists wall-clock milliseconds; the singleton's lastScanTime field is not touched.
		long currentTimeMillis = System.currentTimeMillis();
		PrefsManager.getInstance().putLong(context, "trojanconfig",
				"last_scan_time", currentTimeMillis);
	}

	public static void showToast(int messageRes) {
		CustomToast.makeText(AppContext.context, messageRes).toast.show();
	}

	public static void setViewBackground(View view, Drawable drawable) {
		// setBackground only exists from API 16, so older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	public static void setViewBackgroundRes(View view, int resId) {
		// Resolves the resource with the application context rather than the view's own context.
		Drawable drawable = getDrawable(AppContext.context, resId);
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	public static void crossFadeViews(View fromView, View toView, int duration) {
		// Both views are made visible first so both fades can be seen. fromView ends at alpha 0
		// but stays VISIBLE. toView jumps to alpha 0.5 before rising to 1.
		fromView.setVisibility(View.VISIBLE);
		toView.setVisibility(View.VISIBLE);
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(fromView, "Alpha", new float[] {
				1.0F, 0.0F });
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(toView, "Alpha", new float[] {
				0.5F, 1.0F });
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration((long) duration);
		animatorSet.playTogether(fadeOut, fadeIn);
		animatorSet.start();
	}

	public static void setBackgroundForState(int state) {
		// States 1, 2 and 3 pick the scan, safe and dangerous backgrounds; any other value leaves
		// the background as it was, and the trace is still logged.
		switch (state) {
		case 1:
			ScreenContainer
					.setBackground(R.drawable.trojan_homepage_background_scan);
			break;
		case 2:
			ScreenContainer
					.setBackground(R.drawable.trojan_homepage_background_safe);
			break;
		case 3:
			ScreenContainer
					.setBackground(R.drawable.trojan_homepage_background_dangerous);
			break;
		}

		DebugLog.trace();
	}

	public final void showScanResult(boolean safe, int count) {
		// count only goes into the safe message; the risk dialog ignores it.
		if (safe) {
			String vResult = context.getResources().getString(
					R.string.oks_status_bar_scan_result_safe, count);
			NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(
					context);
			// A fixed id, so every safe result posts under the same notification id.
			builder.notificationId = 0x10000001;
			builder.notificationTitle = vResult;
			builder.titleText = context
					.getResources()
					.getString(R.string.oks_notification_safe_title);
			builder.contentText = vResult;
			builder.cancelDelay = 3000;
			builder.build().show();
			if (Build.VERSION.SDK_INT >= 21) {
				CustomToast.makeText(context, vResult, 0).toast.show();
			}
		} else {
			AlertDialogHelper helper = new AlertDialogHelper();
			DebugLog.mark();
			// The dialog is built on the application context, not an activity context.
			CustomAlertDialog dialog = new CustomAlertDialog(helper.context.getApplicationContext());
			int color = android.support.v4.content.ContextCompat.getColor(helper.context, R.color.common_cr);
			dialog.title = helper.context.getString(R.string.oks_risk_dialog_title);
			dialog.message = helper.context.getString(R.string.oks_risk_dialog_detail);
			dialog.negativeText = helper.context.getString(R.string.oks_risk_dialog_negative_btn);
			dialog.positiveText = helper.context.getString(R.string.oks_risk_dialog_positive_btn);
			// The dialog runs positiveCallback from its negative button and the negative callback
			// from its positive one, so "View" gets openMainListener this way.
			dialog.positiveCallback = helper.emptyListener;
			CustomAlertDialog styled = dialog.setNegativeCallback(helper.openMainListener, false).putColor(1, color);
			helper.dialog = dialog;
			helper.dialog.show();
		}

	}
}
