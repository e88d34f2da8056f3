/*
 * Drives the result page shown after a trojan scan. The constructor wires the activity's
 * background views, collapsing toolbar, recycler view, adapters and animation controller into the
 * finish layout. Each nested state class calls one onHandle... method from enter() to set the
 * page, background, list and description. Ignore, uninstall, undo and retry actions on risk rows
 * are routed from the states into the handle... methods, which call the removal or deletion
 * helpers, refresh the list, title and snackbar, and ask the state control for a new state when
 * the list empties. init() and unInit() must be paired: they register and unregister with the risk
 * and ad managers and create the handler that later ad messages need.
 */
package com.baidu.dusecurity.module.trojan.trojanstate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.adunit.AdDownloader;
import com.baidu.adunit.AdItem;
import com.baidu.ads.loader.AdLoader;
import com.baidu.adstatus.AdStatus;
import com.baidu.dscoreservice.ad.AdMessage;
import com.baidu.dusecurity.commonui.CollapsingTextHelper;
import com.baidu.dusecurity.commonui.CollapsingToolbarLayout;
import com.baidu.dusecurity.commonui.SnackbarEx;
import com.baidu.dusecurity.commonui.ToastMaker;
import com.baidu.dusecurity.stats.ActionReporter;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;
import com.baidu.dusecurity.module.antivirus.model.AntivirusModelManager;
import com.baidu.dusecurity.module.antivirus.model.AntivirusRiskOperator;
import com.baidu.dusecurity.module.antivirus.model.scan.Risk;
import com.baidu.dusecurity.module.antivirus.model.scan.RiskDeleter;
import com.baidu.dusecurity.module.trojan.AdContentListener;
import com.baidu.dusecurity.module.trojan.AnimationListener;
import com.baidu.dusecurity.module.trojan.HomepageAnimListener;
import com.baidu.dusecurity.module.trojan.RiskListener;
import com.baidu.dusecurity.module.trojan.risk.TrojanRiskRemover;
import com.baidu.dusecurity.module.trojan.model.AdManager;
import com.baidu.dusecurity.module.trojan.model.TrojanReportKeys;
import com.baidu.dusecurity.module.trojan.model.TrojanRiskManager;
import com.baidu.dusecurity.module.trojan.model.TrojanScanCallbackRegistry;
import com.baidu.dusecurity.module.trojan.view.AdAdapter;
import com.baidu.dusecurity.module.trojan.view.GlobalLayoutListener;
import com.baidu.dusecurity.module.trojan.view.RiskAdapter;
import com.baidu.dusecurity.module.trojan.view.ScanResultManager;
import com.baidu.dusecurity.module.trojan.view.TrojanAppBarScrollBehavior;
import com.baidu.dusecurity.module.trojan.view.TrojanRecycleView;
import com.baidu.dusecurity.module.trojan.view.TrojanScanfinishLayout;
import com.baidu.dusecurity.module.trojan.view.TrojanscanningActivity;
import com.baidu.dusecurity.module.trojan.view.animator.TrojanItemAnimator;
import com.baidu.dusecurity.module.trojan.view.anima.AnimationController;
import com.baidu.dusecurity.module.trojan.view.anima.EmptyLayoutAnimListener;
import com.baidu.dusecurity.module.trojan.view.anima.RecyclerAnimListener;
import com.baidu.dusecurity.util.AppContext;
import com.baidu.dusecurity.util.DensityUtil;
import com.baidu.dusecurity.util.PackageUtil;
import com.baidu.dusecurity.util.SafeHandler;
import com.baidu.security.datareport.DataReporter;
import com.baidu.sw.log.DebugLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the risk, ad, animation and handler listener interfaces so that the managers, the
 * animation controller and the SafeHandler created in init() can all call back into this one
 * object.
 */
public class TrojanFinishpageController implements AdContentListener, HomepageAnimListener, RiskListener, AnimationListener, SafeHandler.ScanListener {
    public static final int NO_CHANGE = 0;
    /**
     * Passed as the state to setBackgroudColor and setTrojanScanFinishAnimationCallBack; the
     * latter stores it as the animation controller's callbackType unless the empty layout is
     * visible.
     */
    public static final int RED_TO_BLUE = 2;
    public static final int YELLOW_TO_BLUE = 1;
    /**
     * What codes for mDelayUninstallHandler: 10002 makes handleMessage reload ads, and 10003 makes
     * it push the next polled ad into the ad adapter.
     */
    private static final int MSG_ON_UPDATE_AD_EVENT = 10002;
    private static final int MSG_ON_UPDATE_AD_VIEW_EVENT = 10003;
    /**
     * Compared with m_OnAdvanceScan_From in dataReportAdvanceScan to choose which source value
     * gets reported.
     */
    private static final int STATE_FROM_ALL_FIX = 1;
    private static final int STATE_FROM_ALL_SAFE = 0;
    private static final String TAG = "TrojanFinishpageController";
    /**
     * Starts at STATE_FROM_ALL_SAFE and is assigned nowhere else in the class, so
     * dataReportAdvanceScan takes the home-value branch.
     */
    private int m_OnAdvanceScan_From = 0;
    /**
     * Holds the activity weakly so the controller does not keep it alive; FindActivityViewById and
     * the two page-change methods dereference it with get() and assume it is still reachable.
     */
    private WeakReference mFinishpageActivity;
    /**
     * Created in init(); updateAdContent and handleADdownloadClick post to it, so they depend on
     * init() having run first.
     */
    private SafeHandler mDelayUninstallHandler;
    private Context mContext;
    private List mUninstallRiskList = new ArrayList();
    private TrojanStateControl mTrojanStateControl;
    /**
     * The finish layout found in the constructor; nearly every method works through its fields,
     * such as riskAdapter, adAdapter, recyclerView, emptyLayout and animationController.
     */
    private TrojanScanfinishLayout mTrojanScanfinishLayout;

    /**
     * Finds the finish layout and the three background views in the activity, then fills the
     * layout's fields by hand: toolbar and text helper, recycler view, adapters, scroll behavior
     * and listener, and animation controller. The views must already exist in the activity's
     * content, because every lookup goes through findViewById.
     */
    public TrojanFinishpageController(Activity activity, TrojanStateControl control) {
        mFinishpageActivity = new WeakReference(activity);
        mContext = AppContext.context;
        mTrojanStateControl = control;
        View safeView;
        View scanView;
        View translationStart;
        View mainLayout;
        DebugLogger.trace();
        // Three background layers (scan, safe, danger) plus the main background view; they are
        // later handed to the animation controller for the color transitions.
        scanView = FindActivityViewById(R.id.trojan_scanning_background_scan);
        safeView = FindActivityViewById(R.id.trojan_scanning_background_safe);
        translationStart = FindActivityViewById(R.id.trojan_scanning_background_danger);
        mainLayout = FindActivityViewById(R.id.trojan_scan_background);
        // The finish layout is also the root of the child lookups below, so its id is looked up
        // again as the coordinator layout.
        mTrojanScanfinishLayout = (TrojanScanfinishLayout) FindActivityViewById(R.id.trojan_scan_finish_main_layout);
        TrojanScanfinishLayout layout = mTrojanScanfinishLayout;
        DebugLogger.trace();
        layout.stateControl = mTrojanStateControl;
        layout.scanBackground = scanView;
        layout.safeBackground = safeView;
        layout.dangerBackground = translationStart;
        layout.mAnchorView = mainLayout;
        layout.collapsingToolbar = (CollapsingToolbarLayout) layout.findViewById(R.id.trojan_collapsing_toolbar);
        // The title is cleared so that, until updateTitle runs, the collapsing text helper draws
        // only what it is given later.
        layout.collapsingToolbar.setTitle("");
        layout.recyclerView = (TrojanRecycleView) layout.findViewById(R.id.trojan_scan_finish_recyclerView);
        // Gives the recycler a reference to the toolbar, and below the scroll behavior a reference
        // to the recycler, so scrolling and collapsing can read each other's state.
        layout.recyclerView.collapsingToolbar = layout.collapsingToolbar;
        layout.coordinatorLayout = (CoordinatorLayout) layout.findViewById(R.id.trojan_scan_finish_main_layout);
        layout.appBarLayout = (AppBarLayout) layout.findViewById(R.id.trojan_appBarDangerLayout);
        // The behavior is set on the app bar's CoordinatorLayout params, which makes the
        // coordinator use TrojanAppBarScrollBehavior instead of whatever the XML declared.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) layout.appBarLayout.getLayoutParams();
        layout.scrollBehavior = new TrojanAppBarScrollBehavior();
        layout.scrollBehavior.recyclerView = layout.recyclerView;
        layoutParams.setBehavior(layout.scrollBehavior);
        layout.toolbar = (Toolbar) layout.findViewById(R.id.trojanscan_finish_toolbar);
        layout.backButton = layout.findViewById(R.id.trojascan_finish_back);
        // The layout itself is the click listener for both the back and done buttons.
        layout.backButton.setOnClickListener(layout);
        layout.emptyLayout = (LinearLayout) layout.findViewById(R.id.trojan_scan_finish_sd_safe);
        layout.doneButton = layout.findViewById(R.id.trojan_scan_finish_btn_sd_done);
        layout.doneButton.setOnClickListener(layout);
        layout.safeTitle = layout.loadString(R.string.sdcard_scan_rst_safety);
        layout.safeDetail = layout.loadString(R.string.sdcard_scan_rst_safety_detail);
        layout.dangerTitle = layout.loadString(R.string.scan_result_page_danger_main_text);
        layout.dangerDetail = layout.loadString(R.string.sdcard_scan_rst_risk_detail);
        // Plain format strings that the layout uses when it builds the count and percent text.
        layout.countFormat = "%s";
        layout.percentFormat = "%%";
        float firstTextSize = layout.loadDimension(R.dimen.trojan_sticky_title_size);
        float secondTextSize = layout.loadDimension(R.dimen.trojan_sticky__danger_subtitle_size);
        float collapsedTextSize = layout.loadDimension(R.dimen.common_s1);
        // getDimensionPixelSize rounds to at least one pixel, while the two offsets below use
        // getDimensionPixelOffset, which truncates, so a 7.6px offset becomes 7.
        float descriptionTextSize = layout.context.getResources().getDimensionPixelSize(R.dimen.common_s4);
        float descriptionOffset = layout.context.getResources()
                .getDimensionPixelOffset(R.dimen.trojan_scanfinish_description_offset_height);
        float numberBaseOffset = layout.getResources()
                .getDimensionPixelOffset(R.dimen.trojan_scanfinish_number_base_offset_height);
        new StringBuilder("firstTextSize =").append(firstTextSize).append(", secondTextSize =").append(secondTextSize)
                .append(", collpaseTextSize =").append(collapsedTextSize).append(",descrptionTextSize =").append(descriptionTextSize);
        DebugLogger.trace();
        CollapsingToolbarLayout colorToolbar = layout.collapsingToolbar;
        int textColor = layout.loadColor(R.color.common_c4);
        int transparentColor = layout.loadColor(R.color.common_Transparent);
        CollapsingTextHelper colorHelper = colorToolbar.collapsingTextHelper;
        // Expanded and collapsed title share one color; the secondary text is made transparent, so
        // only the main title is visible.
        colorHelper.expandedTextColor = textColor;
        colorHelper.collapsedTextColor = textColor;
        colorHelper.secondaryTextColor = transparentColor;
        CollapsingToolbarLayout sizeToolbar = layout.collapsingToolbar;
        DebugLogger.trace();
        CollapsingTextHelper sizeHelper = sizeToolbar.collapsingTextHelper;
        sizeHelper.firstTextSize = firstTextSize;
        sizeHelper.secondTextSize = secondTextSize;
        sizeHelper.collapsedTextSize = collapsedTextSize;
        sizeHelper.numberBaseOffset = numberBaseOffset;
        // recalculate() is called after the sizes and offset are set, because the helper computes
        // its layout from these fields.
        sizeHelper.recalculate();
        CollapsingToolbarLayout descriptionToolbar = layout.collapsingToolbar;
        DebugLogger.trace();
        CollapsingTextHelper descriptionHelper = descriptionToolbar.collapsingTextHelper;
        descriptionHelper.descriptionTextSize = descriptionTextSize;
        descriptionHelper.descriptionOffset = descriptionOffset;
        // A second recalculate() picks up the description size and offset that were set after the
        // first one.
        descriptionHelper.recalculate();
        // The toolbar becomes the support action bar only when the layout has an
        // AppCompatActivity; the up arrow is enabled and then replaced by the custom back icon.
        if (layout.activity != null) {
            AppCompatActivity hostActivity = layout.activity;
            Toolbar toolbar = layout.toolbar;
            hostActivity.getDelegate().setSupportActionBar(toolbar);
            layout.activity.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable drawable = ScanResultManager.getDrawable(layout.context,
                    R.drawable.btn_dusecurity_back_toolbar_24);
            layout.toolbar.setNavigationIcon(drawable);
        }
        layout.recyclerView.getContext();
        // The LinearLayoutManager is built with the recycler view's context.
        layout.layoutManager = new LinearLayoutManager(layout.recyclerView.getContext());
        layout.recyclerView.setLayoutManager(layout.layoutManager);
        layout.riskAdapter = new RiskAdapter();
        // Zeroing the five counters matters because unInit reports each one that is above zero;
        // the ignore and uninstall handlers increment two of them.
        if (layout.riskAdapter != null) {
            RiskAdapter riskAdapter = layout.riskAdapter;
            riskAdapter.ignoreCount = 0;
            riskAdapter.uninstallCount = 0;
            riskAdapter.appIgnoreCount = 0;
            riskAdapter.apkIgnoreCount = 0;
            riskAdapter.apkUninstallCount = 0;
        }
        layout.adAdapter = new AdAdapter();
        // The recycler starts with the ad adapter attached, not the risk adapter, which is only
        // created and reset here.
        layout.recyclerView.setAdapter(layout.adAdapter);
        TrojanItemAnimator itemAnimator = new TrojanItemAnimator();
        layout.recyclerView.setItemAnimator(itemAnimator);
        LinearLayoutManager layoutManager = layout.layoutManager;
        // ScrollListener is an inner class of the layout, so it is created through the layout
        // instance and bound to the same layout manager.
        layout.scrollListener = layout.new ScrollListener(layoutManager);
        RecyclerView recycler = layout.recyclerView;
        TrojanScanfinishLayout.ScrollListener scrollListener = layout.scrollListener;
        // The listener is appended straight to the recycler's mScrollListeners list, which is
        // created first when it is still null.
        if (recycler.mScrollListeners == null) {
            recycler.mScrollListeners = new ArrayList<>();
        }
        recycler.mScrollListeners.add(scrollListener);
        // Nested scrolling is turned off on the recycler; the custom TrojanAppBarScrollBehavior
        // holds its own reference to the recycler.
        layout.recyclerView.setNestedScrollingEnabled(false);
        layout.initContent();
        layout.animationController = new AnimationController();
        AnimationController backgroundController = layout.animationController;
        View backgroundView = layout.mAnchorView;
        View safeBackground = layout.safeBackground;
        View scanBackground = layout.scanBackground;
        View dangerBackground = layout.dangerBackground;
        // The controller gets all four background views so its background animator set can switch
        // between the scan, safe and danger layers.
        backgroundController.backgroundView = backgroundView;
        backgroundController.safeBackground = safeBackground;
        backgroundController.scanBackground = scanBackground;
        backgroundController.dangerBackground = dangerBackground;
        AnimationController viewController = layout.animationController;
        CollapsingToolbarLayout collapsingToolbar = layout.collapsingToolbar;
        AppBarLayout appBarLayout = layout.appBarLayout;
        TrojanRecycleView recyclerView = layout.recyclerView;
        LinearLayout emptyLayout = layout.emptyLayout;
        viewController.collapsingToolbar = collapsingToolbar;
        viewController.appBarLayout = appBarLayout;
        viewController.recyclerView = recyclerView;
        viewController.emptyLayout = emptyLayout;
        // The main set reports to the controller itself, while
        // setTrojanScanFinishAnimationCallBack builds separate sets with their own listeners.
        viewController.mainAnimatorSet = new AnimatorSet();
        viewController.mainAnimatorSet.addListener(viewController);
        viewController.backgroundAnimatorSet = new AnimatorSet();
        // Resets the controller's state: no callback type, not animating, and a slide offset of
        // 30dp converted to pixels by DensityUtil.
        viewController.callbackType = 0;
        viewController.isAnimating = false;
        viewController.slideOffset = DensityUtil.dip2px(viewController.context, 30.0F);
        // GlobalLayoutListener runs once the main background has been laid out, when view sizes
        // such as the recycler height are known.
        layout.mAnchorView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new GlobalLayoutListener(layout));
    }

    /**
     * Registers this controller for risk-change callbacks, creates the handler that ad messages
     * are posted to, and adds a weak reference to this controller in the ad manager's listener
     * list.
     */
    public void init() {
        DebugLogger.debug();
        TrojanRiskManager.getInstance().addListener(this);
        mDelayUninstallHandler = new SafeHandler(this);
        AdManager manager = AdManager.getInstance();
        if (this != null) {
            // Scans the list of weak references for this instance and returns if one is found, so
            // calling init() twice does not register ads twice.
            for (int i = 0; i < manager.adContentListeners.size(); i++) {
                if (((WeakReference) manager.adContentListeners.get(i)).get() == this) {
                    return;
                }
            }
            manager.adContentListeners.add(new WeakReference(this));
        }
    }

    /**
     * Reports the session's action counters and then removes the registrations made by init().
     */
    public void unInit() {
        DebugLogger.debug();
        TrojanScanfinishLayout layout = mTrojanScanfinishLayout;
        // Each counter is reported only when it is above zero. The ignore and uninstall totals go
        // to both ActionReporter and DataReporter; the three APK and app splits go only to
        // DataReporter.
        if (layout.riskAdapter != null) {
            int ignoreCount = layout.riskAdapter.ignoreCount;
            int uninstallCount = layout.riskAdapter.uninstallCount;
            int apkIgnoreCount = layout.riskAdapter.apkIgnoreCount;
            int appIgnoreCount = layout.riskAdapter.appIgnoreCount;
            int apkUninstallCount = layout.riskAdapter.apkUninstallCount;
            if (ignoreCount > 0) {
                ActionReporter.report(layout.context, TrojanReportKeys.ignoreKey, "", ignoreCount);
                DataReporter.instance().record(1002, 10021101, ignoreCount);
                DebugLogger.trace();
            }
            if (uninstallCount > 0) {
                ActionReporter.report(layout.context, TrojanReportKeys.uninstallKey, "", uninstallCount);
                DataReporter.instance().record(1002, 10021100, uninstallCount);
                DebugLogger.trace();
            }
            if (apkIgnoreCount > 0) {
                DataReporter.instance().record(1002, 10020801, apkIgnoreCount);
                DebugLogger.trace();
            }
            if (appIgnoreCount > 0) {
                DataReporter.instance().record(1002, 10020800, appIgnoreCount);
                DebugLogger.trace();
            }
            if (apkUninstallCount > 0) {
                DataReporter.instance().record(1002, 10020802, apkUninstallCount);
                DebugLogger.trace();
            }
        }
        TrojanRiskManager.getInstance().removeListener(this);
        AdManager manager = AdManager.getInstance();
        if (this != null) {
            // Only the first reference that points at this controller is removed, and the loop
            // returns at once; references whose targets were already cleared stay in the list.
            for (int i = 0; i < manager.adContentListeners.size(); i++) {
                if (((WeakReference) manager.adContentListeners.get(i)).get() == this) {
                    manager.adContentListeners.remove(i);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Used after a risk is ignored successfully. It removes the row, recomputes the title from the
     * new item count and the risk's kind, and shows an undo snackbar.
     */
    private void handleRemoveRiskSucessLogic(RiskAdapter.RiskItem riskItem) {
        TrojanScanfinishLayout layout2 = mTrojanScanfinishLayout;
        layout2.removeRiskItem(riskItem);
        int itemCount = mTrojanScanfinishLayout.getItemCount();
        TrojanScanfinishLayout layout = mTrojanScanfinishLayout;
        layout.updateTitle(itemCount, riskItem.risk.isApp);
        new StringBuilder("addUndoSnackBarEx + riskName=").append(riskItem.risk.name);
        DebugLogger.trace();
        // App risks and SD-card file risks use different result texts; the same isApp split is
        // used in the failure and undo-failure messages.
        String message = riskItem.risk.isApp ? layout.context.getString(R.string.scan_result_page_danger_opt_rst_text)
                : layout.context.getString(R.string.sdcard_scan_opt_rst_text);
        String undoText = layout.context.getString(R.string.scan_result_page_danger_operator_undo);
        SnackbarEx snackbar = SnackbarEx.make(layout.mAnchorView, message);
        // The RiskItem is stored as the action view's tag, so the layout's click handler can pass
        // it back to handleOnUndoBtnClick as the Object argument.
        snackbar.snackbarLayout.getActionView().setTag(riskItem);
        snackbar.setAction(undoText, layout);
        // The layout is both the action listener and the snackbar callback here, unlike the retry
        // snackbar, which sets no callback.
        snackbar.callback = layout;
        snackbar.show();
    }

    /**
     * Called with the RiskItem tag from the retry snackbar. The retry happens only while the risk
     * is still listed: getRiskPosition returns -1 once the row is gone, and then nothing is done.
     */
    public void handleOnSnackBarExRetryAction(Object o) {
        RiskAdapter.RiskItem riskItem = (RiskAdapter.RiskItem) o;
        TrojanScanfinishLayout layout = mTrojanScanfinishLayout;
        if (layout.getRiskPosition(riskItem.risk) != -1) {
            // A second failure is silent: no new retry snackbar is shown.
            if (TrojanRiskRemover.removeRisk(mContext, riskItem.risk)) {
                handleRemoveRiskSucessLogic(riskItem);
            }
        }
    }

    /**
     * Expects a View whose tag is the RiskItem. Installed apps and non-app risks go through
     * TrojanRiskRemover; an app risk whose package is no longer installed only loses its row.
     */
    public void handleOnIgonreBtnClick(Object o) {
        RiskAdapter.RiskItem riskItem;
        View v;
        v = (View) o;
        riskItem = (RiskAdapter.RiskItem) v.getTag();
        // The button is disabled so repeated taps cannot start a second removal; it is enabled
        // again only on the failure paths.
        v.setClickable(false);
        // Counted before the outcome is known, so failed attempts are included in the total that
        // unInit reports.
        mTrojanScanfinishLayout.riskAdapter.ignoreCount++;

        if (riskItem != null && riskItem.risk.isApp) {
            if (PackageUtil.isPackageInstalled(mContext, riskItem.risk.packageName)) {
                if (TrojanRiskRemover.removeRisk(mContext, riskItem.risk)) {
                    handleRemoveRiskSucessLogic(riskItem);
                } else {
                    v.setClickable(true);
                    DebugLogger.trace();
                    handleRemoveRiskFailedLogic(riskItem);
                }
            } else {
                handleRealMonitorDeleteAppButScanHasRisk(riskItem);
            }
        } else {
            if (TrojanRiskRemover.removeRisk(mContext, riskItem.risk)) {
                handleRemoveRiskSucessLogic(riskItem);
            } else {
                v.setClickable(true);
                DebugLogger.trace();
                handleRemoveRiskFailedLogic(riskItem);
            }
        }
    }

    /**
     * Expects a View whose tag is the RiskItem. App risks are uninstalled through RiskDeleter or,
     * if already gone, only have their row dropped; non-app risks are deleted as APK files.
     */
    public void handleOnUnInstallBtnClick(Object o) {
        View v = (View) o;
        RiskAdapter.RiskItem riskItem = (RiskAdapter.RiskItem) v.getTag();
        mTrojanScanfinishLayout.riskAdapter.uninstallCount++;
        if (riskItem.risk != null && riskItem.risk.isApp) {
            if (!PackageUtil.isPackageInstalled(mContext, riskItem.risk.packageName)) {
                handleRealMonitorDeleteAppButScanHasRisk(riskItem);
            } else {
                // This path does not touch the list; rows for uninstalled apps are removed in
                // unInstallRiskApp.
                handleUininstallApp(riskItem.risk);
            }
            // After an app risk is handled, an empty list sends state command 1612 to the state
            // control.
            if (mTrojanScanfinishLayout.getItemCount() == 0) {
                mTrojanStateControl.ChangeStateCommand(1612, null);
            }
        } else {
            // The button stays disabled after this point: handleUninstallApk never enables it
            // again, even on failure.
            v.setClickable(false);
            handleUninstallApk(riskItem);
        }
    }

    /**
     * Undoes an ignore through the antivirus model and, on success, puts the risk back next to its
     * anchor. For example, an anchor at position 3 gives an insert at 4, and an anchor that is no
     * longer listed gives -1 + 1 = 0, the top.
     */
    public void handleOnUndoBtnClick(Object o) {
        RiskAdapter.RiskItem tag = (RiskAdapter.RiskItem) o;
        Risk risk = tag.risk;
        int position;
        if (((AntivirusRiskOperator) AntivirusModelManager.getInstance(mContext)).undoIgnore(risk, false, true)) {
            if (tag.anchor != null) {
                position = mTrojanScanfinishLayout.getRiskPosition(tag.anchor);
                mTrojanScanfinishLayout.insertRisk(risk, position + 1);
            } else {
                mTrojanScanfinishLayout.insertRisk(risk, 0);
            }
        } else if (risk.isApp) {
            ToastMaker.makeText(mContext, R.string.scan_result_page_danger_exception_undo_failed).toast.show();
        } else {
            ToastMaker.makeText(mContext, R.string.sdcard_scan_undo_failed).toast.show();
        }
    }

    /**
     * Shows a retry snackbar whose action view carries the RiskItem, so the retry click reaches
     * handleOnSnackBarExRetryAction with that item.
     */
    private void handleRemoveRiskFailedLogic(RiskAdapter.RiskItem riskItem) {
        TrojanScanfinishLayout layout = mTrojanScanfinishLayout;
        new StringBuilder("addRetrySnackBarEx + riskName=").append(riskItem.risk.name);
        DebugLogger.trace();
        String message = riskItem.risk.isApp ? layout.loadString(R.string.scan_result_page_danger_exception_ignore_failed)
                : layout.loadString(R.string.sdcard_scan_ignore_failed);
        String retryText = layout.loadString(R.string.virus_bd_retry_btn);
        SnackbarEx snackbar = SnackbarEx.make(layout.mAnchorView, message);
        snackbar.snackbarLayout.getActionView().setTag(riskItem);
        snackbar.setAction(retryText, layout);
        snackbar.show();
    }

    /**
     * Handles an app that has already left the device while its scan row remains: the row is
     * dropped and the title refreshed, with no removal call. This method sends no state command
     * even when the list becomes empty.
     */
    private void handleRealMonitorDeleteAppButScanHasRisk(RiskAdapter.RiskItem riskItem) {
        mTrojanScanfinishLayout.removeRiskItem(riskItem);
        int itemCount = mTrojanScanfinishLayout.getItemCount();
        mTrojanScanfinishLayout.updateTitle(itemCount, riskItem.risk.isApp);
        new StringBuilder("apk is not install ").append(riskItem.risk.packageName);
        DebugLogger.trace();
    }

    /**
     * Asks RiskDeleter to remove the app. Success needs no further work here; a failure is only
     * logged.
     */
    private void handleUininstallApp(Risk risk) {
        if (risk != null) {
            if (RiskDeleter.deleteRisk(mContext, risk)) {
            } else {
                new StringBuilder("Cannot delete failed mRisk path =").append(risk.path);
                DebugLogger.trace();
            }
        }
    }

    /**
     * Deletes the APK risk. On success it removes the row, refreshes the title and sends state
     * 1612 when no items remain; a failure is only logged, and the row stays.
     */
    private void handleUninstallApk(RiskAdapter.RiskItem riskItem) {
        if (riskItem.risk != null) {
            if (RiskDeleter.deleteRisk(mContext, riskItem.risk)) {
                DebugLogger.trace();
                mTrojanScanfinishLayout.removeRiskItem(riskItem);
                int itemCount = mTrojanScanfinishLayout.getItemCount();
                TrojanScanfinishLayout layout = mTrojanScanfinishLayout;
                layout.updateTitle(itemCount, riskItem.risk.isApp);
                if (itemCount == 0) {
                    DebugLogger.trace();
                    mTrojanStateControl.ChangeStateCommand(1612, null);
                }
            } else {
                new StringBuilder("Cannot delete failed mRisk path =").append(riskItem.risk.path);
                DebugLogger.trace();
            }
        }
    }

    /**
     * These RiskListener callbacks are empty, so ignore, undo-ignore and APK-delete notifications
     * do not change this page.
     */
    public void ignoreRiskApk(Risk risk) {
    }

    @Override
    public void ignoreRiskApp(Risk risk) {
    }

    @Override
    public void undoIgnoreRiskApk(Risk risk) {
    }

    @Override
    public void undoIgnoreRiskApp(Risk risk) {
    }

    /**
     * Removes the row for an app reported as uninstalled. The state decision uses the risk
     * manager's global count, not the list size: with risks left, the title is redrawn from the
     * list count; with none, state 1612 is requested.
     */
    @Override
    public void unInstallRiskApp(Risk risk) {
        new StringBuilder("unInstallRiskApp  riskcount =").append(TrojanRiskManager.getInstance().getRiskCount());
        DebugLogger.trace();
        TrojanScanfinishLayout layout = mTrojanScanfinishLayout;
        RiskAdapter riskAdapter = layout.riskAdapter;
        int position = riskAdapter.getPosition(risk);
        // getPosition returns -1 when the risk is not listed, and then the item passed to
        // removeItem is null.
        RiskAdapter.RiskItem riskItem = position != -1
                ? (RiskAdapter.RiskItem) riskAdapter.items.get(position) : null;
        layout.riskAdapter.removeItem(riskItem);
        int riskCount = TrojanRiskManager.getInstance().getRiskCount();
        if (riskCount > 0) {
            mTrojanScanfinishLayout.updateTitle(mTrojanScanfinishLayout.getItemCount(), risk.isApp);
        } else {
            mTrojanStateControl.ChangeStateCommand(1612, null);
        }
    }

    public void deleteRiskApk(Risk risk) {
    }

    @Override
    public void updateAdContent() {
        // The ad view refresh is posted 10 ms later, so it runs through handleMessage on the
        // handler instead of inside the caller's callback.
        Message msg = mDelayUninstallHandler.obtainMessage();
        msg.what = MSG_ON_UPDATE_AD_VIEW_EVENT;
        mDelayUninstallHandler.sendMessageDelayed(msg, 10);
    }

    /**
     * Starts the exit animation unless one is running. Both branches fade the app bar from 1 to 0
     * and lift it by 15dp over 300 ms. When the empty layout is visible, it slides down by its own
     * height and callbackType is forced to 6; otherwise the given state becomes callbackType and
     * the recycler slides down.
     */
    public void setTrojanScanFinishAnimationCallBack(int state) {
        TrojanScanfinishLayout layout = mTrojanScanfinishLayout;
        if (!layout.animationController.isAnimating) {
            if (layout.emptyLayout.getVisibility() == View.VISIBLE) {
                layout.animationController.callbackType = 6;
                AnimationController controller = layout.animationController;
                if (controller.isAnimating) {
                    DebugLogger.trace();
                } else {
                    DebugLogger.trace();
                    controller.callback = this;
                    // ObjectAnimator resolves the property names "Alpha" and "TranslationY" to
                    // setAlpha and setTranslationY on the target view.
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(controller.appBarLayout, "Alpha", new float[]{1.0F, 0.0F});
                    ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(controller.appBarLayout, "TranslationY",
                            new float[]{DensityUtil.dip2px(controller.context, 0.0F), DensityUtil.dip2px(controller.context, -15.0F)});
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(300L);
                    set.addListener(new EmptyLayoutAnimListener(controller));
                    set.playTogether(alphaAnimator, translationAnimator,
                            ObjectAnimator.ofFloat(controller.emptyLayout, "TranslationY",
                            new float[]{DensityUtil.dip2px(controller.context, 0.0F), controller.emptyLayout.getHeight()}));
                    set.start();
                    // isAnimating is set right after start(), so any further call made while this
                    // animation runs falls through the outer check and does nothing.
                    controller.isAnimating = true;
                }
            } else {
                layout.animationController.callbackType = state;
                AnimationController controller = layout.animationController;
                if (controller.isAnimating) {
                    DebugLogger.trace();
                } else {
                    DebugLogger.trace();
                    controller.callback = this;
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(controller.appBarLayout, "Alpha", new float[]{1.0F, 0.0F});
                    ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(controller.appBarLayout, "TranslationY",
                            new float[]{DensityUtil.dip2px(controller.context, 0.0F), DensityUtil.dip2px(controller.context, -15.0F)});
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(300L);
                    // The listener differs by branch: RecyclerAnimListener here and
                    // EmptyLayoutAnimListener above, each built on the same controller.
                    set.addListener(new RecyclerAnimListener(controller));
                    set.playTogether(alphaAnimator, translationAnimator,
                            ObjectAnimator.ofFloat(controller.recyclerView, "TranslationY",
                            new float[]{DensityUtil.dip2px(controller.context, 0.0F), controller.recyclerView.getHeight()}));
                    set.start();
                    controller.isAnimating = true;
                }
            }
        }
    }

    /**
     * Both all-handled handlers start the yellow-to-blue background change and then the danger
     * animation; the APK variant passes false as the second flag and the app variant passes true.
     */
    public void onHandleSubStateAPKIgnoreOrUnInstallAllState() {
        mTrojanScanfinishLayout.setBackgroudColor(YELLOW_TO_BLUE);
        mTrojanScanfinishLayout.updateList(true, false);
        mTrojanScanfinishLayout.updateDescription(true, false);
        mTrojanScanfinishLayout.showDangerAnimation(this);
    }

    public void onHandleSubStateAPPIgnoreOrUnInstallAllState() {
        mTrojanScanfinishLayout.setBackgroudColor(YELLOW_TO_BLUE);
        mTrojanScanfinishLayout.updateList(true, true);
        mTrojanScanfinishLayout.updateDescription(true, true);
        mTrojanScanfinishLayout.showDangerAnimation(this);
    }

    /**
     * In these handlers the first flag to updateList and updateDescription is false only on the
     * has-risk paths, and the second is true only on the app-scan paths. The page index is 0 for
     * app no-risk, 1 for SD no-risk and 2 for has-risk.
     */
    public void onHandleSubStateCancelSdFinishscanNoRisk() {
        mTrojanScanfinishLayout.setCurrentPage(1);
        mTrojanScanfinishLayout.setBackgroudColorWithAlpha(0);
        mTrojanScanfinishLayout.updateList(true, false);
        mTrojanScanfinishLayout.updateDescription(true, false);
        mTrojanScanfinishLayout.hideAnimation();
    }

    /**
     * The cancelled SD scan with risks sets background alpha 1 and shows page 2 with animation.
     */
    public void onHandleSubStateCancelSdFinishscanHasRisk() {
        mTrojanScanfinishLayout.setCurrentPage(2);
        mTrojanScanfinishLayout.setBackgroudColorWithAlpha(1);
        mTrojanScanfinishLayout.updateList(false, false);
        mTrojanScanfinishLayout.updateDescription(false, false);
        mTrojanScanfinishLayout.showWithAnimation(this);
    }

    /**
     * Unlike the cancelled variant, this handler leaves the background alpha unchanged before
     * showing page 2.
     */
    public void onHandleSubStateFinishSdHasRisk() {
        mTrojanScanfinishLayout.setCurrentPage(2);
        mTrojanScanfinishLayout.updateList(false, false);
        mTrojanScanfinishLayout.updateDescription(false, false);
        mTrojanScanfinishLayout.showWithAnimation(this);
    }

    /**
     * Same setup as the cancelled SD no-risk handler: page 1, background alpha 0, then
     * hideAnimation instead of a show.
     */
    public void onHandleSubStateFinishSdNoRisk() {
        mTrojanScanfinishLayout.setCurrentPage(1);
        mTrojanScanfinishLayout.setBackgroudColorWithAlpha(0);
        mTrojanScanfinishLayout.updateList(true, false);
        mTrojanScanfinishLayout.updateDescription(true, false);
        mTrojanScanfinishLayout.hideAnimation();
    }

    /**
     * App scan with no risk: page 0 with background alpha 0, then the animated show.
     */
    public void onHandleScanAppFinishNoriskState() {
        mTrojanScanfinishLayout.setCurrentPage(0);
        mTrojanScanfinishLayout.setBackgroudColorWithAlpha(0);
        mTrojanScanfinishLayout.updateList(true, true);
        mTrojanScanfinishLayout.updateDescription(true, true);
        mTrojanScanfinishLayout.showWithAnimation(this);
    }

    /**
     * Re-reads the risk count from ScanResultManager instead of trusting the entered state. With 0
     * risks it sets up the safe app page and sends state command 1610 instead of animating;
     * otherwise it shows page 2 with alpha 1.
     */
    public void onHandleScanAppFinishHaveriskState() {
        ScanResultManager.getInstance();
        int riskCount = ScanResultManager.getRiskCount();

        if (riskCount == 0) {
            mTrojanScanfinishLayout.setCurrentPage(0);
            mTrojanScanfinishLayout.setBackgroudColorWithAlpha(0);
            mTrojanScanfinishLayout.updateList(true, true);
            mTrojanScanfinishLayout.updateDescription(true, true);
            mTrojanStateControl.ChangeStateCommand(1610, null);
            DebugLogger.trace();
        } else {
            mTrojanScanfinishLayout.setCurrentPage(2);
            mTrojanScanfinishLayout.setBackgroudColorWithAlpha(1);
            mTrojanScanfinishLayout.updateList(false, true);
            mTrojanScanfinishLayout.updateDescription(false, true);
            mTrojanScanfinishLayout.showWithAnimation(this);
        }
    }

    /**
     * Same setup as onHandleScanAppFinishNoriskState, used when a cancelled app scan with risks
     * ends up with none.
     */
    public void onHandleScanAppHaveriskCanceledDetailNorisk() {
        mTrojanScanfinishLayout.setCurrentPage(0);
        mTrojanScanfinishLayout.setBackgroudColorWithAlpha(0);
        mTrojanScanfinishLayout.updateList(true, true);
        mTrojanScanfinishLayout.updateDescription(true, true);
        mTrojanScanfinishLayout.showWithAnimation(this);
    }

    @Override
    public void onScanFinishAnimEnd() {
        DebugLogger.trace();
    }

    @Override
    public void onScanpageFinishAnimEnd() {
    }

    @Override
    public void onScanpageBackAnimEnd() {
    }

    /**
     * Clears the risk manager and stamps a new scan start time with SystemClock.uptimeMillis,
     * which does not count deep sleep, before switching to the scanning page.
     */
    @Override
    public void onAdvanceScanAnimEnd() {
        DebugLogger.trace();
        TrojanRiskManager.getInstance().reset();
        ScanResultManager.getInstance().startScanTime = SystemClock.uptimeMillis();
        new StringBuilder(" Advance Trojanpublic.getInstance().mStartScanTime =").append(ScanResultManager.getInstance().startScanTime);
        DebugLogger.trace();
        changeIntentToScanningPage();
    }

    /**
     * Both the homepage animation end and the done button end lead to the same switch to the
     * homepage.
     */
    @Override
    public void onHomepageAnimEnd() {
        DebugLogger.trace();
        changeIntentToHomepage();
    }

    @Override
    public void onHomepageBtnDoneEnd() {
        DebugLogger.trace();
        changeIntentToHomepage();
    }

    /**
     * Always reports the advance-scan action once, then reports its source by comparing
     * m_OnAdvanceScan_From with STATE_FROM_ALL_SAFE.
     */
    private void dataReportAdvanceScan() {
        ActionReporter.report(mContext, TrojanReportKeys.advanceScanKey, "");
        DataReporter.instance().record(1002, 10020300, 1);
        if (this.m_OnAdvanceScan_From == STATE_FROM_ALL_SAFE) {
            DebugLogger.trace();
            ActionReporter.report(mContext, TrojanReportKeys.advanceFromKey, TrojanReportKeys.advanceFromHomeValue);
            DataReporter.instance().record(1002, 10020400, 1);
        } else {
            DebugLogger.trace();
            ActionReporter.report(mContext, TrojanReportKeys.advanceFromKey, TrojanReportKeys.advanceFromOtherValue);
            DataReporter.instance().record(1002, 10020401, 1);
        }
    }

    /**
     * Launches SlidingMenuActivity with launch type 32 and the added intent flag, then finishes
     * the finish-page activity so it does not stay behind the homepage.
     */
    private void changeIntentToHomepage() {
        Intent intent = new Intent();
        intent.setClass((Context) mFinishpageActivity.get(), SlidingMenuActivity.class);
        intent.putExtra("main_launch_type", 32);
        intent.addFlags(67108864);
        ((Activity) mFinishpageActivity.get()).startActivity(intent);
        ((Activity) mFinishpageActivity.get()).finish();
    }

    /**
     * If the state worker has a scan page controller, registers it with TrojanScanCallbackRegistry
     * before launching the scanning activity; otherwise the activity is launched without a
     * registration. The current activity is then finished.
     */
    private void changeIntentToScanningPage() {
        Intent intent = new Intent();
        intent.setClass((Context) mFinishpageActivity.get(), TrojanscanningActivity.class);
        TrojanStateWorker worker = TrojanStateManager.getInstance().getTrojanStateWorker();
        if (worker != null) {
            TrojanScanpageController controller = worker.getTrojanScanpageController();
            if (controller != null) {
                DebugLogger.trace();
                TrojanScanCallbackRegistry.getInstance().register(controller);
            }
        }
        ((Activity) mFinishpageActivity.get()).startActivity(intent);
        ((Activity) mFinishpageActivity.get()).finish();
    }

    /**
     * Runs on the SafeHandler created in init().
     */
    @Override
    public void handleMessage(Message msg) {
        TrojanScanfinishLayout layout1;
        AdMessage adMessage;
        switch (msg.what) {
            case MSG_ON_UPDATE_AD_EVENT: {
                DebugLogger.trace();
                AdManager.getInstance().loadAds(true);
                break;
            }
            // Takes one queued ad message. When none is available and layoutState is not 0, the
            // recycler is hidden and the empty layout shown; updateAd still receives the message
            // even when it is null.
            case MSG_ON_UPDATE_AD_VIEW_EVENT: {
                layout1 = mTrojanScanfinishLayout;
                if (layout1.adAdapter != null) {
                    adMessage = AdManager.getInstance().pollAdMessage();
                    if (adMessage == null && layout1.layoutState != 0) {
                        layout1.recyclerView.setVisibility(View.INVISIBLE);
                        layout1.emptyLayout.setVisibility(View.VISIBLE);
                    }
                    layout1.adAdapter.updateAd(adMessage);
                }
            }
        }
    }

    /**
     * Looks the id up in the activity's view hierarchy through the weak reference, so it needs the
     * activity to still be reachable.
     */
    private View FindActivityViewById(int id) {
        return ((Activity) mFinishpageActivity.get()).findViewById(id);
    }

    /**
     * Looks up an ad by a fixed id string; whatever the lookup returns, an ad reload is scheduled
     * through the handler.
     */
    public void handleADdownloadClick() {
        AdItem ad = AdDownloader.create(AdLoader.getInstance(mContext).config).getAd("{B14A4816-89D9-4c6b-A195-ECBC8EE8D3CA}");
        if (ad == null) {
            int status = AdStatus.Code.notAvailable;
        } else {
            ad.setTitle("test title");
        }
        // MSG_ON_UPDATE_AD_EVENT is delivered 5 s later, and handleMessage then calls
        // AdManager.loadAds(true).
        Message msg = mDelayUninstallHandler.obtainMessage();
        msg.what = MSG_ON_UPDATE_AD_EVENT;
        mDelayUninstallHandler.sendMessageDelayed(msg, 5000);
    }

    /**
     * Base for all finish-page states. Its constructor shows the finish layout and requests layout
     * on the app bar and recycler, so creating any state object has this effect. Uninstall and
     * retry clicks go to this controller's handlers, ignore defers to TrojanStateWrapper, and the
     * lifecycle methods do nothing.
     */
    public class FinishpageState extends TrojanStateWrapper {
        public FinishpageState() {
            mTrojanScanfinishLayout.setVisibility(View.VISIBLE);
            mTrojanScanfinishLayout.appBarLayout.requestLayout();
            mTrojanScanfinishLayout.recyclerView.requestLayout();
        }

        @Override
        public void onIgonreBtnClick(Object o) {
            super.onIgonreBtnClick(o);
        }

        @Override
        public void onUnInstallBtnClick(Object o) {
            DebugLogger.trace();
            handleOnUnInstallBtnClick(o);
        }

        @Override
        public void onRetryBtnClick(Object o) {
            handleOnSnackBarExRetryAction(o);
        }

        @Override
        public void enter() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void exit() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void destroy() {
        }
    }

    /**
     * State for the all-APK-ignored-or-uninstalled case: enter() runs the APK handler, and ad
     * download clicks schedule an ad reload.
     */
    public class FinishpageAPKIgnoreOrUnInstallAllStateImpl extends FinishpageState {
        public FinishpageAPKIgnoreOrUnInstallAllStateImpl() {
            super();
        }

        @Override
        public void onADDownloadBtnClick(Object o) {
            handleADdownloadClick();
        }

        @Override
        public void enter() {
            onHandleSubStateAPKIgnoreOrUnInstallAllState();
        }
    }

    /**
     * App counterpart of the APK state above: enter() runs the app handler, and ad download works
     * the same way.
     */
    public class FinishpageAPPIgnoreOrUnInstallAllStateImpl extends FinishpageState {
        public FinishpageAPPIgnoreOrUnInstallAllStateImpl() {
            super();
        }

        @Override
        public void onADDownloadBtnClick(Object o) {
            handleADdownloadClick();
        }

        @Override
        public void enter() {
            onHandleSubStateAPPIgnoreOrUnInstallAllState();
        }
    }

    /**
     * A cancelled app scan with a safe SD result; enter() shows page 1 without animation.
     */
    public class FinishpageScanappCancelScanSDSafeStateImpl extends FinishpageState {
        public FinishpageScanappCancelScanSDSafeStateImpl() {
            super();
        }

        @Override
        public void onADDownloadBtnClick(Object o) {
            handleADdownloadClick();
        }

        @Override
        public void enter() {
            onHandleSubStateCancelSdFinishscanNoRisk();
        }
    }

    /**
     * A cancelled app scan with SD risks: all four row actions, ignore, undo, uninstall and retry,
     * go to this controller.
     */
    public class FinishpageScanappCancelScanSDDangerStateImpl extends FinishpageState {
        public FinishpageScanappCancelScanSDDangerStateImpl() {
            super();
        }

        @Override
        public void onRetryBtnClick(Object o) {
            handleOnSnackBarExRetryAction(o);
        }

        @Override
        public void onIgonreBtnClick(Object o) {
            DebugLogger.trace();
            handleOnIgonreBtnClick(o);
        }

        @Override
        public void onUndoBtnClick(Object o) {
            DebugLogger.trace();
            handleOnUndoBtnClick(o);
        }

        @Override
        public void onUnInstallBtnClick(Object o) {
            DebugLogger.trace();
            handleOnUnInstallBtnClick(o);
        }

        @Override
        public void enter() {
            onHandleSubStateCancelSdFinishscanHasRisk();
        }
    }

    /**
     * A finished SD scan with no risk; enter() shows page 1 and handles ad download clicks.
     */
    public class FinishpageScanappFinishScanSDSafeStateImpl extends FinishpageState {
        public FinishpageScanappFinishScanSDSafeStateImpl() {
            super();
        }

        @Override
        public void onADDownloadBtnClick(Object o) {
            handleADdownloadClick();
        }

        @Override
        public void enter() {
            onHandleSubStateFinishSdNoRisk();
        }
    }

    /**
     * A finished SD scan with risks: it routes the same four row actions as the cancelled SD
     * danger state, and enter() shows page 2.
     */
    public class FinishpageScanappFinishScanSDDangerStateImpl extends FinishpageState {
        public FinishpageScanappFinishScanSDDangerStateImpl() {
            super();
        }

        @Override
        public void onIgonreBtnClick(Object o) {
            DebugLogger.trace();
            handleOnIgonreBtnClick(o);
        }

        @Override
        public void onUnInstallBtnClick(Object o) {
            DebugLogger.trace();
            handleOnUnInstallBtnClick(o);
        }

        @Override
        public void onRetryBtnClick(Object o) {
            handleOnSnackBarExRetryAction(o);
        }

        @Override
        public void onUndoBtnClick(Object o) {
            DebugLogger.trace();
            handleOnUndoBtnClick(o);
        }

        @Override
        public void enter() {
            onHandleSubStateFinishSdHasRisk();
        }
    }

    /**
     * A finished app scan with no risk; enter() runs the app no-risk handler, and ad download
     * clicks schedule an ad reload.
     */
    public class FinishpageScanAppFinishSafeStateImpl extends FinishpageState {
        public FinishpageScanAppFinishSafeStateImpl() {
            super();
            DebugLogger.trace();
        }

        @Override
        public void enter() {
            onHandleScanAppFinishNoriskState();
        }

        @Override
        public void onADDownloadBtnClick(Object o) {
            DebugLogger.trace();
            handleADdownloadClick();
        }
    }

    /**
     * A finished app scan with risks. enter() re-checks the risk count, so this state may request
     * state 1610 at once when nothing is left.
     */
    public class FinishpageScanAppFinishDangerStateImpl extends FinishpageState {
        public FinishpageScanAppFinishDangerStateImpl() {
            super();
            DebugLogger.trace();
        }

        @Override
        public void onIgonreBtnClick(Object o) {
            DebugLogger.trace();
            handleOnIgonreBtnClick(o);
        }

        @Override
        public void onUndoBtnClick(Object o) {
            DebugLogger.trace();
            handleOnUndoBtnClick(o);
        }

        @Override
        public void onRetryBtnClick(Object o) {
            handleOnSnackBarExRetryAction(o);
        }

        @Override
        public void onUnInstallBtnClick(Object o) {
            DebugLogger.trace();
            handleOnUnInstallBtnClick(o);
        }

        @Override
        public void enter() {
            onHandleScanAppFinishHaveriskState();
        }
    }

    /**
     * A cancelled app scan that ended safe: page 0 with animation, plus ad download handling.
     */
    public class FinishpageScanAppCancelSafeStateImpl extends FinishpageState {
        public FinishpageScanAppCancelSafeStateImpl() {
            super();
            DebugLogger.trace();
        }

        @Override
        public void enter() {
            onHandleScanAppHaveriskCanceledDetailNorisk();
        }

        @Override
        public void onADDownloadBtnClick(Object o) {
            DebugLogger.trace();
            handleADdownloadClick();
        }
    }

    /**
     * Uses the same enter() handler as the finished danger state. It does not override retry, so
     * retry clicks go through FinishpageState to the same retry handler.
     */
    public class FinishpageScanAppCancelDangerStateImpl extends FinishpageState {
        public FinishpageScanAppCancelDangerStateImpl() {
            super();
        }

        @Override
        public void onIgonreBtnClick(Object o) {
            handleOnIgonreBtnClick(o);
        }

        @Override
        public void onUndoBtnClick(Object o) {
            DebugLogger.trace();
            handleOnUndoBtnClick(o);
        }

        @Override
        public void onUnInstallBtnClick(Object o) {
            DebugLogger.trace();
            handleOnUnInstallBtnClick(o);
        }

        @Override
        public void enter() {
            onHandleScanAppFinishHaveriskState();
        }
    }

    /**
     * Entering this state starts the exit animation with YELLOW_TO_BLUE as the callback type,
     * unless the empty layout forces type 6.
     */
    public class FinishpageScanappFinishDanger_IgnoreAll_Anima_StateImpl extends FinishpageState {
        public FinishpageScanappFinishDanger_IgnoreAll_Anima_StateImpl() {
            super();
            DebugLogger.trace();
        }

        @Override
        public void enter() {
            setTrojanScanFinishAnimationCallBack(YELLOW_TO_BLUE);
        }
    }

    /**
     * Same exit animation as the finished-scan ignore-all state, reached from the cancelled scan.
     */
    public class FinishpageScanappCancelDanger_IgnoreAll_Anima_StateImpl extends FinishpageState {
        public FinishpageScanappCancelDanger_IgnoreAll_Anima_StateImpl() {
            super();
        }

        @Override
        public void enter() {
            setTrojanScanFinishAnimationCallBack(YELLOW_TO_BLUE);
        }
    }

    /**
     * The back transition uses the same YELLOW_TO_BLUE exit animation.
     */
    public class FinishpageBackAnimaStateImpl extends FinishpageState {
        public FinishpageBackAnimaStateImpl() {
            super();
        }

        @Override
        public void enter() {
            setTrojanScanFinishAnimationCallBack(YELLOW_TO_BLUE);
        }
    }

    /**
     * Reports the advance-scan action before the animation starts, and passes RED_TO_BLUE as the
     * callback type.
     */
    public class FinishpageAdvanceScanAnimaStateImpl extends FinishpageState {
        public FinishpageAdvanceScanAnimaStateImpl() {
            super();
        }

        @Override
        public void enter() {
            dataReportAdvanceScan();
            setTrojanScanFinishAnimationCallBack(RED_TO_BLUE);
        }
    }
}
