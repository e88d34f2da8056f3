/*
 * Builds and maintains the per-app notification filtering list shown in a RecyclerView, where each
 * installed app carries one of three type values that map to the show-as-normal, do-not-disturb
 * and shield labels. On creation the fragment loads stored rows from AppInfoDao, drops rows
 * without an app name, reconciles them with the installed packages, reports the share of each type
 * and re-sorts the list by type before handing it to the adapter. Tapping a row slides up an edit
 * panel; picking an option or moving focus away writes the new type to the database, broadcasts
 * the change and relabels the row. Icons load lazily through an LruCache keyed by package name,
 * and a package-removed receiver registered in onAttach removes rows until onDestroy unregisters
 * it.
 */
package com.baidu.dusecurity.module.notificationmanagement.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.cloud.CloudConfig;
import com.baidu.dusecurity.module.notificationmanagement.model.AppInfo2;
import com.baidu.dusecurity.module.notificationmanagement.db.AppInfoDao;
import com.baidu.dusecurity.module.notificationmanagement.prefs.AppPackageUtils;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The fragment is the click and long-click listener for the three option views of whichever row's
 * edit panel was opened last, so one pair of handlers serves every row.
 */
public final class TabFragmentManage extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    RecyclerView recyclerView;
    /**
     * Maps package name to the icon Drawable; filled only by the scroll listener, never by
     * binding.
     */
    LruCache iconCache;
    /**
     * Type chosen in the open edit panel; it stays null until a row is opened or an option is
     * picked, which makes updateInterceptedType do nothing.
     */
    String currentType;
    /**
     * These six view fields are reassigned to the clicked row's panel on each item click, so they
     * always point at the most recently opened panel.
     */
    ImageView allowSelected;
    ImageView ignoredSelected;
    ImageView bannedSelected;
    View allowView;
    View ignoredView;
    View bannedView;

    /**
     * Shared by reference with the adapter and the package receiver; reportAndSortAppList replaces
     * the instance, so it must run before the adapter is built.
     */
    ArrayList<AppInfo2> appInfoList = new ArrayList<>();
    private NotificationManagementActivity activity;
    Context context;
    private View rootView;
    private NotificationAdapter adapter;
    private AppInfoDao appInfoDao;
    private ArrayList normalPackages = new ArrayList();
    private ArrayList blockedPackages = new ArrayList();
    /**
     * Lets onScrolled load icons for the first visible range once, before any idle scroll state
     * has occurred.
     */
    boolean firstScroll = true;
    /**
     * Adapter index of the row whose panel was last opened; -1 means none yet and makes
     * updateInterceptedType return early.
     */
    int selectedPosition = -1;

    private final int animDuration = 300;
    /**
     * False from the start of the show animation until the hide animation ends, which blocks
     * opening a second panel while one is up.
     */
    volatile boolean canEdit = true;

    private UpdatePackageReceiver updateReceiver = new UpdatePackageReceiver();

    /**
     * Only inflates the layout; the views are looked up later in onActivityCreated through
     * rootView.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.notification_fragment_management, container, false);
        return rootView;
    }

    /**
     * Keeps the context and casts it to the owning activity, so attaching to any other activity
     * type throws ClassCastException; the receiver registered here on that context is unregistered
     * in onDestroy.
     */
    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
        this.activity = (NotificationManagementActivity) activity;
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a "package:" data URI, so without the data scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        context.registerReceiver(updateReceiver, filter);
    }


    /**
     * Order matters here: the database list is cleaned, synced and sorted before the adapter is
     * created, because the adapter keeps the list reference it is given.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For a 256 MB heap, maxMemory is 262144 KB and the cache limit becomes 262144 / 12 =
        // 21845.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 12;
        // The cache is created only once, so it survives if this method runs again on the same
        // instance.
        if (iconCache == null) {
            iconCache = new LruCache(cacheSize) {
            };

        }

        DebugLog.debug();
        appInfoDao = new AppInfoDao(context);
        appInfoList = appInfoDao.queryAll();
        // Indices of rows with no app name are collected first, because removing while iterating
        // with for-each would throw ConcurrentModificationException.
        ArrayList needDelIndex = new ArrayList();
        for (Object object : appInfoList) {
            if (((AppInfo2) object).appName == null) {
                int index = appInfoList.indexOf(object);
                needDelIndex.add(index);
            }
        }
        if (needDelIndex.size() > 0) {
            // Walking the indices from last to first keeps the remaining lower indices valid as
            // earlier rows are removed; each removed row is also deleted from the database by
            // package name.
            for (int i = needDelIndex.size() - 1; i >= 0; i--) {
                AppInfo2 delApp = appInfoList.get((Integer) needDelIndex.get(i));
                appInfoDao.deleteByPackageName(delApp.packageName);
                appInfoList.remove(delApp);
            }
        }

        // syncAppList appends new installs and removes uninstalled packages before sorting, so its
        // additions are sorted into place too.
        syncAppList();
        new StringBuilder("** Management: appInfoList:  = ").append(appInfoList.toString());
        DebugLog.debug();
        reportAndSortAppList();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.notification_recyclerView_management);
        // Icons are fetched only when scrolling stops or on the first onScrolled call, so a fling
        // does not load icons for rows that merely pass by.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                DebugLog.debug();
                new StringBuilder("**notification: firstVisibleItem = ").append(firstVisibleItem)
                        .append("lastVisibleItem = ").append(lastVisibleItem);
                DebugLog.debug();
                // dragging
                if (newState == 1) {
                    // Clearing focus while dragging makes an open edit panel lose focus, which
                    // triggers its save-and-hide listener.
                    TabFragmentManage.this.recyclerView.clearFocus();
                }
                // idle
                if (newState == 0) {
                    DebugLog.debug();
                    Drawable drawable1;
                    // The range is inclusive of lastVisibleItem, hence the + 1; with rows 3 to 7
                    // visible the loop runs over indices 3, 4, 5, 6 and 7.
                    for (int i = firstVisibleItem; i < lastVisibleItem + 1; i++) {
                        final String pkgName = appInfoList.get(i).packageName;
                        drawable1 = getCachedDrawable(pkgName);
                        if (drawable1 == null) {
                            DebugLog.debug();
                            drawable1 =
                                    AppPackageUtils.getAppIcon(context, appInfoList.get(i).packageName);
                            new StringBuilder("**notification: drawable = ").append(drawable1);
                            DebugLog.debug();
                            // A null icon is never cached, so that package is looked up again on
                            // the next idle scroll; the second cache check avoids replacing an
                            // entry.
                            if (pkgName != null && drawable1 != null) {
                                if (getCachedDrawable(pkgName) == null) {
                                    iconCache.put(pkgName, drawable1);
                                }
                            }
                        } else {
                            DebugLog.debug();
                        }
                        // Binding tags each icon view with its package name, which lets this code
                        // find the row's ImageView without going through the adapter; rows not on
                        // screen return null and are skipped.
                        ImageView bindImageView = (ImageView) TabFragmentManage.this.recyclerView.findViewWithTag(pkgName);
                        if (bindImageView != null) {
                            bindImageView.setImageDrawable(drawable1);
                            bindImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    }
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                new StringBuilder("**notification: onScrolled is called and dx = ").append(dx)
                        .append(" dy =").append(dy);
                DebugLog.debug();
                new StringBuilder("**notification: firstVisibleItem = ").append(firstVisibleItem).append(" lastVisibleItem = ")
                        .append(lastVisibleItem);
                DebugLog.debug();
                // RecyclerView calls onScrolled with dx and dy of 0 after a layout changes the
                // visible range, so this branch usually fills the icons of the first screen.
                if (firstScroll) {
                    firstScroll = false;
                    DebugLog.debug();

                    Drawable drawable1;
                    for (int i = firstVisibleItem; i < lastVisibleItem + 1; i++) {
                        final String pkgName = appInfoList.get(i).packageName;
                        drawable1 = getCachedDrawable(pkgName);

                        if (drawable1 == null) {
                            DebugLog.debug();

                            drawable1 =
                                    AppPackageUtils.getAppIcon(context, appInfoList.get(i).packageName);
                            new StringBuilder("**notification: drawable = ").append(drawable1);
                            DebugLog.debug();
                            if (pkgName != null && drawable1 != null) {
                                if (getCachedDrawable(pkgName) == null) {
                                    iconCache.put(pkgName, drawable1);
                                }
                            }
                        } else {
                            DebugLog.debug();
                        }
                        ImageView bindImageView = (ImageView) TabFragmentManage.this.recyclerView.findViewWithTag(pkgName);

                        if (bindImageView != null) {
                            bindImageView.setImageDrawable(drawable1);
                            bindImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    }
                }

            }
        });
        // The same context is used for the layout manager and adapter; the scroll listener casts
        // the layout manager back to LinearLayoutManager, so changing its type here breaks those
        // casts.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The listener is set after construction but before setAdapter, so onBindViewHolder sees
        // it non-null when rows are first bound.
        adapter = new NotificationAdapter(context, appInfoList);
        adapter.itemClickListener = new OnItemClickListener() {
            @Override
            public final void onItemClick(View view, int position) {
                // Each row layout holds its own edit panel, looked up on the clicked row's view.
                final View notiEditView = view.findViewById(R.id.noti_edit_view);
                // The listener is replaced on each click; when the panel loses focus while visible
                // it saves the selection and slides the panel down by its own height.
                notiEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public final void onFocusChange(final View v, boolean hasFocus) {
                        if (!hasFocus) {
                            if (v.getVisibility() != View.INVISIBLE) {
                                DebugLog.trace();
                                // Saving happens before the hide animation starts, so the row
                                // label updates even if the animation is interrupted.
                                updateInterceptedType();
                                ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(v, "TranslationY", 0, v.getHeight());
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public final void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public final void onAnimationEnd(Animator animator) {
                                        v.setVisibility(View.INVISIBLE);
                                        // Editing is re-enabled only when the hide animation ends,
                                        // keeping canEdit false during the whole time the panel is
                                        // open.
                                        setCanEdit(true);
                                    }

                                    @Override
                                    public final void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public final void onAnimationRepeat(Animator animator) {
                                    }
                                });
                                animatorSet.setDuration(animDuration);
                                animatorSet.playTogether(translationYAnimator);
                                animatorSet.start();
                            }
                        }
                    }
                });

                // When another row's panel is open, canEdit is false and the else branch clears
                // focus, which closes that panel instead of opening this one.
                if (canEdit) {
                    // Tapping a row whose panel is already shown closes it through the focus
                    // listener rather than reopening it.
                    if (notiEditView.getVisibility() == View.VISIBLE) {
                        recyclerView.clearFocus();
                        return;
                    }
                    // Rebinding the option views and listeners to this row's panel is what lets
                    // onClick and onLongClick update the correct row.
                    allowView = notiEditView.findViewById(R.id.notifition_edit_allow);
                    ignoredView = notiEditView.findViewById(R.id.notifition_edit_ignored);
                    bannedView = notiEditView.findViewById(R.id.notifition_edit_banning);
                    allowSelected = (ImageView) allowView.findViewById(R.id.allow_selected);
                    ignoredSelected = (ImageView) ignoredView.findViewById(R.id.ignoed_selected);
                    bannedSelected = (ImageView) bannedView.findViewById(R.id.banning_selected);
                    allowView.setOnClickListener(TabFragmentManage.this);
                    ignoredView.setOnClickListener(TabFragmentManage.this);
                    bannedView.setOnClickListener(TabFragmentManage.this);
                    allowView.setOnLongClickListener(TabFragmentManage.this);
                    ignoredView.setOnLongClickListener(TabFragmentManage.this);
                    bannedView.setOnLongClickListener(TabFragmentManage.this);

                    // The selection and checkmarks are set from the row's stored type; a type
                    // matching none of the three leaves currentType at its previous value.
                    selectedPosition = position;

                    if (appInfoList.get(selectedPosition).type.equals("正常显示")) {
                        allowSelected.setVisibility(View.VISIBLE);
                        ignoredSelected.setVisibility(View.INVISIBLE);
                        bannedSelected.setVisibility(View.INVISIBLE);
                        currentType = "正常显示";
                    } else if (appInfoList.get(selectedPosition).type.equals("免打扰")) {
                        allowSelected.setVisibility(View.INVISIBLE);
                        ignoredSelected.setVisibility(View.VISIBLE);
                        bannedSelected.setVisibility(View.INVISIBLE);
                        currentType = "免打扰";
                    } else if (appInfoList.get(selectedPosition).type.equals("屏蔽")) {
                        allowSelected.setVisibility(View.INVISIBLE);
                        ignoredSelected.setVisibility(View.INVISIBLE);
                        bannedSelected.setVisibility(View.VISIBLE);
                        currentType = "屏蔽";
                    }
                    if (notiEditView.getVisibility() != View.VISIBLE) {
                        DebugLog.trace();
                        // Sliding from its height to 0 brings the panel up from below into its
                        // resting place.
                        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(notiEditView, "TranslationY", notiEditView.getHeight(), 0);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public final void onAnimationStart(Animator animator) {
                                // Disabling edits at animation start, not end, closes the window
                                // in which a second tap could open another panel.
                                setCanEdit(false);
                                notiEditView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public final void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public final void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public final void onAnimationRepeat(Animator animator) {
                            }
                        });
                        animatorSet.setDuration(animDuration);
                        animatorSet.playTogether(translationYAnimator);
                        animatorSet.start();
                    }
                    // The panel must be focusable in touch mode to take focus from a touch, and
                    // holding focus is what later lets a focus loss trigger the save.
                    notiEditView.setFocusableInTouchMode(true);
                    notiEditView.requestFocusFromTouch();
                } else {
                    recyclerView.clearFocus();
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }


    /**
     * Releases what onActivityCreated and onAttach acquired: the DAO's database handle and the
     * package receiver.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (appInfoDao != null) {
            appInfoDao.db.close();
        }
        if (context != null) {
            context.unregisterReceiver(updateReceiver);
        }
        DebugLog.debug();
    }

    /**
     * Shows the checkmark only on the tapped option and records the matching type; ids other than
     * the three options change nothing.
     */
    private void updateTypeSelection(int id) {
        if (id == R.id.notifition_edit_allow) {
            allowSelected.setVisibility(View.VISIBLE);
            ignoredSelected.setVisibility(View.INVISIBLE);
            bannedSelected.setVisibility(View.INVISIBLE);
            currentType = "正常显示";

        } else if (id == R.id.notifition_edit_ignored) {
            allowSelected.setVisibility(View.INVISIBLE);
            ignoredSelected.setVisibility(View.VISIBLE);
            bannedSelected.setVisibility(View.INVISIBLE);
            currentType = "免打扰";

        } else if (id == R.id.notifition_edit_banning) {
            allowSelected.setVisibility(View.INVISIBLE);
            ignoredSelected.setVisibility(View.INVISIBLE);
            bannedSelected.setVisibility(View.VISIBLE);
            currentType = "屏蔽";
        }
    }

    /**
     * Splits the list into three buckets, any type other than do-not-disturb and shield counting
     * as show-as-normal, reports each bucket's truncated percentage and rebuilds the list as
     * show-as-normal, then do-not-disturb, then shield.
     */
    private void reportAndSortAppList() {
        ArrayList ignoredApps = new ArrayList();
        ArrayList bannedApps = new ArrayList();
        ArrayList allowApps = new ArrayList();
        for (Object object : appInfoList) {
            if (((AppInfo2) object).type.equals("免打扰")) {
                ignoredApps.add(object);
            } else if (((AppInfo2) object).type.equals("屏蔽")) {
                bannedApps.add(object);
            } else {
                allowApps.add(object);
            }
        }

        // With 10 apps split 7, 2 and 1 the reported values are 70, 20 and 10; with 3 apps, 1 of 3
        // gives 33 after truncation. An empty list gives NaN, which casts to 0.
        int allowAppPer = (int) (allowApps.size() / (float) appInfoList.size() * 100);
        int ignoredAppPer = (int) (ignoredApps.size() / (float) appInfoList.size() * 100);
        int bannedAppPer = (int) (bannedApps.size() / (float) appInfoList.size() * 100);
        DataReporter.instance().record(1010, 10100401, allowAppPer);
        DataReporter.instance().record(1010, 10100502, ignoredAppPer);
        DataReporter.instance().record(1010, 10100603, bannedAppPer);
        // A new list instance is assigned, so any holder of the old reference keeps the unsorted
        // order; this is why it runs before the adapter is created.
        appInfoList = new ArrayList<>();
        if (allowApps.size() > 0) {
            // Collections.sort orders each bucket by AppInfo2's own compareTo, so AppInfo2 must
            // implement Comparable or this throws ClassCastException.
            Collections.sort(allowApps);

            for (Object object : allowApps) {
                appInfoList.add((AppInfo2) object);
            }
        }
        if (ignoredApps.size() > 0) {
            Collections.sort(ignoredApps);
            for (Object object : ignoredApps) {
                appInfoList.add((AppInfo2) object);
            }
        }
        if (bannedApps.size() > 0) {
            Collections.sort(bannedApps);
            for (Object object : bannedApps) {
                appInfoList.add((AppInfo2) object);
            }
        }
    }

    /**
     * Reconciles the stored list with installed packages, but only when their counts differ; with
     * equal counts nothing is added or removed.
     */
    private void syncAppList() {
        // This local list of installed apps shadows the field, so the field is always reached
        // through this.appInfoList below.
        ArrayList appInfoList =
                AppPackageUtils.getAppInfoList(context, 0);

        if (this.appInfoList.size() != appInfoList.size()) {
            new StringBuilder("**test appInfoList1: appInfoList.size() =  ")
                    .append(this.appInfoList.size());
            DebugLog.debug();
            for (Object object : this.appInfoList) {
                new StringBuilder("**test appInfoList1: packageName = ")
                        .append(((AppInfo2) object).packageName)
                        .append(" appName = ")
                        .append(((AppInfo2) object).appName);
                DebugLog.debug();
            }
            // The cloud value is a comma-separated package list, with a built-in default used when
            // the key is missing.
            String notiNeedToDisplay = CloudConfig.getInstance(AppContext.context).getString("dusecurity_notification_app_show_as_usual",
                    "com.baidu.dusecurity.hydrogen,com.android.vending,com.twitter.android,com.facebook.katana,com.facebook.groups,com.tumblr," +
                            "com.pinterest,com.linkedin.android,com.quora.android,co.vine.android,tv.periscope.android,com.tencent.mobileqq," +
                            "com.instagram.android,com.tencent.mm,com.sina.weibo,com.eico.weico,com.qzone");

            String[] packageNameNeedToDisplay = notiNeedToDisplay.split(",");

            // add new app
            for (Object object : appInfoList) {
                // Matching is by package name with a nested linear scan, so the cost grows with
                // the product of both list sizes.
                boolean appExist = false;
                for (Object object1 : this.appInfoList) {
                    if (((AppInfo2) object1).packageName.equals(((AppInfo2) object).packageName)) {
                        appExist = true;
                        break;
                    }
                }
                if (!appExist) {
                    ((AppInfo2) object).type = "免打扰";
                    // A new app defaults to do-not-disturb and switches to show-as-normal only if
                    // its package name is exactly one of the cloud list entries.
                    for (String pkgName : packageNameNeedToDisplay) {
                        if (pkgName.equals(((AppInfo2) object).packageName)) {
                            ((AppInfo2) object).type = "正常显示";
                            break;
                        }
                    }
                    this.appInfoList.add((AppInfo2) object);
                    appInfoDao.add((AppInfo2) object);
                    new StringBuilder("**test app need to add: pkgname = ")
                            .append(((AppInfo2) object).packageName)
                            .append(" appName = ").append(((AppInfo2) object).appName)
                            .append(" type = ").append(((AppInfo2) object).type);
                    DebugLog.debug();
                }
            }

            // Uninstalled rows are gathered first and removed afterwards, since removing from
            // this.appInfoList inside its own for-each would throw
            // ConcurrentModificationException.
            ArrayList needToDelete = new ArrayList();
            // delete an app
            for (Object object : this.appInfoList) {
                boolean appNotInstall = true;
                for (Object object1 : appInfoList) {
                    if (((AppInfo2) object).packageName.equals(((AppInfo2) object1).packageName)) {
                        appNotInstall = false;
                        break;
                    }
                }
                if (appNotInstall) {
                    needToDelete.add(object);
                }
            }

            if (needToDelete.size() > 0) {
                for (Object object : needToDelete) {
                    appInfoDao.deleteByPackageName(((AppInfo2) object).packageName);
                    this.appInfoList.remove((AppInfo2) object);
                    new StringBuilder("**test app need to delete: pkgname = ")
                            .append(((AppInfo2) object).packageName)
                            .append(" appName = ").append(((AppInfo2) object).appName);
                    DebugLog.debug();
                }
            }
            new StringBuilder("**test appInfoList2: appInfoList.size() =  ")
                    .append(this.appInfoList.size());
            DebugLog.debug();
            for (Object object : this.appInfoList) {
                new StringBuilder("**test appInfoList2: packageName = ")
                        .append(((AppInfo2) object).packageName)
                        .append(" appName = ")
                        .append(((AppInfo2) object).appName);
                DebugLog.debug();
            }
        }

    }

    /**
     * Synchronized together with the volatile field so the animation callbacks and click handling
     * see the latest value.
     */
    private synchronized void setCanEdit(boolean b) {
        canEdit = b;
    }

    /**
     * Saves currentType for the row at selectedPosition; it is called on option click, long click
     * and focus loss, so it may run several times for one edit.
     */
    final void updateInterceptedType() {
        if (selectedPosition == -1 || currentType == null) {
            return;
        }
        new StringBuilder("** updateInteceptedType: app ").append(appInfoList.get(selectedPosition).appName)
                .append(" 的oldType为: ").append(appInfoList.get(selectedPosition).type);
        DebugLog.debug();
        new StringBuilder("** updateInteceptedType: app ").append(appInfoList.get(selectedPosition).appName)
                .append(" 的newType为: ").append(currentType);
        DebugLog.debug();
        final String oldType = appInfoList.get(selectedPosition).type;
        String curApkDefaultType;
        // The row's default type comes from the two package lists, falling back to do-not-disturb,
        // which matches the default syncAppList gives new apps.
        if (normalPackages.contains(appInfoList.get(selectedPosition).packageName)) {
            curApkDefaultType = "正常显示";
        } else if (blockedPackages.contains(appInfoList.get(selectedPosition).packageName)) {
            curApkDefaultType = "屏蔽";
        } else {
            curApkDefaultType = "免打扰";
        }

        // When the choice differs from the default, a row stored with backups value "0" is updated
        // to "1" and two records are reported; rows already at "1" are left unchanged.
        if (!currentType.equals(curApkDefaultType)) {
            if (appInfoDao.exists(appInfoList.get(selectedPosition).packageName, "0")) {
                appInfoDao.updateBackups(appInfoList.get(selectedPosition).packageName, "1");
                DataReporter.instance().record(1010, 10101001, 1);
                DataReporter.instance().record(1010, 10101201,
                        appInfoList.get(selectedPosition).packageName);
                DebugLog.debug();
            }
        }

        // Nothing is written or broadcast when the chosen type equals the stored one, so repeated
        // calls for the same choice are harmless.
        if (!currentType.equals(oldType)) {
            appInfoList.get(selectedPosition).type = currentType;
            new StringBuilder("** updateInteceptedType: app ").append(appInfoList.get(selectedPosition).appName)
                    .append(" 的拦截类型变了");
            DebugLog.debug();
            appInfoDao.updateType(appInfoList.get(selectedPosition).packageName, currentType);
            // The broadcast carries the package name with the new and old type so receivers can
            // update their own lists.
            Intent intent = new Intent();
            intent.setAction("action_update_InterceptedList_MT2NM");
            intent.putExtra("packageName", appInfoList.get(selectedPosition).packageName);
            intent.putExtra("newType", currentType);
            intent.putExtra("oldType", oldType);
            context.sendBroadcast(intent);

            new StringBuilder("** setTag: appInfoList.get(positionOfItemClicked).packageName = ")
                    .append(appInfoList.get(selectedPosition).appName);
            DebugLog.debug();
            // The type label is found by the "postfix" tag set in onBindViewHolder; if the row is
            // off screen, the next bind shows the new type from the list.
            TextView textView_postfix =
                    (TextView) recyclerView.findViewWithTag(appInfoList.get(selectedPosition)
                            .packageName + "postfix");

            if (textView_postfix != null) {
                textView_postfix.setText(getTypeLabel(currentType));
                setTypeTextColor(textView_postfix, currentType);
            }
        }
    }


    /**
     * Type values outside the three leave the text color unchanged.
     */
    private void setTypeTextColor(TextView textView, String typeId) {
        switch (typeId) {
            case "屏蔽":
                textView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.common_cr));
                break;
            case "正常显示":
                textView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.common_cg));
                break;
            case "免打扰":
                textView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.common_cb));
                break;
        }
    }

    /**
     * Any value other than show-as-normal and do-not-disturb gets the shield label, including
     * unknown values.
     */
    private String getTypeLabel(String typeId) {
        return typeId.equals("正常显示") ?
                context.getString(R.string.notification_type_show_as_normal) : typeId.equals
                ("免打扰") ?
                context.getString(R.string.notification_type_do_not_disturb) : context
                .getString(R.string.notification_type_shield);
    }


    /**
     * Returns null for a package not yet cached or one evicted by the LruCache.
     */
    private Drawable getCachedDrawable(String packagename) {
        return (Drawable) iconCache.get(packagename);
    }

    /**
     * Updates the checkmarks, saves the type, then clears focus so the focus listener slides the
     * panel away.
     */
    @Override
    public final void onClick(View view) {
        updateTypeSelection(view.getId());
        updateInterceptedType();
        recyclerView.clearFocus();
    }

    @Override
    public final boolean onLongClick(View view) {
        updateTypeSelection(view.getId());
        updateInterceptedType();
        recyclerView.clearFocus();
        // Returning true consumes the long press, so the view does not also perform a click
        // afterwards.
        return true;
    }

    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Renders one row per AppInfo2 with a placeholder icon, the app name and a colored type label;
     * real icons are set later by the fragment's scroll listener.
     */
    final class NotificationAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        /**
         * Same list instance as the fragment's field, so removals in the package receiver show up
         * here without copying.
         */
        ArrayList<AppInfo2> appInfoList;
        Context context;
        TabFragmentManage.OnItemClickListener itemClickListener;

        public NotificationAdapter(Context context, ArrayList<AppInfo2> appInfoList) {
            this.inflater = LayoutInflater.from(context);
            this.appInfoList = appInfoList;
            this.context = context;
        }

        @Override
        public final int getItemCount() {
            new StringBuilder("**notification: appInfoList.size() = ").append(appInfoList.size());
            DebugLog.debug();
            return appInfoList.size();

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DebugLog.debug();
            View rowView = inflater.inflate(R.layout.notification_recyclerview_item_management, parent, false);
            ViewHolder viewHolder = new ViewHolder(rowView);
            viewHolder.iconView = (ImageView) rowView.findViewById(R.id.notification_app_icon);
            viewHolder.nameView = (TextView) rowView.findViewById(R.id.notification_app_name);
            viewHolder.typeView = (TextView) rowView.findViewById(R.id.notification_type);
            return viewHolder;
        }

        /**
         * Tags the icon and label with the package name so the fragment can later find them with
         * findViewWithTag instead of holding view references.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder1, final int position) {

            ViewHolder viewHolder = (ViewHolder) viewHolder1;

            DebugLog.debug();
            // Recycled rows are reset to the loading placeholder first, so a reused row never
            // keeps the previous app's icon.
            viewHolder.iconView.setImageResource(R.drawable.ic_dusecurity_loading);
            viewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.iconView.setTag(appInfoList.get(position).packageName);
            viewHolder.nameView.setText(appInfoList.get(position).appName);
            viewHolder.typeView.setText(getTypeLabel((appInfoList.get(position).type)));
            setTypeTextColor(viewHolder.typeView, appInfoList.get(position).type);
            viewHolder.typeView.setTag(appInfoList.get(position).packageName + "postfix");
            new StringBuilder("** setTag: viewHolder.textView_type.getTag = ").
                    append(viewHolder.typeView.getTag());
            DebugLog.debug();

            if (itemClickListener != null) {
                // The position is read when the row is clicked. The click reports the row's
                // current index in the adapter.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        int currentPosition = viewHolder.getAdapterPosition();
                        // Clicks on a row whose adapter position is unknown, such as one being
                        // removed, are ignored.
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            itemClickListener.onItemClick(viewHolder.itemView, currentPosition);
                        }
                    }
                });
            }
        }

        public final class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView typeView;

            public ViewHolder(View rowView) {
                super(rowView);
            }
        }
    }

    /**
     * Removes an uninstalled app's row from the shared list and notifies the adapter of that
     * index.
     */
    public class UpdatePackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // Removals that are part of an app update carry EXTRA_REPLACING as true and are
                // ignored, so updated apps keep their rows.
                if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // The data string has the form "package:<name>", so the part after the colon
                    // is the package name.
                    String[] strings = intent.getDataString().split(":");
                    String packagename = strings[1];
                    DebugLog.debug();
                    int index = -1;
                    for (Object appinfo : appInfoList) {
                        if (((AppInfo2) appinfo).packageName.equals(packagename)) {
                            index = appInfoList.indexOf(appinfo);
                            break;
                        }
                    }
                    // An index of -1 means the package was not listed, so nothing is removed.
                    if (index >= 0) {
                        appInfoList.remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                }
            }
        }
    }
}
