/*
 * Shows the outcome of a one-key shortcut scan as a collapsing header over either a "safe" panel
 * or a list of risks the user can ignore, undo or uninstall. onCreate wires the views and reads
 * the "oneKeyScanResult" intent extra. Value 0 leads to showEmptyResult and value 1 leads to the
 * risk list built by showList. Afterwards the scan manager's RiskResultListener callback and the
 * list's row buttons both post messages to one WeakHandler, and onMessage serializes those into
 * list and subtitle updates. Per-launch ignore and uninstall tallies build up in the fields and
 * are reported once in onDestroy.
 */
package com.baidu.dusecurity.module.scanbyshortcut.finishpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.dusecurity.base.SingleInstanceScanActivity;
import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.dusecurity.commonui.SnackbarEx;
import com.baidu.dusecurity.commonui.ToastManager;
import com.baidu.dusecurity.commonui.TrojanFinishHeaderView;
import com.baidu.dusecurity.commonui.ViewHeaderBehavior;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.scanbyshortcut.ScanDialogManager;
import com.baidu.dusecurity.module.scanbyshortcut.ShortcutScanManager;
import com.baidu.dusecurity.module.trojan.RiskResultListener;
import com.baidu.dusecurity.module.trojan.risk.RiskRemover;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.dusecurity.module.trojan.uiutils.finishpagestaticview.FinishpageStaticPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.finishpagestaticview.FinishpageStaticView;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;
import com.baidu.dusecurity.module.trojan.view.animator.FadeItemAnimator;
import com.baidu.dusecurity.module.trojan.view.finishpage.RiskPair;
import com.baidu.dusecurity.module.trojan.view.finishpage.TrojanAppBarScrollBehavior;
import com.baidu.dusecurity.report.DataReporter2;
import com.baidu.xsecurity.common.util.WeakHandler;
import com.baidu.xsecurity.common.util.app.AppUtils;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.internal.ScanManager;

import java.util.List;

/**
 * Acts as its own click, snackbar-dismiss, risk-result and handler-message listener, so every UI
 * event path ends in a method of this class.
 */
public class OneKeyScanFinishActivity extends SingleInstanceScanActivity implements View.OnClickListener,
		SnackbarEx.DismissCallback, RiskResultListener, WeakHandler.MessageListener {
    private static final String TAG = OneKeyScanFinishActivity.class.getSimpleName();
	/**
	 * Owned by this activity and also handed to RiskListAdapter; onDestroy clears its queue so no
	 * pending update touches views after teardown.
	 */
	private WeakHandler handler;
	private Context appContext;
	/**
	 * Host of both behaviors below; updateHeader passes it into the scroll behavior by hand.
	 */
	private CoordinatorLayout coordinatorLayout; // root layout
	private AppBarLayout appBarLayout;
	/**
	 * Custom app bar behavior installed in onCreate; updateHeader resets its offset whenever the
	 * header switches between safe and danger.
	 */
	private TrojanAppBarScrollBehavior scrollBehavior;

	// Header
	private TrojanFinishHeaderView headerView;
	/**
	 * Taken from the header's layout params and registered as the app bar's offset listener; its
	 * animateEnabled flag is switched by showList and showEmptyResult.
	 */
	private ViewHeaderBehavior headerBehavior;
	private LinearLayout backButton;
	// Toolbar
	private Toolbar toolbar;
	// opt_rst_header
	private String safeTitle;
	/**
	 * Template that may hold countPlaceholder; updateHeader fills it with the scanned count.
	 */
	private String safeDetail;
	/**
	 * Literal "%s", used both with StringBuilder.indexOf and as a regex in replaceFirst; it has no
	 * regex metacharacters, so the two agree.
	 */
	private String countPlaceholder;
	private String dangerTitle;
	/**
	 * Template with three countPlaceholder slots, filled in order by buildRiskSummary and
	 * updateSubtitle.
	 */
	private String dangerDescription;

	// Background
	private View backgroundView;
	/**
	 * Swaps between finishAdapter and riskAdapter depending on which result is shown.
	 */
	private RecyclerView recyclerView;

	// safe info
	private LinearLayout safeLayout;
	/**
	 * Drives staticView, the image and text shown inside safeLayout.
	 */
	private FinishpageStaticPresenter staticViewHelper;
	private FinishpageStaticView staticView;

	// done button
	private View doneButton;

	private LinearLayoutManager layoutManager;

	/**
	 * Holds RiskPair rows plus riskCount and vulnCount tallies; those tallies feed getRiskCount
	 * and the subtitle.
	 */
	private RiskListAdapter riskAdapter;
	private FinishPageAdapter finishAdapter;
	/**
	 * 1 while the empty (safe) result is shown, 2 while the risk list is shown; onDismissed reads
	 * it to avoid redrawing the empty result.
	 */
	private int resultType;

	// 忽略按钮相关统计项
	private int ignoreCount = 0;
	/**
	 * Per-type ignore tallies alongside ignoreCount: leaks by riskType 1, and riskType 2 split by
	 * level 8, 4 and 2. Undo in onClick decrements them, and onDestroy reports their final values.
	 */
	private int ignoreMalwareCount = 0;
	private int ignoreHighCount = 0;
	private int ignoreLowCount = 0;
	private int ignoreLeakCount = 0;

	// uninstall 按钮相关统计项
	private int uninstallCount = 0;
	/**
	 * Uninstall tallies using the same riskType/level split as the ignore counters; only a
	 * successful ScanManager.removeRisk in onDeleteClick raises them.
	 */
	private int uninstallMalwareCount = 0;
	private int uninstallHighCount = 0;
	private int uninstallLowCount = 0;
	private int uninstallLeakCount = 0;

	/**
	 * Builds the whole page before any result is shown, because showEmptyResult and showList rely
	 * on the header, behaviors, adapters and template strings set up earlier in this method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes the scan progress dialog first, so it does not stay over the result page.
		ScanDialogManager smgr = ScanDialogManager.getInstance(getApplicationContext());
		smgr.dismissDialog();
		setContentView(R.layout.activity_one_key_scan_finish);
		// Created before riskAdapter, which receives it two dozen lines below.
		handler = new WeakHandler(this);
		appContext = getApplicationContext();
		DebugLog.debug();
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.one_key_scan_finish);
		headerView = (TrojanFinishHeaderView) findViewById(R.id.one_key_float_header_view);
		// The header's behavior comes from the XML layout params; the cast fails if the layout
		// assigns a different behavior type.
		headerBehavior = (ViewHeaderBehavior) ((CoordinatorLayout.LayoutParams) headerView.getLayoutParams()).getBehavior();
		backgroundView = findViewById(R.id.onek_key_finish_background);
		recyclerView = (RecyclerView) findViewById(R.id.one_key_finish_recyclerView);

		appBarLayout = (AppBarLayout) findViewById(R.id.one_key_appBarDangerLayout);
		CoordinatorLayout.LayoutParams appbarparams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
		scrollBehavior = new TrojanAppBarScrollBehavior();
		// canDrag returns false, so the user cannot drag the app bar directly; it moves only
		// through nested scrolling or the offset resets in updateHeader.
		scrollBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
			@Override
			public final boolean canDrag(AppBarLayout appBarLayout) {
				return false;
			}
		});
		appbarparams.setBehavior(scrollBehavior);
		// Lets the header behavior follow every app bar offset change, keeping the floating header
		// in step with the collapse.
		appBarLayout.addOnOffsetChangedListener(headerBehavior);

		CollapsingToolbarLayout collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.trojan_collapsing_toolbar);
		collapsingToolBar.setTitle("");
		collapsingToolBar.setTitleEnabled(false);
		toolbar = (Toolbar) findViewById(R.id.one_key_finish_toolbar);
		toolbar.setTitle("");
		backButton = (LinearLayout) findViewById(R.id.trojascan_finish_back);
		// The back layout and the done button share one onClick case that simply finishes the
		// activity.
		backButton.setOnClickListener(this);
		ImageView backButtonImage = (ImageView) findViewById(R.id.back_btn_img);
		backButtonImage.setImageResource(R.drawable.back_btn_close);

		safeLayout = (LinearLayout) findViewById(R.id.trojan_scan_finish_sd_safe);

		doneButton = findViewById(R.id.trojan_scan_finish_btn_sd_done);
		doneButton.setOnClickListener(this);

		// 底部安全
		staticView = (FinishpageStaticView) findViewById(R.id.trojan_finish_sd_no_ad_body_view);
        staticViewHelper = new FinishpageStaticPresenter(staticView);
		Context appContext = getApplicationContext();
        // The themed getDrawable overload exists only from Lollipop on, so older releases use the
        // single-argument call.
        staticViewHelper.showImage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? appContext.getResources().getDrawable(R.drawable.ic_dusecurity_safe_160, appContext.getTheme())
				: appContext.getResources().getDrawable(R.drawable.ic_dusecurity_safe_160));
        staticViewHelper.showText(getResources().getString(R.string.scan_sd_finish_safe_middle_static_content));

		safeTitle = getStringById(R.string.sdcard_scan_rst_safety);
		safeDetail = getStringById(R.string.sdcard_scan_rst_safety_detail);
		dangerTitle = getStringById(R.string.homepage_risky_btn);
		dangerDescription = getStringById(R.string.scan_app_finish_danger_sub_content);
		// Must be set before updateHeader or buildRiskSummary run, since both search for it in the
		// templates.
		countPlaceholder = "%s";

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable backIcon = TrojanHomeUtil.getDrawable(appContext, R.drawable.btn_dusecurity_back_toolbar_24);
		toolbar.setNavigationIcon(backIcon);

		RecyclerView.ItemAnimator animator;
		recyclerView.getContext();

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// The risk adapter gets the handler and this activity, while finishAdapter starts as the
		// list adapter; showList later picks which one is attached.
		this.riskAdapter = new RiskListAdapter(handler, this);
		this.finishAdapter = new FinishPageAdapter();
		recyclerView.setAdapter(this.finishAdapter);
		animator = new FadeItemAnimator();
		recyclerView.setItemAnimator(animator);
		recyclerView.setNestedScrollingEnabled(true);

		// Hides any ImageButton child of the toolbar, so the custom back layout stays the visible
		// back control.
		for (int i = 0; i < toolbar.getChildCount(); ++i) {
			View child = toolbar.getChildAt(i);
			if (child instanceof ImageButton) {
				DebugLog.debug();
				ImageButton btn = (ImageButton) child;
				btn.setVisibility(View.INVISIBLE);
			}
		}

		// AppBar 高度加上状态栏高度，Toolbar 加上列表头部间距
		if (Build.VERSION.SDK_INT == 19) {
			// On API 19 and on Lollipop or later (both branches do the same), the app bar grows by
			// the status bar height and the toolbar by the list header distance. Other releases
			// keep the XML sizes.
			int height = getResources().getDimensionPixelSize(R.dimen.status_bar_height) + getResources().getDimensionPixelOffset(R
					.dimen.trojan_scanfinish_app_bar_height);
			ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
			layoutParams.height = height;
			appBarLayout.setLayoutParams(layoutParams);
			ViewGroup.LayoutParams param = toolbar.getLayoutParams();
			param.height = param.height + getResources().getDimensionPixelSize(R.dimen.trojan_list_header_distance);
			toolbar.setLayoutParams(param);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int height = getResources().getDimensionPixelSize(R.dimen.status_bar_height) + getResources().getDimensionPixelOffset(R
					.dimen.trojan_scanfinish_app_bar_height);
			ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
			layoutParams.height = height;
			appBarLayout.setLayoutParams(layoutParams);
			ViewGroup.LayoutParams param = toolbar.getLayoutParams();
			param.height = param.height + getResources().getDimensionPixelSize(R.dimen.trojan_list_header_distance);
			toolbar.setLayoutParams(param);
		}

		// Extra absent means 0, the empty result; 1 shows the risk list with resultType 2; any
		// other value leaves the page as laid out.
		if (this.getIntent() != null) {
			int result = getIntent().getIntExtra("oneKeyScanResult", 0);
			switch (result) {
			case 0: // no risk
				showEmptyResult();
				break;
			case 1: // some risk
				resultType = 2;
				updateBackground(1);
				updateHeader(false);
				showList(false, true);
				break;
			}
		}

		// Registered only after the initial result is drawn and removed first in onDestroy, so
		// handleRisk never runs against an unbuilt page.
		ShortcutScanManager.getInstance(appContext).registerListener((RiskResultListener)this);
		closeReceiver = new CloseDialogReceiver();
		this.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	private String getStringById(int stringId) {
		return appContext.getResources().getString(stringId);
	}

	/**
	 * Reports the accumulated counters once per activity instance, then unregisters the receiver
	 * and drops queued handler messages before the base teardown.
	 */
	@Override
	protected void onDestroy() {
		ShortcutScanManager.getInstance(appContext).unregisterListener(this);
		// 卸载按钮相关统计
		TrojanStatReporter.reportSafeAppLevels(uninstallCount, uninstallMalwareCount, uninstallHighCount,
				uninstallLowCount, uninstallLeakCount);
		new StringBuilder("uninstall count: ").append(uninstallCount).append("; uninstall MALWARE risk count: ")
				.append(uninstallMalwareCount).append("; uninstall High risk count: ").append(uninstallHighCount)
				.append("; uninstall Low risk count: ").append(uninstallLowCount)
				.append("; uninstall Leak risk count: ").append(uninstallLeakCount);
		DebugLog.debug();

		// 忽略按钮相关统计
		TrojanStatReporter.reportDangerAppLevels(ignoreCount, ignoreMalwareCount, ignoreHighCount,
				ignoreLowCount, ignoreLeakCount);
		new StringBuilder("Ignore count: ").append(ignoreCount).append("; Ignore MALWARE risk count: ")
				.append(ignoreMalwareCount).append("; Ignore High risk count: ").append(ignoreHighCount)
				.append("; Ignore Low risk count: ").append(ignoreLowCount)
				.append("; Ignore Leak risk count: ").append(ignoreLeakCount);
		DebugLog.debug();
		unregisterReceiver(closeReceiver);
		// Passing null removes every pending callback and message, including queued 1003 and 1004
		// updates.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Single point where list changes are applied. 1001 and 1002 carry the clicked row view, 1003
	 * a Risk to drop, and 1004 a Bundle with "Risk" and "Position" to insert.
	 */
	@Override
	public final void onMessage(Message message) {
		Bundle data;
		switch (message.what) {
		case 1001: // on ignore
			onIgnoreClick(message.obj);
			break;
		case 1002: // on uninstall
			onDeleteClick(message.obj);
			break;
		// Looks the risk up in the list; when it is absent, indexOfRisk gives -1 and null is
		// passed on to removeRisk. An emptied list switches to the safe page; otherwise the
		// subtitle is recounted.
		case 1003: // on real risk result
			Risk riskResult = (Risk) message.obj;
			RiskListAdapter riskAdapter = this.riskAdapter;
			int indexInList = riskAdapter.indexOfRisk(riskResult);
			RiskPair oldRisk = null;
			if (indexInList != -1) {
				oldRisk = (RiskPair) riskAdapter.items.get(indexInList);
			}
			removeRisk(oldRisk);
			if (this.riskAdapter.getItemCount() == 0) {
				showEmptyResult();
			} else {
				updateSubtitle(this.riskAdapter.getItemCount(), this.getRiskCount(), riskResult.isApp);
			}
			break;
		// Inserts at the given position and scrolls there, so the restored row is visible before
		// the subtitle is recounted.
		case 1004: // on real risk append
			data = message.getData();
			Risk newRisk = (Risk) data.getParcelable("Risk");
			int index = data.getInt("Position");
			if (newRisk != null) {
				this.riskAdapter.addRisk(newRisk, index);
				scrollToPosition(index);
				DebugLog.debug();
				updateSubtitle(this.riskAdapter.getItemCount(), getRiskCount(), newRisk.isApp);
			}
			break;
		}
	}

	/**
	 * Both snackbars send their action clicks here. The action text tells them apart: the undo
	 * string means un-ignore, and any other non-empty text (the retry label) re-runs onIgnoreClick
	 * on the action view, whose tag is the same RiskPair.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.snackbar_action:
			// An empty action text is ignored entirely.
			String cond = ((TextView) v).getText().toString();
			if (!cond.equals("")) {
				if (cond.equals(appContext.getString(R.string.scan_result_page_danger_operator_undo))) {
					RiskPair rp = (RiskPair) v.getTag();
					Risk riskToIgnore = rp.first;
					ScanManager sm = ScanManager.getInstance(appContext);
					if (!sm.setRiskIgnored(riskToIgnore, false, true)) {
						if (riskToIgnore.isApp) { // 解忽略应用失败
							CustomToast.makeText(appContext, R.string.scan_result_page_danger_exception_undo_failed).toast.show();
							return;
						}
						CustomToast.makeText(appContext, R.string.sdcard_scan_undo_failed).toast.show();
						return;
					}
					// rp.second is the row that sat above this risk, so it is put back right after
					// that row. Example: previous row found at index 3 gives index 4; if it is
					// gone, -1 + 1 puts it at 0, the same as having no predecessor.
					if (rp.second != null) {
						Risk prev = rp.second;
						int idx = this.riskAdapter.indexOfRisk(prev);
						updateRisk(riskToIgnore, idx + 1);
						updateSubtitle(this.riskAdapter.getItemCount(), this.getRiskCount(), riskToIgnore.isApp);
					} else {
						updateRisk(riskToIgnore, 0);
						updateSubtitle(this.riskAdapter.getItemCount(), this.getRiskCount(), riskToIgnore.isApp);
					}
					// 本次启动累计self忽略。应用忽略恢复，本次统计减1
					ignoreCount--;
					// Reverses the increment done in onIgnoreClick using the same mapping:
					// riskType 1 is a leak, and riskType 2 is split by level 8, 4 and 2; other
					// values only change ignoreCount.
					switch (riskToIgnore.riskType) {
						case 1: // leak
							ignoreLeakCount--;
							break;
						case 2: // risk
							switch (riskToIgnore.level) {
							case 8:
								ignoreMalwareCount--;
								break;
							case 4:
								ignoreHighCount--;
								break;
							case 2:
								ignoreLowCount--;
								break;
							}
							break;
					}
				} else {
					// Retry path; onIgnoreClick disables this action view until the attempt fails.
					this.onIgnoreClick(v);
				}
			}
			break;
		case R.id.trojascan_finish_back:
		case R.id.trojan_scan_finish_btn_sd_done:
			finish();
			break;
		}
	}

	/**
	 * Runs when the undo snackbar closes. If ignores emptied the list and the safe page is not
	 * already shown (resultType is not 1), pending toasts are paused and the empty result is
	 * drawn.
	 */
	@Override
	public final void onDismissed() {
		DebugLog.debug();
		if (this.riskAdapter.getItemCount() == 0) {
			if (this.resultType == 1) {
				DebugLog.debug();
			} else {
				ToastManager.getInstance().pauseAll();
				this.showEmptyResult();
			}
		}
	}

	private void scrollToPosition(int position) {
		// 滚动到处理位置
		layoutManager.scrollToPosition(position);
	}

	/**
	 * Resets the app bar to fully expanded and the list to its top, then fills title and subtitle.
	 * For the safe case, a missing placeholder in safeDetail returns early and leaves the subtitle
	 * unchanged.
	 */
	private void updateHeader(boolean isSafe) {
		DebugLog.debug();
		// 滚动状态重置
		scrollBehavior.setTopAndBottomOffset(0);
		// Zeroes the offset, then sends a one-pixel pre-scroll with a fresh consumed array through
		// the behavior before zeroing the offset again below.
		scrollBehavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, 1, new int[] {0, 0});
		// 滚动回列表顶部
		scrollToPosition(0);

		// View-level nested scrolling control exists only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 禁用 AppBar 嵌套滚动
			appBarLayout.setNestedScrollingEnabled(false);
		}
		scrollBehavior.setTopAndBottomOffset(0);
		if (isSafe) {
			DebugLog.debug();

			this.headerView.setTitle(this.safeTitle);
			this.headerView.setToolBarTitle(this.safeTitle);
			StringBuilder safeContent = new StringBuilder(this.safeDetail);

			// Example: safeDetail "Scanned %s items" with a scanned count of 12 becomes "Scanned
			// 12 items"; a count of 0 uses the risk summary instead.
			int placePosition = 0;
			placePosition = safeContent.indexOf(countPlaceholder);
			if (placePosition == -1) {
				return;
			}
			ShortcutScanManager mgr = ShortcutScanManager.getInstance(appContext);
			int flagCount = mgr.getScannedCount();
			DebugLog.debug();

			// 安全内容
			if (flagCount != 0) {

				safeContent = safeContent.replace(placePosition, placePosition + countPlaceholder.length(), String.valueOf(flagCount));
				new StringBuilder("safeContent = ").append((Object) safeContent);
				DebugLog.debug();
				this.headerView.setSubTitle(safeContent.toString());
			}else {
				StringBuilder dangerContent = this.buildRiskSummary();
				new StringBuilder("dangerContent =").append(dangerContent.toString());
				DebugLog.debug();
				this.headerView.setSubTitle(dangerContent.toString());
			}

		} else {
			DebugLog.debug();
			this.appBarLayout.setVisibility(View.VISIBLE);
			this.headerView.setTitle(this.dangerTitle);
			this.headerView.setToolBarTitle(this.dangerTitle);

			StringBuilder dangerContent = this.buildRiskSummary();
			this.headerView.setSubTitle(dangerContent.toString());
		}
	}

	/**
	 * Fills the three template slots with scanned count, risk count, and virus plus vulnerability
	 * count. If all three risk numbers are zero it finishes the activity and returns an empty
	 * builder. Example: 40 scanned, 3 risks, 2 viruses and 1 vulnerability give "40", "3", "3".
	 */
	private StringBuilder buildRiskSummary() {
		StringBuilder builder = new StringBuilder();
		int scannedCount = ShortcutScanManager.getInstance(appContext).getScannedCount();
		int riskCount = ShortcutScanManager.getInstance(appContext).getRiskCount();
		int virusCount = ShortcutScanManager.getInstance(appContext).riskCount;
		int vlnusCount = ShortcutScanManager.getInstance(appContext).vulnCount;
		if (0 == riskCount && 0 == virusCount && 0 == vlnusCount) {
			DebugLog.error();
			finish();
		} else {
			DebugLog.debug();
			// replaceFirst fills the slots left to right, so the template's placeholder order
			// decides which number lands where.
			String dangerContent = this.dangerDescription
					.replaceFirst(countPlaceholder, String.valueOf(scannedCount))
					.replaceFirst(countPlaceholder, String.valueOf(riskCount))
					.replaceFirst(countPlaceholder, String.valueOf(virusCount + vlnusCount));
			new StringBuilder("isAppp =false,virusCount =").append(virusCount).append(", vlnusCount=").append(vlnusCount);
			DebugLog.debug();
			new StringBuilder("generateRiskTitle dangerDescription =").append(dangerContent).append(", isApp =false");
			DebugLog.debug();
			builder.append(dangerContent);
		}
		return builder;
	}

	/**
	 * Type 0 shows the safe background and any other value the dangerous one; alpha is forced back
	 * to fully opaque in both cases.
	 */
	private void updateBackground(int type) {
		DebugLog.debug();
		backgroundView.setAlpha(1F);

		if (type == 0) {
			Drawable bg = TrojanHomeUtil.getDrawable(appContext, R.drawable.trojan_homepage_background_safe);
			TrojanHomeUtil.getInstance().setViewBackground(backgroundView, bg);

		} else {
			Drawable bg = TrojanHomeUtil.getDrawable(appContext, R.drawable.trojan_homepage_background_dangerous);
			TrojanHomeUtil.getInstance().setViewBackground(backgroundView, bg);
		}
	}

	/**
	 *
	 * @param isSafe
	 *            whether show finish page
	 */
	private void showList(boolean isSafe, boolean hasRisk) {
		// Safe mode shows the list with finishAdapter and header animation when hasRisk is true;
		// otherwise the static safe panel is shown with header animation off.
		if (isSafe) {
			if (hasRisk) {
				DebugLog.debug();
				this.recyclerView.setAdapter(this.finishAdapter);
				this.recyclerView.setVisibility(View.VISIBLE);
				this.safeLayout.setVisibility(View.INVISIBLE);
				this.headerBehavior.animateEnabled = true;

			} else {
				this.safeLayout.setVisibility(View.VISIBLE);
				this.recyclerView.setVisibility(View.INVISIBLE);
				this.headerBehavior.animateEnabled = false;
			}
		} else {
			// Risk mode rebuilds riskAdapter from scratch using the manager's current risk list,
			// then attaches it and hides the safe panel.
			DebugLog.debug();
			this.headerBehavior.animateEnabled = true;
			RiskListAdapter adapter = this.riskAdapter;
			ShortcutScanManager mgr = ShortcutScanManager.getInstance(appContext);
			List<Risk> risks = mgr.getRiskApps();

			// Items and both tallies are cleared first, so calling this again does not
			// double-count.
			adapter.items.clear();
			adapter.riskCount = adapter.vulnCount = 0;
			for (int i = 0; i < risks.size(); i++) {
				Risk risk  = risks.get(i);
				RiskPair entry;
				// Reports one level event per risk: 2 low, 4 high, 8 vicious, under the one-key
				// key for apps and the deep key otherwise. Other levels are still listed but not
				// reported.
				switch (risk.level) {
					case 2:
						if (risk.isApp) {
							DataReporter2.reportEvent(adapter.context, TrojanStatReporter.ONEKEY_RISK_LEVEL,
									TrojanStatReporter.LEVEL_LOW);
						} else {
							DataReporter2.reportEvent(adapter.context, TrojanStatReporter.DEEP_RISK_LEVEL,
									TrojanStatReporter.LEVEL_LOW);
						}
						break;
					case 4:
						if (risk.isApp) {
							DataReporter2.reportEvent(adapter.context, TrojanStatReporter.ONEKEY_RISK_LEVEL,
									TrojanStatReporter.LEVEL_HIGH);
						} else {
							DataReporter2.reportEvent(adapter.context, TrojanStatReporter.DEEP_RISK_LEVEL,
									TrojanStatReporter.LEVEL_HIGH);
						}
						break;
					case 8:
						if (risk.isApp) {
							DataReporter2.reportEvent(adapter.context, TrojanStatReporter.ONEKEY_RISK_LEVEL,
									TrojanStatReporter.LEVEL_VICIOUS);
						} else {
							DataReporter2.reportEvent(adapter.context, TrojanStatReporter.DEEP_RISK_LEVEL,
									TrojanStatReporter.LEVEL_VICIOUS);
						}
						break;
				}
				entry = new RiskPair();
				entry.first = risk;

				// Each entry remembers the risk listed just before it, which the undo path uses to
				// restore the row's place. Example: risks A, B, C give pairs (A, null), (B, A),
				// (C, B).
				if (i == 0) {
					entry.second = null;
				} else {
					RiskPair tmpRisk = (RiskPair) adapter.items.get(i - 1);
					entry.second = tmpRisk.first;
				}

				// Keeps riskCount and vulnCount in step with each added row; getRiskCount reads
				// them.
				adapter.updateCounts(risk, 1);
				adapter.items.add(entry);
			}

			adapter.notifyDataSetChanged();

			// Set after notifyDataSetChanged, so the adapter is attached already populated.
			this.recyclerView.setAdapter(this.riskAdapter);
			this.recyclerView.setVisibility(View.VISIBLE);
			this.safeLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Refills the danger template with the scanned count, the remaining row count and the given
	 * risk total. Both branches read the same scanned count, so self does not change the result.
	 * Example: 40 scanned, 5 rows left, 4 risks give "40", "5", "4".
	 */
	private void updateSubtitle(int remain, int realRiskremain, boolean self) {
		int scannedCount = 0;
		int riskCount = realRiskremain;
		if (self) {
			ShortcutScanManager mgr = ShortcutScanManager.getInstance(appContext);
			scannedCount = mgr.getScannedCount();
		} else {
			ShortcutScanManager mgr = ShortcutScanManager.getInstance(appContext);
			scannedCount = mgr.getScannedCount();
		}
		String dangerContent = this.dangerDescription
				.replaceFirst(countPlaceholder, String.valueOf(scannedCount))
				.replaceFirst(countPlaceholder, String.valueOf(remain))
				.replaceFirst(countPlaceholder, String.valueOf(riskCount));
		DebugLog.debug();
		this.headerView.setSubTitle(dangerContent);
	}

	/**
	 * Scrolls to the target both before and after inserting, so the row is on screen while it
	 * animates in.
	 */
	private void updateRisk(Risk risk, int index) {
		scrollToPosition(index);
		riskAdapter.addRisk(risk, index);
		scrollToPosition(index);
	}

	/**
	 * The adapter also adjusts its tallies, which getRiskCount then reflects.
	 */
	private void removeRisk(RiskPair risk) {
		riskAdapter.removeRisk(risk);
	}

	/**
	 * Shows the safe page with resultType 1. Header animation is enabled only for one updateHeader
	 * pass on the behavior, then switched off again before the safe panel is displayed.
	 */
	private void showEmptyResult() {
		this.resultType = 1;
		this.updateBackground(0);
		this.updateHeader(true);
		headerBehavior.animateEnabled = true;
		headerBehavior.updateHeader(headerView, appBarLayout);
		headerBehavior.animateEnabled = false;
		this.showList(true, false);
	}

	/**
	 * Handles an ignore tap on a row view or on a retry action view; both carry a RiskPair tag.
	 */
	public final void onIgnoreClick(Object element) {
		DebugLog.verbose();
		View v = (View) element;
		RiskPair rp = (RiskPair) v.getTag();
		// Disabled while the request runs to block repeated taps; re-enabled only on failure.
		v.setClickable(false);

		// App risks are ignored through ScanManager only if the package is still installed; an
		// uninstalled app is just dropped from the list. Non-app risks are removed through
		// RiskRemover and do not touch the ignore tallies.
		if (rp != null && rp.first.isApp) {
			if (AppUtils.isInstalled(appContext, rp.first.packageName)) { // 判断app是否已经安装
				if (ScanManager.getInstance(appContext).setRiskIgnored(rp.first, true, true)) {
					// 本次启动累计self忽略
					Risk tmpRisk = rp.first;
					ignoreCount++;
					switch (tmpRisk.riskType) {
						case 1: // leak
							ignoreLeakCount++;
							break;
						case 2: // risk
							switch (tmpRisk.level) {
							case 8:
								ignoreMalwareCount++;
								break;
							case 4:
								ignoreHighCount++;
								break;
							case 2:
								ignoreLowCount++;
								break;
							}
							break;
					}
					onIgnoreSucceeded(rp);
				} else {
					v.setClickable(true);
					DebugLog.debug();
					this.showRetrySnackBar(rp);
				}
			} else {
				this.onApkNotInstalled(rp);
			}
		} else if (RiskRemover.removeRisk(appContext, rp.first)) {
			// Success removes the row, updates the subtitle and offers undo through a snackbar.
			onIgnoreSucceeded(rp);
		} else {
			// Failure restores clickability and shows a retry snackbar whose action comes back
			// through onClick.
			v.setClickable(true);
			DebugLog.debug();
			this.showRetrySnackBar(rp);
		}
	}

	/**
	 * Order matters: the row leaves the adapter before the subtitle reads the remaining counts.
	 */
	private void onIgnoreSucceeded(RiskPair rp) {
		removeRisk(rp);
		updateSubtitle(this.riskAdapter.getItemCount(), this.getRiskCount(), rp.first.isApp);
		showUndoSnackBar(rp);
	}

	// 总的风险数量
	private int getRiskCount() {
		// Total of risky items plus vulnerabilities still listed, as kept by the adapter's
		// tallies.
		return this.riskAdapter.riskCount + this.riskAdapter.vulnCount;
	}

	/**
	 * Builds the undo snackbar; its action text is the same undo string onClick compares against.
	 */
	private void showUndoSnackBar(final Object tag) {
		final RiskPair rp = (RiskPair) tag;
		new StringBuilder("addUndoSnackBarEx + riskName=").append(rp.first.appName);
		DebugLog.debug();
		final String message = rp.first.isApp ? appContext.getString(R.string.scan_result_page_danger_opt_rst_text) :
				appContext.getString(R.string.sdcard_scan_opt_rst_text);
		final String cond = appContext.getString(R.string.scan_result_page_danger_operator_undo);

		final SnackbarEx snack = SnackbarEx
				.make(this.backgroundView, message);
		// The action view carries the RiskPair, which onClick reads to know what to restore.
		snack.view.getActionView().setTag(rp);
		snack.setAction(cond, this);
		// Only the undo snackbar reports dismissal, so onDismissed runs only after an ignore.
		snack.dismissCallback = this;
		snack.show();
	}

	/**
	 * Builds the retry snackbar. It sets no dismiss callback, so closing it never triggers the
	 * empty-page check.
	 */
	private void showRetrySnackBar(final RiskPair rp) {
		new StringBuilder("addRetrySnackBarEx + riskName=").append(rp.first.appName);
		DebugLog.debug();
		final String message = rp.first.isApp ? this.getStringById(R.string.scan_result_page_danger_exception_ignore_failed)
				: this.getStringById(R.string.sdcard_scan_ignore_failed);

		final String cond = this.getStringById(R.string.virus_bd_retry_btn);

		// Attached to the background view, like the undo snackbar.
		SnackbarEx snack = SnackbarEx.make(this.backgroundView, message);
		snack.view.getActionView().setTag(rp);
		snack.setAction(cond, this);
		snack.show();
	}

	/**
	 * Used when an app risk's package is no longer installed: the row is removed without any
	 * ScanManager call or counter change.
	 */
	private void onApkNotInstalled(RiskPair rp) {
		this.removeRisk(rp);
		this.updateSubtitle(this.riskAdapter.getItemCount(), this.getRiskCount(), rp.first.isApp);
		new StringBuilder("apk is not install ").append(rp.first.packageName);
		DebugLog.debug();
	}

	/**
	 * Uninstall path. A missing or non-app risk only disables the view, and an uninstalled package
	 * is dropped from the list. Otherwise an active device admin for the package is passed to
	 * AppUtils.activateDeviceAdmin before ScanManager.removeRisk, and the uninstall tallies rise
	 * only when that call returns true.
	 */
	public final void onDeleteClick(Object element) {
		View v = (View) element;
		RiskPair pair = (RiskPair) v.getTag();

		if (pair.first == null || !pair.first.isApp) {
			v.setClickable(false);
		} else {
			if (!AppUtils.isInstalled(appContext, pair.first.packageName)) { // 判断app是否已经安装
				this.onApkNotInstalled(pair);
			} else {
				Risk riskDetail = pair.first;
				if (riskDetail != null) {
					// 判断是风险应用
					if (riskDetail.isApp && this instanceof Activity) {
						// A non-null result means the package holds an active device admin entry.
						Object deviceAdmin = AppUtils.getActiveAdmin(this, riskDetail.packageName);
						if (deviceAdmin != null) {
							AppUtils.activateDeviceAdmin((Activity) this, riskDetail.packageName);
						}
					}
					// This method never removes the row itself; the list changes only through
					// other paths such as handleRisk and message 1003.
					if (!ScanManager.getInstance(getApplicationContext()).removeRisk(riskDetail)) {
						new StringBuilder("Cannot deleteRisk failed mRisk path =").append(riskDetail.filePath);
						DebugLog.debug();
					} else {
						// 本次启动累计卸载
						uninstallCount++;
						switch (riskDetail.riskType) {
						case 1: // leak
							uninstallLeakCount++;
							break;
						case 2: // risk
							switch (riskDetail.level) {
							case 8:
								uninstallMalwareCount++;
								break;
							case 4:
								uninstallHighCount++;
								break;
							case 2:
								uninstallLowCount++;
								break;
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * RiskResultListener callback; it only queues message 1003, so list and header changes happen
	 * in onMessage through the handler.
	 */
	@Override
	public final void handleRisk(Risk risk) {
		Message message = Message.obtain();
		message.what = 1003;
		message.obj = risk;
		handler.sendMessage(message);
	}
	/**
	 * Created and registered in onCreate and unregistered in onDestroy.
	 */
	private CloseDialogReceiver closeReceiver;
	/**
	 * Watches ACTION_CLOSE_SYSTEM_DIALOGS and closes the page when the "reason" extra is
	 * "homekey"; other reasons leave it open.
	 */
	final class CloseDialogReceiver extends BroadcastReceiver {
		final String reasonKey;
		final String globalActionsReason;
		final String recentAppsReason;
		final String homeKeyReason;

		/**
		 * Fixed keys compared against the broadcast's reason extra; globalActionsReason is never
		 * compared in onReceive.
		 */
		CloseDialogReceiver() {
		   reasonKey = "reason";
		   globalActionsReason = "globalactions";
		   recentAppsReason = "recentapps";
		   homeKeyReason = "homekey";
		}

		@Override
		public final void onReceive(Context ctx, Intent intent) {
		   // A missing reason extra is ignored, as is any reason other than the home key.
		   if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			   String reason = intent.getStringExtra(reasonKey);
			   if (reason != null) {
				   if (reason.equals(homeKeyReason)) {
					   finish();
					   DebugLog.info();
				   } else if (reason.equals(recentAppsReason)) {
					   // recent apps: the page stays open
				   }
			   }
		   }
	   }
	}
}
