/*
 * Drives the result page shown after a scan of installed apps or SD-card files. The presenter
 * calls one of the on…Finish… handlers, and each one sets a page number, the background, the list
 * contents and the header texts, then usually starts a TitleAnimator entry. The RecyclerView shows
 * either the summary adapter (protection items plus an optional ad) or the risk adapter, and
 * safeLayout takes the list's place when there is nothing to list. Row actions arrive through
 * setState and updateRiskView, and their results appear in SnackbarEx bars whose buttons call back
 * into onClick and onDismissed. Each successful ignore, uninstall or delete is tallied in
 * per-level counters that reloadContent reports. onFinishInflate must run before any handler,
 * because it creates every view reference, both adapters, the animator and the handler.
 */
package com.baidu.dusecurity.module.trojan.view.finishpage;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.dusecurity.commonui.SnackbarEx;
import com.baidu.dusecurity.commonui.ToastManager;
import com.baidu.dusecurity.commonui.TrojanFinishHeaderView;
import com.baidu.dusecurity.commonui.ViewHeaderBehavior;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;
import com.baidu.dusecurity.module.trojan.ScanProgressListener;
import com.baidu.dusecurity.module.trojan.TrojanTag;
import com.baidu.dusecurity.module.trojan.manager.BrainAdManager;
import com.baidu.dusecurity.module.trojan.manager.BrainAdMessage;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.dusecurity.module.trojan.risk.RiskRemover;
import com.baidu.dusecurity.module.trojan.state.TrojanStateManager;
import com.baidu.dusecurity.module.trojan.uiutils.BaseCoordinatorView;
import com.baidu.dusecurity.module.trojan.uiutils.finishpagestaticview.FinishpageStaticPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.finishpagestaticview.FinishpageStaticView;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;
import com.baidu.dusecurity.module.trojan.view.anima.TitleAnimator;
import com.baidu.dusecurity.module.trojan.view.animator.FadeItemAnimator;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.WeakHandler;
import com.baidu.xsecurity.common.util.app.AppUtils;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.internal.client.ScanClient;

/**
 * Description:unsafe list finish page view
 */
public class FinishpageView extends BaseCoordinatorView
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, SnackbarEx.DismissCallback, FinishPageCallback, WeakHandler.MessageListener {
    /**
     * Values of listState. refreshView swaps the list for safeLayout only when listState is not
     * LIST_ALL_MODE.
     */
    private static final int LIST_ALL_MODE = 0;
    private static final int LIST_PORTION_MODE = 1;
    private static final int LIST_SAFE = 2;
    /**
     * Alpha that setBackgroudColorWithAlpha restores on every call, which makes the background
     * fully opaque.
     */
    private static final float ALPHA_TRANS_MAX_OFFSET = 1.0f;
    /**
     * Token that is substituted into the string templates. String.replaceFirst reads it as a
     * regex, but neither % nor s is special, so it matches the literal two characters.
     */
    private static final String REPLACEMENT = "%s";
    private TrojanFinishHeaderView headerView;
    private Toolbar toolbar;
    private ViewHeaderBehavior headerBehavior;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private WeakHandler helper;
    private View backgroundView;
    private LinearLayout safeLayout;
    private View doneButtonView;
    private LinearLayout backButton;
    /**
     * Adapter for the safe result: protection items and the polled ad item.
     */
    private FinishAdapter summaryAdapter;
    /**
     * Adapter holding the risk rows. Its item count is the remaining risk count used by onClick,
     * onDismissed and deleteRisk.
     */
    private RiskAdapter riskAdapter;
    private LinearLayoutManager layoutManager;
    private FinishpageStaticView staticView;
    private ScrollStateListener scrollListener;
    /**
     * Starts in portion mode. updateListView overwrites it on every safe path that changes the
     * list.
     */
    private int listState = LIST_PORTION_MODE;
    private SlidingMenuActivity activity = null;
    /**
     * Page number (1 to 5) set by the finish handlers. onDismissed clears the deep-scan flag only
     * on page 4, and asks for state 1610 only on pages other than 1 and 2.
     */
    private int currentPage = 1;
    private FinishpageStaticPresenter staticPresenter;
    private String safeTitle;
    private String safeDetail;
    private String riskyTitle;
    private String dangerDetail;
    private String placeholder;
    private TitleAnimator finishAnimator;
    /**
     * Set to 1 by onDismissed once the risk list has become empty.
     */
    private int backState = 0;
    private TrojanAppBarScrollBehavior appBarBehavior;
    private Context appContext;

    /**
     * Ignore counters for installed apps. countIgnoredRisk raises them, hideRisk lowers them again
     * on undo, and reloadContent reports them when appIgnoreCount is above zero.
     */
    private int appIgnoreCount = 0;
    private int appIgnoreMalwareCount = 0;
    private int appIgnoreHighCount = 0;
    private int appIgnoreLowCount = 0;
    private int appIgnoreExploitCount = 0;

    /**
     * Counters for installed-app risks passed to countUninstalledRisk, either from showRisk or
     * from a successful deleteRisk.
     */
    private int appUninstallCount = 0;
    private int appUninstallMalwareCount = 0;
    private int appUninstallHighCount = 0;
    private int appUninstallLowCount = 0;
    private int appUninstallLeakCount = 0;

    /**
     * Ignore counters for risks whose isApp is false. They are kept in the same way as the app
     * ignore counters.
     */
    private int apkIgnoreCount = 0;
    private int apkIgnoreMalwareCount = 0;
    private int apkIgnoreHighCount = 0;
    private int apkIgnoreLowCount = 0;
    private int apkIgnoreLeakCount = 0;

    /**
     * Removal counters for risks whose isApp is false, raised by countUninstalledRisk.
     */
    private int deleteApkCount = 0;
    private int deleteMalwareCount = 0;
    private int deleteHighCount = 0;
    private int deleteLowCount = 0;
    private int deleteVulnCount = 0;

    /**
     * Keeps the process-wide context for resources and settings, and keeps the hosting activity
     * for the action bar setup.
     */
    public FinishpageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = AppContext.context;
        // The cast throws ClassCastException unless the view is inflated inside a
        // SlidingMenuActivity.
        activity = (SlidingMenuActivity) context;
        DebugLog.debug();
    }

    public FinishpageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Wires every child view, behavior, adapter and listener once the layout is inflated. All
     * other methods depend on these fields being set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DebugLog.debug();
        DebugLog.debug();
        headerView = (TrojanFinishHeaderView) findViewById(R.id.trojan_finish_float_header_view);
        // The header's CoordinatorLayout behavior. It is kept so the finish handlers can toggle
        // animateEnabled and force updateHeader.
        headerBehavior = (ViewHeaderBehavior) ((CoordinatorLayout.LayoutParams) headerView.getLayoutParams()).getBehavior();
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.trojan_collapsing_toolbar);
        // Empties the collapsing title so only headerView shows a title.
        collapsingToolbarLayout.setTitle("");
        collapsingToolbarLayout.setTitleEnabled(false);
        backgroundView = findViewById(R.id.trojan_finish_background);
        recyclerView = (RecyclerView) findViewById(R.id.trojan_scan_finish_recyclerView);
        appBarLayout = (AppBarLayout) findViewById(R.id.trojan_appBarDangerLayout);
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        appBarBehavior = new TrojanAppBarScrollBehavior();
        // A DragCallback that returns false stops the app bar from being dragged by touches on the
        // bar itself. It still moves with nested scrolls from the list.
        appBarBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public final boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        p.setBehavior(appBarBehavior);
        // Both this view (whose handler is empty) and the header behavior get offset callbacks.
        // The header behavior is the one that reacts.
        appBarLayout.addOnOffsetChangedListener(this);
        appBarLayout.addOnOffsetChangedListener(headerBehavior);
        toolbar = (Toolbar) findViewById(R.id.trojanscan_finish_toolbar);
        toolbar.setTitle("");
        backButton = (LinearLayout) findViewById(R.id.trojascan_finish_back);
        backButton.setOnClickListener(this);

        safeLayout = (LinearLayout) findViewById(R.id.trojan_scan_finish_sd_safe);
        doneButtonView = findViewById(R.id.trojan_scan_finish_btn_sd_done);
        doneButtonView.setOnClickListener(this);

        staticView = (FinishpageStaticView) findViewById(R.id.trojan_finish_sd_no_ad_body_view);
        staticPresenter = new FinishpageStaticPresenter(staticView);
        staticPresenter.showImage(TrojanHomeUtil.getDrawable(appContext, R.drawable.ic_dusecurity_safe_160));
        staticPresenter.showText(getResources().getString(R.string.scan_sd_finish_safe_middle_static_content));

        safeTitle = getStringRes(R.string.sdcard_scan_rst_safety);
        safeDetail = getStringRes(R.string.sdcard_scan_rst_safety_detail);
        riskyTitle = getStringRes(R.string.homepage_risky_btn);
        dangerDetail = getStringRes(R.string.scan_app_finish_danger_sub_content);
        placeholder = REPLACEMENT;


        // The action bar is set up only with an activity. The navigation icon set here is hidden
        // again by adjustToolbarHeight.
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            activity.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Drawable expandDrawable = TrojanHomeUtil.getDrawable(appContext, R.drawable.btn_dusecurity_back_toolbar_24);
            toolbar.setNavigationIcon(expandDrawable);
        }
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Both adapters are created up front, and the summary adapter is attached first.
        // updateListView later decides which one the RecyclerView shows.
        riskAdapter = new RiskAdapter();
        summaryAdapter = new FinishAdapter();
        recyclerView.setAdapter(summaryAdapter);
        OvershootInterpolator interpolator = new OvershootInterpolator(1f);
        // Rows enter and leave through a fade animator driven by an overshoot interpolator with
        // tension 1.
        FadeItemAnimator animator = new FadeItemAnimator(interpolator);
        recyclerView.setItemAnimator(animator);
        // Tracks scrolling so the risk adapter knows when a drag or fling is in progress; see
        // ScrollStateListener.
        scrollListener = new ScrollStateListener();
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setNestedScrollingEnabled(true);
        // Must run after setSupportActionBar and setNavigationIcon, because it hides the toolbar's
        // ImageButton children that those calls create.
        adjustToolbarHeight();


        finishAnimator = new TitleAnimator();
        // The animator is bound to the header, the list and the safe layout, which are the three
        // views the entry and exit animations move.
        finishAnimator.setAnimator(headerView, recyclerView, safeLayout);

        // Every counter starts from zero here. From then on they change only through
        // countIgnoredRisk, countUninstalledRisk and hideRisk.
        appIgnoreCount = 0;
        appIgnoreMalwareCount = 0;
        appIgnoreHighCount = 0;
        appIgnoreLowCount = 0;
        appIgnoreExploitCount = 0;

        appUninstallCount = 0;
        appUninstallMalwareCount = 0;
        appUninstallHighCount = 0;
        appUninstallLowCount = 0;
        appUninstallLeakCount = 0;

        apkIgnoreCount = 0;
        apkIgnoreMalwareCount = 0;
        apkIgnoreHighCount = 0;
        apkIgnoreLowCount = 0;
        apkIgnoreLeakCount = 0;

        deleteApkCount = 0;
        deleteMalwareCount = 0;
        deleteHighCount = 0;
        deleteLowCount = 0;
        deleteVulnCount = 0;


        // The handler delivers messages back to onMessage. It is created last so that every field
        // onMessage touches already exists.
        helper = new WeakHandler(this);

    }


    /**
     * 返回按钮、完成按钮与Snackbar操作的点击事件
     *
     * @param v 触发点击事件的view
     */

    @Override
    public void onClick(View v) {
        // Each button that routes here was registered with this listener: the back and done
        // buttons in onFinishInflate, and the snackbar actions in showUndoSnackbar and
        // showRetrySnackbar.
        int viewId = v.getId();
        if (viewId == R.id.trojascan_finish_back) {
            DebugLog.debug();
            // Leaving with no risks left clears the deep-scan risk flag before the presenter gets
            // state 1204 and the remaining count.
            if (riskAdapter.getItemCount() == 0) {
                DebugLog.debug();
                AppSettings.setDeepScanHasRisk(appContext, false);
            }
            ((FinishPagePresenter) getPresenter()).changeState(1204,
                    riskAdapter.getItemCount());
        } else if (viewId == R.id.trojan_scan_finish_btn_sd_done) {
            DebugLog.debug();
            ((FinishPagePresenter) getPresenter()).changeState(1206,
                    null);
        } else if (viewId == R.id.snackbar_action) {
            // Both snackbars share the view id snackbar_action, so the undo and retry actions are
            // told apart by the button text.
            String actionTag = ((TextView) v).getText().toString();
            if (!actionTag.equals("")) {
                // For undo, the tag holds the RiskPair set in showUndoSnackbar. It goes to the
                // presenter with 1613, and the flag is set again because a risk returns. Any other
                // text (retry) sends 1614 with the same tag.
                if (actionTag.equals(appContext.getString(R.string.scan_result_page_danger_operator_undo))) {
                    ((FinishPagePresenter) getPresenter()).changeState(1613,
                            v.getTag());
                    AppSettings.setDeepScanHasRisk(appContext, true);
                } else {
                    ((FinishPagePresenter) getPresenter()).changeState(1614,
                            v.getTag());
                }
            }
        }
    }

    /**
     * View向presenter请求view状态改变
     */
    @Override
    public final void onDismissed() {
        // Runs only for the undo snackbar, whose dismissCallback is this view. It acts only when
        // no risk row is left; with rows remaining a dismissal changes nothing.
        if (riskAdapter.getItemCount() == 0) {
            if (currentPage == 4) {
                DebugLog.debug();
                AppSettings.setDeepScanHasRisk(appContext, false);
            }
            backState = 1;
            // On pages 1 and 2 nothing more happens. On other pages the pending toasts are paused
            // and the presenter is asked for state 1610.
            if (currentPage != 1 && currentPage != 2) {
                ToastManager.getInstance().pauseAll();
                ((FinishPagePresenter) getPresenter()).changeState(1610,
                        null);
            } else {
                DebugLog.debug();
            }
        }
    }


    /**
     * 隐藏Toolbar中的图片按钮，并在API 19及21以上加上状态栏高度
     *
     */
    private void adjustToolbarHeight() {
        // Toolbar draws its navigation button as an ImageButton. Making it INVISIBLE rather than
        // GONE keeps the space it takes.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                DebugLog.debug();
                ((ImageButton) v).setVisibility(View.INVISIBLE);
            }
        }
        appBarLayout = (AppBarLayout) findViewById(R.id.trojan_appBarDangerLayout);
        // Only API 19 and 21+ get the extra height. Example: a status bar of 24 px plus an app bar
        // of 200 px gives a 224 px app bar, and the toolbar grows by trojan_list_header_distance.
        // API 20 and below 19 keep the XML sizes.
        if (Build.VERSION.SDK_INT == 19) {
            int h = getResources().getDimensionPixelSize(R.dimen.status_bar_height)
                    + getResources().getDimensionPixelOffset(R.dimen.trojan_scanfinish_app_bar_height);
            ViewGroup.LayoutParams appBarParams = appBarLayout.getLayoutParams();
            appBarParams.height = h;
            appBarLayout.setLayoutParams(appBarParams);
            ViewGroup.LayoutParams toolbarParams = toolbar.getLayoutParams();
            toolbarParams.height += getResources().getDimensionPixelSize(R.dimen.trojan_list_header_distance);
            toolbar.setLayoutParams(toolbarParams);
        } else if (Build.VERSION.SDK_INT >= 21) {
            int h = getResources().getDimensionPixelSize(R.dimen.status_bar_height)
                    + getResources().getDimensionPixelOffset(R.dimen.trojan_scanfinish_app_bar_height);
            ViewGroup.LayoutParams appBarParams = appBarLayout.getLayoutParams();
            appBarParams.height = h;
            appBarLayout.setLayoutParams(appBarParams);
            ViewGroup.LayoutParams toolbarParams = toolbar.getLayoutParams();
            toolbarParams.height += getResources().getDimensionPixelSize(R.dimen.trojan_list_header_distance);
            toolbar.setLayoutParams(toolbarParams);
        }

    }


    /**
     * Resolves strings through the process context rather than the view's own context.
     */
    private String getStringRes(int strId) {
        return appContext.getResources().getString(strId);
    }

    /**
     * Picks the adapter and the visible container. safe selects the summary adapter or safeLayout,
     * and not safe selects the risk adapter. all chooses display mode 0 with the full risk list,
     * or display mode 1 with the danger list.
     */
    private void updateListView(boolean safe, boolean all) {
        if (safe) {
            // Full mode always shows the list, with whatever ad was polled (possibly null), and
            // keeps header animation on.
            if (all) {
                DebugLog.debug();
                listState = LIST_ALL_MODE;
                summaryAdapter.setDisplayMode(0);
                summaryAdapter.enableProtection();

                summaryAdapter.setAdItem(BrainAdManager.getInstance().pollAd());
                recyclerView.setAdapter(summaryAdapter);
                recyclerView.setVisibility(VISIBLE);
                safeLayout.setVisibility(INVISIBLE);

                headerBehavior.animateEnabled = true;
            } else {
                // When some protection item is still off, the list is shown and marked LIST_SAFE.
                // enableProtection then runs either way.
                if (!summaryAdapter.allProtectionEnabled()) {
                    listState = LIST_SAFE;
                    recyclerView.setAdapter(summaryAdapter);
                    recyclerView.setVisibility(VISIBLE);
                    safeLayout.setVisibility(INVISIBLE);
                    headerBehavior.animateEnabled = true;
                }
                summaryAdapter.setDisplayMode(1);
                summaryAdapter.enableProtection();

                BrainAdMessage item = BrainAdManager.getInstance().pollAd();
                // A polled ad switches to portion mode and shows the list. Without an ad, the safe
                // layout replaces the list only when every protection is enabled. Otherwise the
                // earlier state stays.
                if (item != null) {
                    listState = LIST_PORTION_MODE;
                    summaryAdapter.setAdItem(item);
                    recyclerView.setAdapter(summaryAdapter);
                    recyclerView.setVisibility(VISIBLE);
                    safeLayout.setVisibility(INVISIBLE);
                    headerBehavior.animateEnabled = true;
                } else if (summaryAdapter.allProtectionEnabled()) {
                    DebugLog.debug();
                    listState = LIST_SAFE;
                    recyclerView.setVisibility(INVISIBLE);
                    safeLayout.setVisibility(VISIBLE);
                    headerBehavior.animateEnabled = false;
                }
            }
        } else {
            DebugLog.debug();
            headerBehavior.animateEnabled = true;
            // With all, the risk adapter gets TrojanHomeUtil's risk list; otherwise it gets the
            // danger list. The header always animates on this path.
            if (all) {
                riskAdapter.setRisks(TrojanHomeUtil.getInstance().getRiskList());
            } else {
                riskAdapter.setRisks(TrojanHomeUtil.getInstance().getDangerList());
            }
            recyclerView.setAdapter(riskAdapter);
            recyclerView.setVisibility(VISIBLE);
            safeLayout.setVisibility(INVISIBLE);

        }
    }

    /**
     * Fills the three placeholders in dangerDetail in this order: scanned count, riskCount,
     * vulnCount. For apps the scanned count comes from scanProgress, and for files from scanCount.
     * Example: with a template holding three %s, the values 120, 3 and 1 are put in that order.
     * When the template has fewer tokens, the extra replaceFirst calls leave the text unchanged.
     */
    private void updateSubTitle(int riskCount, int vulnCount, boolean isApp) {
        int count;
        if (isApp) {
            count = TrojanHomeUtil.getInstance().scanProgress;
        } else {
            count = TrojanHomeUtil.getInstance().scanCount;
        }
        String dangerDescription = dangerDetail.replaceFirst(placeholder, String.valueOf(count));
        dangerDescription = dangerDescription.replaceFirst(placeholder, String.valueOf(riskCount));
        dangerDescription = dangerDescription.replaceFirst(placeholder, String.valueOf(vulnCount));
        DebugLog.debug();
        headerView.setSubTitle(dangerDescription);

    }

    private void scrollListTo(int position) {
        layoutManager.scrollToPosition(position);
    }

    /**
     * Stores the page number that onDismissed and getCurrentPageStatus read back.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
    }


    /**
     * Resets the scroll position, then writes the title, toolbar title and subtitle for the safe
     * or risky result.
     */
    private void updateHeaderTexts(boolean safe, boolean isApp) {
        DebugLog.debug();

        //重置滑动状态。
        appBarBehavior.setTopAndBottomOffset(0);
        // The one-pixel nested pre-scroll, together with the zero offsets before and after it,
        // makes the behavior settle on a fully expanded bar before the list scrolls back to the
        // top.
        appBarBehavior.onNestedPreScroll(this, appBarLayout, null, 0, 1, new int[2]);
        scrollListTo(0);
        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setNestedScrollingEnabled(false);
        }
        appBarBehavior.setTopAndBottomOffset(0);

        if (safe) {
            DebugLog.debug();
            headerView.setTitle(safeTitle);
            headerView.setToolBarTitle(safeTitle);

            // In the safe case only the first placeholder is replaced, using scanCount. A zero
            // count falls back to the risk text, and a template without the token leaves the
            // subtitle untouched.
            StringBuilder safeContent = new StringBuilder(safeDetail);
            int start = safeContent.indexOf(placeholder);
            if (start != -1) {
                int count = TrojanHomeUtil.getInstance().scanCount;
                DebugLog.debug();
                if (count != 0) {
                    //渲染：从第一个%s开始替换，替换后返回的sb就是最后要显示的内容
                    safeContent = safeContent.replace(start, start + placeholder.length(), String.valueOf(count));
                    new StringBuilder("safeContent = ").append(safeContent);
                    DebugLog.debug();
                    headerView.setSubTitle(safeContent.toString());
                } else {
                    safeContent = buildRiskText(isApp);
                    new StringBuilder("dangerContent =").append(safeContent.toString());
                    DebugLog.debug();
                    headerView.setSubTitle(safeContent.toString());
                }
            }
        } else {
            DebugLog.debug();
            // A risky result always makes the app bar visible before setting the risky titles.
            appBarLayout.setVisibility(VISIBLE);

            headerView.setTitle(riskyTitle);
            headerView.setToolBarTitle(riskyTitle);

            StringBuilder riskContent = buildRiskText(isApp);
            headerView.setSubTitle(riskContent.toString());
        }

    }

    /**
     * Builds the subtitle with three values. For apps these are scanProgress, getRiskCount and
     * safe plus ignored counts. For files they are scanCount, getListSize and danger plus
     * unhandled counts. All values come from TrojanHomeUtil, not from the adapter.
     */
    private StringBuilder buildRiskText(boolean isApp) {
        StringBuilder risk = new StringBuilder();
        int count;
        int vlnusCount;
        int virusCount;

        if (isApp) {
            count = TrojanHomeUtil.getInstance().scanProgress;
        } else {
            count = TrojanHomeUtil.getInstance().scanCount;
        }
        if (isApp) {
            virusCount = TrojanHomeUtil.getInstance().getRiskCount();
            vlnusCount = TrojanHomeUtil.getInstance().getSafeCount();
            vlnusCount += TrojanHomeUtil.getInstance().getIgnoredCount();

        } else {
            virusCount = TrojanHomeUtil.getInstance().getListSize();
            vlnusCount = TrojanHomeUtil.getInstance().getDangerCount();
            vlnusCount += TrojanHomeUtil.getInstance().getUnhandledCount();
        }
        DebugLog.debug();
        // The replacement order matters: the first token always takes the scanned count, the
        // second the risk count and the third the combined count.
        String dangerDescription = dangerDetail.replaceFirst(placeholder, String.valueOf(count));
        dangerDescription = dangerDescription.replaceFirst(placeholder, String.valueOf(virusCount));
        dangerDescription = dangerDescription.replaceFirst(placeholder, String.valueOf(vlnusCount));

        new StringBuilder("isAppp =").append(isApp)
                .append(",virusCount =").append(virusCount)
                .append(", vlnusCount=").append(vlnusCount);
        DebugLog.debug();
        new StringBuilder("generateRiskTitle dangerDescription =").append(dangerDescription).append(", isApp =").append(isApp);
        DebugLog.debug();

        return risk.append(dangerDescription);

    }


    /**
     * Registered in onFinishInflate, but the body is empty, so header reactions to the app bar
     * offset come only from headerBehavior.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

    }

    @Override
    public int getRiskCount() {
        return riskAdapter.getItemCount();
    }

    @Override
    public int getCurrentPageStatus() {
        return currentPage;
    }


    @Override
    public final void showRisk(Risk risk) {
        countUninstalledRisk(risk);
    }


    @Override
    public final void reloadContent() {
        if (appIgnoreCount > 0) {
            new StringBuilder("trojanDataReportFinishBack ignoreApp mAppIgnoreCount=").append(appIgnoreCount)
                    .append(",mAppIgnoreMALWARERiskCount=").append(appIgnoreMalwareCount)
                    .append(",mAppIgnoreHighRiskCount =").append(appIgnoreHighCount)
                    .append(",mAppIgnoreLowRiskCount =").append(appIgnoreLowCount)
                    .append(",mAppIgnoreExploitCount=").append(appIgnoreExploitCount);
            DebugLog.debug();
            TrojanStatReporter.reportDangerAppLevels(appIgnoreCount, appIgnoreMalwareCount, appIgnoreHighCount,
                    appIgnoreLowCount, appIgnoreExploitCount);
        }

        if (appUninstallCount > 0) {
            new StringBuilder("trojanDataReportFinishBack uninstall mAppUninstallCount=").append(appUninstallCount)
                    .append(",mAppUninstallMALWARERiskCount=").append(appUninstallMalwareCount)
                    .append(",mAppUninstallHighRiskCount =").append(appUninstallHighCount)
                    .append(",mAppUninstallLowRiskCount =").append(appUninstallLowCount)
                    .append(",mAppUninstallLeakRiskCount=").append(appUninstallLeakCount);
            DebugLog.debug();
            TrojanStatReporter.reportSafeAppLevels(appUninstallCount, appUninstallMalwareCount, appUninstallHighCount,
                    appUninstallLowCount, appUninstallLeakCount);
        }

        if (apkIgnoreCount > 0) {
            new StringBuilder("trojanDataReportFinishBack ignoreApk mApkIgnoreCount=").append(apkIgnoreCount)
                    .append(",mApkIgnoreMALWARERiskCount=").append(apkIgnoreMalwareCount)
                    .append(",mApkIgnoreHighRiskCount =").append(apkIgnoreHighCount)
                    .append(",mApkIgnoreLowRiskCount =").append(apkIgnoreLowCount)
                    .append(",mApkIgnoreLeakCount=").append(apkIgnoreLeakCount);
            DebugLog.debug();
            TrojanStatReporter.reportDangerAppLevels(apkIgnoreCount, apkIgnoreMalwareCount, apkIgnoreHighCount,
                    apkIgnoreLowCount, apkIgnoreLeakCount);
        }

        if (deleteApkCount > 0) {
            new StringBuilder("trojanDataReportFinishBack deleteApk mdeleteApkCount=").append(deleteApkCount)
                    .append(",mdeleteMalwareCount=").append(deleteMalwareCount)
                    .append(",mdeleteHighRiskCount =").append(deleteHighCount)
                    .append(",mdeleteLowRiskCount =").append(deleteLowCount)
                    .append(",mdeleteVulnCount=").append(deleteVulnCount);
            DebugLog.debug();
            TrojanStatReporter.reportSafeAppLevels(deleteApkCount, deleteMalwareCount, deleteHighCount,
                    deleteLowCount, deleteVulnCount);
        }
    }

    /**
     * The sum of the risk adapter's vulnCount and riskCount. It is passed as the third subtitle
     * value after local list changes.
     */
    public int getProblemNumbers() {
        return riskAdapter.vulnCount + riskAdapter.riskCount;
    }

    /**
     * 增加一个风险项
     *
     * @param risk 风险
     */

    private void updateRisk(Risk risk, int position) {
        // Inserts the risk at the given index and scrolls there so the restored row is visible.
        riskAdapter.addRisk(risk, position);
        scrollListTo(position);
    }

    /**
     * 移除一个风险项
     *
     * @param pair 风险对
     */

    private void removeRiskTag(RiskPair pair) {
        riskAdapter.removeRisk(pair);
    }

    private void runPrimaryAnimation(TrojanTag tag) {
        DebugLog.debug();
        // While the animator is running the request is dropped, not queued. Otherwise it plays
        // animateIn with action type 3.
        if (!finishAnimator.animating) {
            finishAnimator.actionType = 3;
            finishAnimator.animateIn(tag);
        }
    }

    private void runSecondaryAnimation(TrojanTag tag) {
        // Same guard as the primary animation, but with action type 4.
        if (!finishAnimator.animating) {
            finishAnimator.actionType = 4;
            finishAnimator.animateIn(tag);
        }

    }

    /**
     * 重置背景透明度并按状态设置背景图片
     *
     * @param alphaPercent 0为安全背景，其他为危险背景
     */
    public void setBackgroudColorWithAlpha(int alphaPercent) {
        // Alpha is reset to 1.0 first. Then 0 selects the safe drawable, and every other value,
        // including negatives, selects the dangerous one.
        DebugLog.debug();
        backgroundView.setAlpha(ALPHA_TRANS_MAX_OFFSET);
        if (alphaPercent == 0) {
            Drawable roundRect = TrojanHomeUtil.getDrawable(appContext, R.drawable.trojan_homepage_background_safe);
            TrojanHomeUtil.setViewBackground(backgroundView, roundRect);

        } else {
            Drawable roundRect = TrojanHomeUtil.getDrawable(appContext, R.drawable.trojan_homepage_background_dangerous);
            TrojanHomeUtil.setViewBackground(backgroundView, roundRect);
        }
    }


    @Override
    public final void addStateListener(TrojanTag trojanTag) {
        setCurrentPage(1);
        setBackgroudColorWithAlpha(0);
        updateListView(true, true);
        updateHeaderTexts(true, true);
        runPrimaryAnimation(trojanTag);
    }

    @Override
    public final void onScanAppFinishHasRisk(TrojanTag trojanTag) {
        // Reads the risk count from TrojanHomeUtil, not from the adapter. With zero risks it shows
        // the safe full-mode page and asks the presenter for state 1610 with no animation.
        // Otherwise it shows page 3 with the full risk list.
        if (TrojanHomeUtil.getInstance().getRiskCount() == 0) {
            setCurrentPage(1);
            setBackgroudColorWithAlpha(0);
            updateListView(true, true);
            updateHeaderTexts(true, true);
            ((FinishPagePresenter) getPresenter()).changeState(1610,
                    null);
            DebugLog.debug();
        } else {
            setCurrentPage(3);
            setBackgroudColorWithAlpha(1);
            updateListView(false, true);
            updateHeaderTexts(false, true);
            runPrimaryAnimation(trojanTag);
        }
    }


    @Override
    public final void onSdFinishNoRisk(TrojanTag trojanTag) {
        // Page 2 first. updateListView may show safeLayout, and the header is updated once by
        // turning animation on, calling updateHeader, and turning it off again.
        setCurrentPage(2);
        setBackgroudColorWithAlpha(0);
        updateListView(true, false);
        updateHeaderTexts(true, false);
        headerBehavior.animateEnabled = true;
        headerBehavior.updateHeader(headerView, appBarLayout);
        headerBehavior.animateEnabled = false;
        // When safeLayout won, the page becomes 5 and the animator plays its exit-and-done
        // sequence. When the list won, header animation is re-enabled and the secondary entry
        // plays.
        boolean bShowDoneBtn = safeLayout.getVisibility() == View.VISIBLE;
        if (bShowDoneBtn) {
            setCurrentPage(5);
            if (!finishAnimator.animating) {
                finishAnimator.actionType = 4;
                finishAnimator.animateOutAndDone(trojanTag);
            }
        } else {
            headerBehavior.animateEnabled = true;
            runSecondaryAnimation(trojanTag);
        }
    }

    @Override
    public final void onSdFinishHasRisk(TrojanTag trojanTag) {
        // Page 4: the danger list with a risky header, entered with the secondary animation.
        setCurrentPage(4);
        setBackgroudColorWithAlpha(1);
        updateListView(false, false);
        updateHeaderTexts(false, false);
        runSecondaryAnimation(trojanTag);
    }

    @Override
    public final void onScanAppFinishNoRisk(TrojanTag trojanTag) {
        // Page 2 for an app scan without risk. It uses the portion list and the secondary entry.
        setCurrentPage(2);
        setBackgroudColorWithAlpha(0);
        updateListView(true, false);
        updateHeaderTexts(true, false);
        runSecondaryAnimation(trojanTag);
    }

    @Override
    public final void onCancelSdFinishHasRisk(TrojanTag trojanTag) {
        // Same content as onSdFinishHasRisk, but entered with the primary animation.
        setCurrentPage(4);
        setBackgroudColorWithAlpha(1);
        updateListView(false, false);
        updateHeaderTexts(false, false);
        runPrimaryAnimation(trojanTag);
    }

    @Override
    public final void showScanFinished() {
        setBackgroudColorWithAlpha(0);
        backgroundView.setVisibility(VISIBLE);
        updateHeaderTexts(true, false);

        headerBehavior.animateEnabled = true;
        headerBehavior.updateHeader(headerView, appBarLayout);
        headerBehavior.animateEnabled = false;
        updateListView(true, false);
    }

    @Override
    public final void onSdCancelFinishNoRisk(TrojanTag trojanTag) {
        // Shows the safe full-mode page without changing currentPage. It leaves header animation
        // enabled and plays animateIn with action type 6.
        setBackgroudColorWithAlpha(0);
        updateListView(true, true);
        updateHeaderTexts(true, true);

        headerBehavior.animateEnabled = true;
        headerBehavior.updateHeader(headerView, appBarLayout);
        DebugLog.debug();
        if (!finishAnimator.animating) {
            finishAnimator.actionType = 6;
            finishAnimator.animateIn(trojanTag);
        }
    }

    @Override
    public final void navigateToPage(ScanProgressListener listener) {
        // No navigation while an animation runs or while the safe layout is showing. Otherwise the
        // animator slides out with action type 1 and passes the listener on.
        if (finishAnimator.animating || safeLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        finishAnimator.actionType = 1;
        finishAnimator.slideOutAndUpdatePage(listener);
    }

    @Override
    public final void refreshView() {
        // Polls for a new ad. Without one, the list gives way to safeLayout unless it is in full
        // mode. The polled value, even null, replaces the adapter's ad item.
        if (summaryAdapter != null) {
            BrainAdMessage item = BrainAdManager.getInstance().pollAd();
            if (item == null && listState != LIST_ALL_MODE) {
                recyclerView.setVisibility(INVISIBLE);
                safeLayout.setVisibility(VISIBLE);
            }
            summaryAdapter.setAdItem(item);
        }
    }

    /**
     * Raises the total for apps or files, then one bucket: riskType 1 goes to the exploit/leak
     * counter, and riskType 2 goes by level (8 Malware, 4 High, 2 Low). Other types and levels
     * raise only the total. hideRisk mirrors this step by step.
     */
    private void countIgnoredRisk(Risk report) {
        if (report.isApp) {
            ++appIgnoreCount;
        } else {
            ++apkIgnoreCount;
        }

        switch (report.riskType) {
            case 1:
                if (report.isApp) {
                    ++appIgnoreExploitCount;
                } else {
                    ++apkIgnoreLeakCount;
                }
                break;
            case 2:
                switch (report.level) {
                    case 8:
                        if (report.isApp) {
                            ++appIgnoreMalwareCount;
                        } else {
                            ++apkIgnoreMalwareCount;
                        }
                        break;
                    case 4:
                        if (report.isApp) {
                            ++appIgnoreHighCount;
                        } else {
                            ++apkIgnoreHighCount;
                        }
                        break;

                    case 2:
                        if (report.isApp) {
                            ++appIgnoreLowCount;
                        } else {
                            ++apkIgnoreLowCount;
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Same bucketing as countIgnoredRisk, applied to the uninstall (app) or delete (file)
     * counters.
     */
    private void countUninstalledRisk(Risk report) {

        if (report.isApp) {
            ++appUninstallCount;
        } else {
            ++deleteApkCount;
        }

        switch (report.riskType) {
            case 1:
                if (report.isApp) {
                    ++appUninstallLeakCount;
                } else {
                    ++deleteVulnCount;
                }
                break;
            case 2:
                switch (report.level) {
                    case 8:
                        if (report.isApp) {
                            ++appUninstallMalwareCount;
                        } else {
                            ++deleteMalwareCount;
                        }
                        break;
                    case 4:
                        if (report.isApp) {
                            ++appUninstallHighCount;
                        } else {
                            ++deleteHighCount;
                        }
                        break;

                    case 2:
                        if (report.isApp) {
                            ++appUninstallLowCount;
                        } else {
                            ++deleteLowCount;
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public final void setState(Object actionItem) {
        DebugLog.verbose();
        View v = (View) actionItem;
        RiskPair pair = (RiskPair) v.getTag();
        v.setClickable(false);
        // For an app that is no longer installed, the row is just dropped and nothing is counted.
        // Installed apps and non-app risks share the same success and failure handling.
        if (pair != null && pair.first.isApp) {
            if (AppUtils.isInstalled(appContext, pair.first.packageName)) {
                boolean isSuss = RiskRemover.removeRisk(appContext, pair.first);
                if (isSuss) {
                    showUndoSnackbar(pair);
                    // Counted only after a successful removal, so hideRisk's decrement on undo
                    // always follows a matching increment.
                    countIgnoredRisk(pair.first);
                } else {
                    v.setClickable(true);
                    DebugLog.debug();
                    showRetrySnackbar(pair);
                }
            } else {
                showNotInstalled(pair);
            }
        } else {
            boolean isSuss = RiskRemover.removeRisk(appContext, pair.first);
            if (isSuss) {
                showUndoSnackbar(pair);
                countIgnoredRisk(pair.first);
            } else {
                v.setClickable(true);
                DebugLog.debug();
                showRetrySnackbar(pair);
            }
        }
    }

    /**
     * 显示Undo Snackbar并更新剩余风险数
     *
     * @param pair 风险对
     */
    private void showUndoSnackbar(RiskPair pair) {
        // The row is removed before updateSubTitle so the subtitle shows the reduced counts.
        removeRiskTag(pair);
        updateSubTitle(getRiskCount(), getProblemNumbers(), pair.first.isApp);
        new StringBuilder("addUndoSnackBarEx + riskName=").append(pair.first.appName);
        DebugLog.debug();
        String functionName = pair.first.isApp
                ? appContext.getString(R.string.scan_result_page_danger_opt_rst_text)
                : appContext.getString(R.string.sdcard_scan_opt_rst_text);
        String actionName = appContext.getString(R.string.scan_result_page_danger_operator_undo);
        SnackbarEx snackbarEx = SnackbarEx.make(backgroundView, functionName);
        // The pair is stored on the action view so onClick can hand it to the presenter. Setting
        // dismissCallback makes onDismissed run when this bar goes away.
        snackbarEx.view.getActionView().setTag(pair);
        snackbarEx.setAction(actionName, this);
        snackbarEx.dismissCallback = this;
        snackbarEx.show();
    }

    /**
     * 显示Retry Snackbar
     *
     * @param pair 风险对
     */
    private void showRetrySnackbar(RiskPair pair) {
        new StringBuilder("addRetrySnackBarEx + riskName=").append(pair.first.appName);
        DebugLog.debug();
        String functionName = pair.first.isApp
                ? getStringRes(R.string.scan_result_page_danger_exception_ignore_failed)
                : getStringRes(R.string.sdcard_scan_ignore_failed);
        String actionName = getStringRes(R.string.virus_bd_retry_btn);
        // Unlike the undo bar, this one has no dismissCallback, so its dismissal never reaches
        // onDismissed.
        SnackbarEx snackbar = SnackbarEx.make(backgroundView, functionName);
        snackbar.view.getActionView().setTag(pair);
        snackbar.setAction(actionName, this);
        snackbar.show();
    }


    /**
     * 应用未安装时移除风险项并更新剩余风险数
     *
     * @param pair 风险对
     */
    private void showNotInstalled(RiskPair pair) {
        // Removes the row and refreshes the subtitle, without touching any counter or settings
        // flag.
        removeRiskTag(pair);
        updateSubTitle(getRiskCount(), getProblemNumbers(), pair.first.isApp);
        new StringBuilder("apk is not install ").append(pair.first.packageName);
        DebugLog.debug();

    }

    /**
     * 显示删除结果并删除风险
     *
     * @param pair 风险对
     */
    private void deleteRisk(RiskPair pair) {
        // RiskRemover.removeRiskInActivity decides the outcome. On failure the row stays and no
        // counter moves.
        if (pair.first != null) {
            boolean isSuss = RiskRemover.removeRiskInActivity(appContext, pair.first);
            if (!isSuss) {
                new StringBuilder("Cannot delete failed mRisk path =")
                        .append(pair.first.filePath);
                DebugLog.debug();
            } else {
                DebugLog.debug();
                removeRiskTag(pair);
                int count = getRiskCount();
                updateSubTitle(count, getProblemNumbers(), pair.first.isApp);
                countUninstalledRisk(pair.first);
                // When the last row is gone, the deep-scan flag is cleared and TrojanStateManager
                // receives command 1612.
                if (count == 0) {
                    DebugLog.debug();
                    AppSettings.setDeepScanHasRisk(appContext, false);
                    TrojanStateManager.getInstance().Command(1612, null);
                }
            }
        }
    }

    /**
     * 显示删除结果并删除风险
     *
     * @param actionItem 风险对
     */
    @Override
    public final void updateRiskView(Object actionItem) {
        View v = (View) actionItem;
        RiskPair pair = (RiskPair) v.getTag();

        // For an installed app, only removeRiskInActivity is called here; the list and counters
        // are left unchanged. A missing app loses its row instead. Non-app risks lock the row and
        // go through deleteRisk.
        if (pair.first != null && pair.first.isApp) {
            boolean isInstall = AppUtils.isInstalled(appContext, pair.first.packageName);
            if (!isInstall) {
                showNotInstalled(pair);
            } else {
                Risk risk = pair.first;
                if (risk != null) {
                    boolean isSuss = RiskRemover.removeRiskInActivity(appContext, risk);
                    if (!isSuss) {
                        new StringBuilder("Cannot delete failed mRisk path =")
                                .append(risk.filePath);
                        DebugLog.debug();
                    }
                }
            }
        } else {
            v.setClickable(false);
            deleteRisk(pair);
        }
    }

    /**
     * 撤销忽略，将风险重新加入列表
     *
     * @param actionItem 风险对
     */
    @Override
    public final void hideRisk(Object actionItem) {
        // Undoes an ignore. The pair's first element is the risk, and its second is the risk that
        // preceded it in the list, or null.
        RiskPair pair = (RiskPair) actionItem;
        Risk risk = pair.first;

        ScanClient scanClient = (ScanClient) AntivirusManager.getClient(appContext);
        // The list changes only when processRisk returns true; otherwise a toast for the app or
        // file case is shown.
        if (scanClient.processRisk(risk, false, true)) {
            /* 添加到ListView中 */
            if (pair.second != null) {

                Risk previous = pair.second;
                // The risk is put back right after its former neighbour. If that neighbour is no
                // longer in the adapter, indexOfRisk gives -1 and index + 1 puts the risk at
                // position 0.
                int index = riskAdapter.indexOfRisk(previous);
                updateRisk(pair.first, index + 1);
                int riskCount = getRiskCount();
                updateSubTitle(riskCount, getProblemNumbers(), pair.first.isApp);

            } else {

                updateRisk(risk, 0);
                int riskCount = getRiskCount();
                updateSubTitle(riskCount, getProblemNumbers(), pair.first.isApp);

            }
            // Reverses the increments made by countIgnoredRisk for the same risk type and level.
            if (risk.isApp) {
                --appIgnoreCount;
            } else {
                --apkIgnoreCount;
            }

            switch (risk.riskType) {
                case 1:
                    if (risk.isApp) {
                        --appIgnoreExploitCount;
                    } else {
                        --apkIgnoreLeakCount;
                    }
                    break;
                case 2:
                    switch (risk.level) {
                        case 8:
                            if (risk.isApp) {
                                --appIgnoreMalwareCount;
                            } else {
                                --apkIgnoreMalwareCount;
                            }
                            break;
                        case 4:
                            if (risk.isApp) {
                                --appIgnoreHighCount;
                            } else {
                                --apkIgnoreHighCount;
                            }
                            break;
                        case 2:
                            if (risk.isApp) {
                                --appIgnoreLowCount;
                            } else {
                                --apkIgnoreLowCount;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (risk.isApp) {
                CustomToast.makeText(appContext,
                        R.string.scan_result_page_danger_exception_undo_failed).toast.show();
            } else {
                CustomToast.makeText(appContext,
                        R.string.sdcard_scan_undo_failed).toast.show();
            }
        }
    }

    /**
     * 移除风险项并更新副标题
     *
     * @param pairToRemove 风险
     */
    @Override
    public final void removeRisk(Risk pairToRemove) {
        // Removes the adapter row matching the risk, if any. The subtitle is then rebuilt from
        // TrojanHomeUtil's counts (risk count, plus safe and ignored counts) rather than the
        // adapter's.
        int index = riskAdapter.indexOfRisk(pairToRemove);
        if (index != -1) {
            RiskPair pair = (RiskPair) riskAdapter.risks.get(index);
            riskAdapter.removeRisk(pair);
            int riskCount = TrojanHomeUtil.getInstance().getRiskCount();
            int vlnusCount = TrojanHomeUtil.getInstance().getSafeCount();
            vlnusCount += TrojanHomeUtil.getInstance().getIgnoredCount();
            updateSubTitle(riskCount, vlnusCount, pairToRemove.isApp);
        } else {
            // When the risk is not listed, the adapter is called with null, and the subtitle is
            // still refreshed.
            riskAdapter.removeRisk(null);
            int riskCount = TrojanHomeUtil.getInstance().getRiskCount();
            int vlnusCount = TrojanHomeUtil.getInstance().getSafeCount();
            vlnusCount += TrojanHomeUtil.getInstance().getIgnoredCount();
            updateSubTitle(riskCount, vlnusCount, pairToRemove.isApp);
        }
    }

    @Override
    public final void resetView() {
        // Hides the list and shows the safe layout, leaving the adapters and listState as they
        // are.
        recyclerView.setVisibility(INVISIBLE);
        safeLayout.setVisibility(VISIBLE);
    }


    @Override
    public final void onMessage(Message msg) {
        // Only message 10004 is handled. It carries a Risk parcelable under "Risk" and an insert
        // index under "Position", and Bundle.getInt gives 0 when that key is missing. A missing
        // risk is ignored.
        switch (msg.what) {
            case 10004: {
                Risk risk = msg.getData().getParcelable("Risk");
                int position = msg.getData().getInt("Position");
                if (risk != null) {
                    riskAdapter.addRisk(risk, position);
                    scrollListTo(position);
                    DebugLog.debug();
                    updateSubTitle(getRiskCount(), getProblemNumbers(), risk.isApp);
                }
            }
            break;
            default:
                break;
        }
    }


    /**
     * Tells the risk adapter whether the list is moving. The flag is updated even while the
     * summary adapter is on screen.
     */
    public final class ScrollStateListener extends RecyclerView.OnScrollListener {
        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // On reaching idle the flag is cleared and every row is rebound, so rows drawn
                    // during the scroll are redrawn in the idle state.
                    riskAdapter.scrolling = false;
                    riskAdapter.notifyDataSetChanged();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // Both dragging and fling settling count as scrolling.
                    riskAdapter.scrolling = true;
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    riskAdapter.scrolling = true;
                    break;
                default:
                    break;
            }
        }
    }
}
