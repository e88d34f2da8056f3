/*
 * Shows every installed app with its notification interception type ("正常显示", "免打扰" or "屏蔽") and
 * lets the user change it. On creation it reads the stored rows from NotificationDao and drops
 * rows with no app name. It then reconciles the rows with the installed apps, reports each group's
 * share and regroups the list before binding it to a RecyclerView. Tapping a row slides up that
 * row's edit panel. Picking an option, or the panel losing focus, writes the new type to the
 * database, broadcasts the change and relabels the row. Icons are fetched only on the first scroll
 * callback or when scrolling stops, are cached by package name, and are pushed into ImageViews
 * found by tag. A package-removed receiver deletes rows from the same shared list that the adapter
 * reads.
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
import com.baidu.dusecurity.module.notificationmanagement.db.NotificationDao;
import com.baidu.dusecurity.module.notificationmanagement.model.AppInfo;
import com.baidu.dusecurity.module.notificationmanagement.util.AppInfoLoader;
import com.baidu.security.datareport.DataReporter;
import com.baidu.sw.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the click and long-click listener for the three option views of whichever edit panel was
 * opened last.
 */
public final class TabFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    Context context;

    private NotificationDao notificationDao;
    /**
     * The list is replaced by reportAndSortApps before the adapter is built, so the adapter, the
     * scroll listener and the receiver all share this final instance, and adapter positions are
     * indexes into it.
     */
    ArrayList<AppInfo> appInfoList = new ArrayList<>();

    /**
     * updateInterceptedType checks this list and shieldPackages to work out an app's default type;
     * while both are empty, that default is "免打扰".
     */
    private ArrayList normalPackages = new ArrayList<>();
    private ArrayList shieldPackages = new ArrayList<>();
    RecyclerView recyclerView;

    private View rootView;
    private AppListAdapter adapter;
    /**
     * Stays true until the first onScrolled callback, which loads the first screen of icons once
     * and then clears it.
     */
    boolean loadIconsOnScroll = true;

    /**
     * Maps a package name to its loaded Drawable and is sized in b().
     */
    LruCache iconCache; // 缓存app的icon
    /**
     * -1 equals RecyclerView.NO_POSITION, which updateInterceptedType treats as "no row chosen
     * yet".
     */
    int selectedPosition = -1; // 正在被编辑的item的位置
    private NotificationManagementActivity activity;
    /**
     * The duration in milliseconds for both the slide-in and the slide-out of the edit panel.
     */
    private final int animationDuration = 300;

    /**
     * False from the start of a panel's slide-in until the end of its slide-out; while false, taps
     * on rows only clear focus.
     */
    volatile boolean editable = true; // recycleView的item是否可编辑
    /**
     * Seeded from the row's stored type when a panel opens, changed by updateSelectionViews, and
     * compared with the stored type by updateInterceptedType.
     */
    String currentType; // 当前用户设置的拦截类型

    /**
     * These three option views and their check marks belong to the most recently opened edit panel
     * and are reassigned on every accepted row tap.
     */
    View allowView;
    View ignoredView;
    View bannedView;

    ImageView allowSelected;
    ImageView ignoredSelected;
    ImageView bannedSelected;

    /**
     * Registered in onAttach and unregistered in k().
     */
    private UpdatePackageReceiver updatePackageReceiver = new UpdatePackageReceiver();

    /**
     * Keeps the inflated root so that b() can look up the RecyclerView inside it.
     */
    @Override
    public final View a(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        rootView = layoutInflater.inflate(R.layout.notification_fragment_management, viewGroup, false);
        return rootView;
    }

    /**
     * The cast means this fragment can only be attached to a NotificationManagementActivity; any
     * other host throws ClassCastException.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (NotificationManagementActivity)context;

        IntentFilter intentFilter = new IntentFilter();
        // Package broadcasts carry a "package:" data URI, so the filter needs this scheme or it
        // would match no removal broadcast.
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        this.context.registerReceiver(updatePackageReceiver, intentFilter);

    }

    /**
     * The order of steps matters: clean null-name rows, sync with installed apps, then sort, and
     * only then build the adapter, because sorting replaces appInfoList with a new list.
     */
    @Override
    public final void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);


        if (iconCache == null) {
            // 初始化icon的缓存
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // LruCache counts entries unless sizeOf is overridden, so this value caps the number
            // of icons. For example, a 256 MB heap gives 262144 KB, and 262144 / 12 caps the cache
            // at 21845 icons.
            final int memClass = maxMemory / 12;
            iconCache = new LruCache<String, Drawable>(memClass);
        }

        LogUtil.log();
        notificationDao = new NotificationDao(context);
        appInfoList = notificationDao.queryAll();
        // 清除没有名字即appName =null的脏数据
        ArrayList appsToDelete = new ArrayList<>();
        // Indexes are collected first and rows are removed afterwards, because removing during the
        // for-each would throw ConcurrentModificationException.
        for (AppInfo appInfo : (ArrayList<AppInfo>) appInfoList) {
            if (appInfo.appName == null) {
                appsToDelete.add(appInfoList.indexOf(appInfo));
            }
        }
        if (appsToDelete.size() > 0) {
            // Each collected row is removed from both the database and the in-memory list, so the
            // two stay in step.
            for (int i = appsToDelete.size() - 1; i >= 0; i--) {
                AppInfo appInfo = (AppInfo) appInfoList.get((Integer) appsToDelete.get(i));
                notificationDao.delete(appInfo.packageName);
                appInfoList.remove(appInfo);
            }
        }

        // 同步appInfoList和系统安装的应用
        syncInstalledApps();

        new StringBuilder("** Management: appInfoList:  = ").append(appInfoList.toString());
        LogUtil.log();
        // 数据埋点：每个分组所占比例
        reportAndSortApps();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.notification_recyclerView_management);
        // Icons are never loaded in onBindViewHolder; this listener is the only place that fetches
        // them.
        recyclerView.a(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.f();
                int lastVisibleItem = layoutManager.g();
                LogUtil.log();
                new StringBuilder("**notification: firstVisibleItem = ").append(firstVisibleItem)
                        .append("lastVisibleItem = ").append(lastVisibleItem);
                LogUtil.log();

                // Clearing focus at the start of a drag makes an open edit panel's focus listener
                // save its choice and slide the panel away.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    recyclerView.clearFocus();
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LogUtil.log();
                    // 拖动结束后加载当前屏的可见的item
                    for (int i = firstVisibleItem; i < lastVisibleItem + 1; i++) {
                        String packageName = ((AppInfo) appInfoList.get(i)).packageName;
                        Drawable icon = getCachedIcon(packageName);
                        if (icon == null) {
                            LogUtil.log();
                            icon = AppInfoLoader.loadIcon(context,((AppInfo) appInfoList.get(i)).packageName);
                            new StringBuilder("**notification: drawable = ").append(icon);
                            LogUtil.log();
                            if (packageName != null && icon != null) {
                                if (getCachedIcon(packageName) == null) {
                                    iconCache.put(packageName, icon);
                                }
                            }
                        } else {
                            LogUtil.log();
                        }
                        // 设置icon
                        ImageView imageView = (ImageView) recyclerView.findViewWithTag(packageName);
                        if (imageView != null) {
                            imageView.setImageDrawable(icon);
                            // CENTER_INSIDE replaces the CENTER scale type that onBindViewHolder
                            // uses for the loading placeholder.
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    }
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.f();
                int lastVisibleItem = layoutManager.g();
                new StringBuilder("**notification: onScrolled is called and dx = ")
                        .append(dx).append(" dy =").append(dy);
                LogUtil.log();
                new StringBuilder("**notification: firstVisibleItem = ")
                        .append(firstVisibleItem).append(" lastVisibleItem = ").append(lastVisibleItem);
                LogUtil.log();
                // This one-shot pass covers the first screen. After that, icons appear only when
                // scrolling comes to rest.
                if (loadIconsOnScroll) { // 只在首次回调时加载首屏图标
                    loadIconsOnScroll = false;
                    LogUtil.log();
                    for (int i = firstVisibleItem; i < lastVisibleItem + 1; i++) {
                        String packageName = ((AppInfo) appInfoList.get(i)).packageName;
                        Drawable icon = getCachedIcon(packageName);
                        if (icon == null) {
                            // 在主线程中绑定图标
                            LogUtil.log();
                            icon = AppInfoLoader.loadIcon(context, ((AppInfo) appInfoList.get(i)).packageName);
                            new StringBuilder("**notification: drawable = ").append(icon);
                            LogUtil.log();
                            if (packageName != null && icon != null) {
                                if (getCachedIcon(packageName) == null) {
                                    iconCache.put(packageName, icon);
                                }
                            }
                        } else {
                            LogUtil.log();
                        }
                        // 设置icon
                        ImageView imageView = (ImageView) recyclerView.findViewWithTag(packageName);
                        if (imageView != null) {
                            imageView.setImageDrawable(icon);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    }
                }

            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager();
        linearLayoutManager.e();
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list reference as appInfoList, so in-place changes to rows
        // show up in both.
        adapter = new AppListAdapter(context, appInfoList);
        adapter.itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 编辑手机上接收到的推送
                final View editLayout = view.findViewById(R.id.noti_edit_view);
                // A View holds a single focus listener, so each tap replaces the one set by the
                // previous tap on this row.
                editLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            // The panel closes only if it is showing. The type is saved before the
                            // animation starts, and editable is restored only in onAnimationEnd,
                            // so no row can be opened until the panel has fully slid down.
                            if (editLayout.getVisibility() != View.INVISIBLE) {
                                LogUtil.trace();
                                // 执行动画前更新对应条目的拦截类型
                                updateInterceptedType();

                                ObjectAnimator moveOut = ObjectAnimator.ofFloat(editLayout, "TranslationY", 0, editLayout.getHeight());// height变成看不见的最下沿
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        editLayout.setVisibility(View.INVISIBLE);
                                        setEditable(true);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });
                                animatorSet.setDuration(animationDuration);

                                animatorSet.playTogether(moveOut);
                                animatorSet.start();
                            }
                        }
                    }
                });

                // While any panel is animating or this one is already open, a tap only clears
                // focus. That closes an open panel through its focus listener instead of opening
                // another.
                if (!editable || editLayout.getVisibility() == View.VISIBLE) {
                    recyclerView.clearFocus();
                    return;
                }
                allowView = editLayout.findViewById(R.id.notifition_edit_allow);
                ignoredView = editLayout.findViewById(R.id.notifition_edit_ignored);
                bannedView = editLayout.findViewById(R.id.notifition_edit_banning);

                allowSelected = (ImageView) allowView.findViewById(R.id.allow_selected);
                ignoredSelected = (ImageView) ignoredView.findViewById(R.id.ignoed_selected);
                bannedSelected = (ImageView) bannedView.findViewById(R.id.banning_selected);

                allowView.setOnClickListener(TabFragment.this);
                ignoredView.setOnClickListener(TabFragment.this);
                bannedView.setOnClickListener(TabFragment.this);
                allowView.setOnLongClickListener(TabFragment.this);
                ignoredView.setOnLongClickListener(TabFragment.this);
                bannedView.setOnLongClickListener(TabFragment.this);

                // position is the row's current index, resolved at click time by the adapter. A
                // stored type matching none of the three strings leaves the check marks and
                // currentType as they were.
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

                if (editLayout.getVisibility() != View.VISIBLE) {
                    LogUtil.trace();
                    // Slides the panel from one panel-height below back to its resting place.
                    // onAnimationStart hides nothing; it disables editing and makes the panel
                    // visible as the motion begins.
                    ObjectAnimator moveIn = ObjectAnimator.ofFloat(editLayout, "TranslationY", editLayout.getHeight(), 0); // height变成看不见的回到原位
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            setEditable(false); // 不把动画隐藏则不可编辑
                            editLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    animatorSet.setDuration(animationDuration);

                    animatorSet.playTogether(moveIn);
                    animatorSet.start();
                }
                // Taking focus here is what lets a later clearFocus, from a scroll, an option tap
                // or another row tap, trigger the focus listener that saves and closes the panel.
                editLayout.setFocusableInTouchMode(true);
                editLayout.requestFocusFromTouch();
            }
        };


        recyclerView.setAdapter(adapter);
    }


    /**
     * After this runs, the DAO's database is closed and the package receiver is unregistered.
     */
    @Override
    public final void k() {
        super.k();
        if (notificationDao != null) {
            notificationDao.database.close();
        }
        if (context != null) {
            this.context.unregisterReceiver(updatePackageReceiver);
        }

        LogUtil.log();
    }

    /**
     * Maps an option view id to its check mark and to currentType. Any other id changes nothing.
     */
    private void updateSelectionViews(int id) {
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
     * Apps of type "免打扰" go to notCheckedApps and "屏蔽" to bannedApps; every other type, including
     * unknown strings, counts as checked.
     */
    private void reportAndSortApps() {
        ArrayList<AppInfo> notCheckedApps = new ArrayList<AppInfo>();
        ArrayList<AppInfo> bannedApps = new ArrayList<AppInfo>();
        ArrayList<AppInfo> checkedApps = new ArrayList<AppInfo>();

        for (AppInfo appInfo : appInfoList) {
            if (appInfo.type.equals("免打扰")) {
                notCheckedApps.add(appInfo);
            } else if (appInfo.type.equals("屏蔽")) {
                bannedApps.add(appInfo);
            } else {
                checkedApps.add(appInfo);
            }
        }
        // 数据埋点
        DataReporter.instance().record(1010, 10100401
                , (int) ((((float) checkedApps.size()) / appInfoList.size()) * 100));
        DataReporter.instance().record(1010, 10100502
                , (int) ((((float) notCheckedApps.size()) / appInfoList.size()) * 100));
        DataReporter.instance().record(1010, 10100603
                , (int) ((((float) bannedApps.size()) / appInfoList.size()) * 100));


        // The list is rebuilt as checked, then do-not-disturb, then banned, each group sorted by
        // AppInfo's natural ordering. Any earlier reference to the old list does not see this
        // order.
        appInfoList = new ArrayList<>();
        // 将各个分组排序
        if (checkedApps.size() > 0) {
            Collections.sort(checkedApps);
            for (AppInfo appInfo : checkedApps) {
                appInfoList.add(appInfo);
            }
        }
        if (notCheckedApps.size() > 0) {
            Collections.sort(notCheckedApps);
            for (AppInfo appInfo : notCheckedApps) {
                appInfoList.add(appInfo);
            }
        }
        if (bannedApps.size() > 0) {
            Collections.sort(bannedApps);
            for (AppInfo appInfo : bannedApps) {
                appInfoList.add(appInfo);
            }
        }
    }

    /**
     * Reconciliation runs only when the stored and installed counts differ, so equal counts with
     * different package sets are left as they are. For example, 50 stored and 52 installed, with 3
     * new and 1 removed, gives 3 inserts, 1 delete and 52 rows.
     */
    private void syncInstalledApps() {
        // 数量不一致时同步：新增app的类型默认设成"免打扰"，默认列表中的app除外
        ArrayList<AppInfo> installedAppList = AppInfoLoader.loadInstalledApps(context, 0);
        if (appInfoList.size() != installedAppList.size()) {
            new StringBuilder("**test appInfoList1: appInfoList.size() =  ").append(appInfoList.size());
            LogUtil.log();
            for (AppInfo appInfo : (ArrayList<AppInfo>) appInfoList) {
                new StringBuilder("**test appInfoList1: packageName = ")
                        .append(appInfo.packageName).append(" appName = ").append(appInfo.appName);
                LogUtil.log();
            }
            // A fixed list of package names whose newly added entries start as "正常显示" instead of
            // "免打扰".
            String[] defaultNormalApps = "com.baidu.dusecurity.hydrogen,com.android.vending,com.twitter.android,com.facebook.katana,com.facebook.groups,com.tumblr,com.pinterest,com.linkedin.android,com.quora.android,co.vine.android,tv.periscope.android,com.tencent.mobileqq,com.instagram.android,com.tencent.mm,com.sina.weibo,com.eico.weico,com.qzone".split(",");

            // 找出刚安装的app，并添加到表里
            for (AppInfo appInfo : installedAppList) {
                boolean isAppInfoListContainThisApp = false;
                // Matching is a linear scan by package name, so the whole step is proportional to
                // installed count times stored count.
                for (AppInfo item : (ArrayList<AppInfo>) appInfoList) {
                    if (item.packageName.equals(appInfo.packageName)) {
                        isAppInfoListContainThisApp = true;
                        break;
                    }
                }
                if (!isAppInfoListContainThisApp) {
                    // 所有新加app的默认拦截类型都设为“免打扰”
                    appInfo.type = "免打扰";
                    // 默认normal apps的拦截类型都设为“正常显示”
                    for (String s : defaultNormalApps) {
                        if (s.equals(appInfo.packageName)) {
                            appInfo.type = "正常显示";
                            break;
                        }
                    }
                    appInfoList.add(appInfo);
                    notificationDao.insert(appInfo);
                    new StringBuilder("**test app need to add: pkgname = ").append(appInfo.packageName)
                            .append(" appName = ").append(appInfo.appName).append(" type = ").append(appInfo.type);
                    LogUtil.log();
                }
            }

            // 找出出需要删除的app，并删除
            ArrayList appsToDelete = new ArrayList<>();
            for (AppInfo appInfo : (ArrayList<AppInfo>) appInfoList) {
                boolean isInstalledAppListContainThisApp = false;
                for (AppInfo item : installedAppList) {
                    if (appInfo.packageName.equals(item.packageName)) {
                        isInstalledAppListContainThisApp = true;
                        break;
                    }
                }
                if (!isInstalledAppListContainThisApp) {
                    appsToDelete.add(appInfo);
                }
            }
            if (appsToDelete.size() > 0) {
                for (AppInfo appInfo : (ArrayList<AppInfo>) appsToDelete) {
                    notificationDao.delete(appInfo.packageName);
                    appInfoList.remove(appInfo);
                    new StringBuilder("**test app need to delete: pkgname = ")
                            .append(appInfo.packageName).append(" appName = ").append(appInfo.appName);
                    LogUtil.log();
                }
            }

            new StringBuilder("**test appInfoList2: appInfoList.size() =  ").append(appInfoList.size());
            LogUtil.log();
            for (AppInfo appInfo : (ArrayList<AppInfo>) appInfoList) {
                new StringBuilder("**test appInfoList2: packageName = ")
                        .append(appInfo.packageName).append(" appName = ").append(appInfo.appName);
                LogUtil.log();
            }

        }
    }

    /**
     * Called from animator callbacks; editable is also volatile, so reads outside this method see
     * the latest value.
     */
    private synchronized void setEditable(boolean value) {
        editable = value;
    }

    /**
     * This runs both from onClick and from the panel's focus loss. The second call finds
     * currentType equal to the stored type, so the database write and broadcast happen once per
     * change.
     */
    final void updateInterceptedType() {
        if (selectedPosition != RecyclerView.NO_POSITION && currentType != null) {

            new StringBuilder("** updateInteceptedType: app ")
                    .append(appInfoList.get(selectedPosition).appName).append(" 的oldType为: ").append(appInfoList.get(selectedPosition).type);
            LogUtil.log();
            new StringBuilder("** updateInteceptedType: app ")
                    .append(appInfoList.get(selectedPosition).appName).append(" 的newType为: ").append(currentType);
            LogUtil.log();
            String oldType = appInfoList.get(selectedPosition).type;
            String displayedType;
            // The default type is derived from normalPackages and shieldPackages, falling back to
            // "免打扰".
            if (normalPackages.contains(appInfoList.get(selectedPosition).packageName)) {
                displayedType = "正常显示";
            } else if (shieldPackages.contains(appInfoList.get(selectedPosition).packageName)) {
                displayedType = "屏蔽";
            } else {
                displayedType = "免打扰";
            }
            // 类型不同于默认类型且尚未记录过时
            if (!currentType.equals(displayedType) && notificationDao.hasInterceptedFlag(appInfoList.get(selectedPosition).packageName, "0")) {
                // 记录是否拦截过
                notificationDao.setInterceptedFlag(appInfoList.get(selectedPosition).packageName, "1");
                // 数据埋点：点击置为拦截
                DataReporter.instance().record(1010, 10101001, 1);
                LogUtil.log();
            }
            // 若用户真正的改动了该条目的拦截类型
            if (!currentType.equals(oldType)) {
                appInfoList.get(selectedPosition).type = currentType;
                new StringBuilder("** updateInteceptedType: app ")
                        .append(appInfoList.get(selectedPosition).appName).append(" 的拦截类型变了");
                LogUtil.log();
                // 更新数据库
                notificationDao.updateType(appInfoList.get(selectedPosition).packageName, currentType);
                // 发送广播，更新拦截列表
                String packageName = appInfoList.get(selectedPosition).packageName;
                String newType = currentType;
                Intent intent = new Intent();
                // Receivers get the package and both the new and old types, so they can move the
                // app between interception lists.
                intent.setAction("action_update_InterceptedList_MT2NM");
                intent.putExtra("packageName", packageName);
                intent.putExtra("newType", newType);
                intent.putExtra("oldType", oldType);
                context.sendBroadcast(intent);
                // 更新视图
                new StringBuilder("** setTag: appInfoList.get(positionOfItemClicked).packageName = ")
                        .append(appInfoList.get(selectedPosition).appName);
                LogUtil.log();
                // The label is found by the "postfix" tag that onBindViewHolder sets. If the row
                // is off screen, the in-memory type update still shows when the row is next bound.
                TextView textView = (TextView) recyclerView.findViewWithTag(appInfoList.get(selectedPosition).packageName + "postfix");
                if (textView != null) {
                    textView.setText(getTypeLabel(currentType));
                    setTypeTextColor(textView, currentType);
                }
            }
        }
    }

    /**
     * A type outside the three cases leaves the text color unchanged.
     */
    private void setTypeTextColor(TextView textView_type, String type) {
        switch (type) {
            case "正常显示":
                textView_type.setTextColor(android.support.v4.content.a_2.b(context, R.color.common_cg));
                break;
            case "屏蔽":
                textView_type.setTextColor(android.support.v4.content.a_2.b(context, R.color.common_cr));
                break;
            case "免打扰":
                textView_type.setTextColor(android.support.v4.content.a_2.b(context, R.color.common_cb));
                break;
        }
    }

    /**
     * 获取正确的type的label
     */
    private String getTypeLabel(String type) {
        if (type.equals("正常显示")) {
            return context.getString(R.string.notification_type_show_as_normal);
        } else if (type.equals("免打扰")) {
            return context.getString(R.string.notification_type_do_not_disturb);
        } else {
            return context.getString(R.string.notification_type_shield);
        }
    }

    /**
     * 从缓存中获取图标
     */
    private Drawable getCachedIcon(String strId) {
        return (Drawable) iconCache.get(strId);
    }


    /**
     * Updates the check mark and currentType, saves the change, then clears focus so the panel
     * closes. The focus listener's own save then finds nothing new.
     */
    @Override
    public final void onClick(View view) {
        updateSelectionViews(view.getId());
        updateInterceptedType();
        recyclerView.clearFocus();
    }

    /**
     * Returning true consumes the long click, so the same tap does not also deliver onClick.
     */
    @Override
    public final boolean onLongClick(View view) {
        updateSelectionViews(view.getId());
        updateInterceptedType();
        recyclerView.clearFocus();
        return true;
    }

    /**
     * position is the row's index in the shared list at the moment of the click.
     */
    interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Reads the fragment's shared list directly, so rows removed by the receiver or retyped by
     * updateInterceptedType show on the next bind.
     */
    final class AppListAdapter extends RecyclerView.Adapter {
        ArrayList<AppInfo> appInfos;
        Context context;
        private LayoutInflater inflater;
        ItemClickListener itemClickListener;

        public AppListAdapter(Context context, ArrayList<AppInfo> appInfos) {
            this.inflater = LayoutInflater.from(context);
            this.appInfos = appInfos;
            this.context = context;
        }

        /**
         * Each holder looks up its icon, name and type views once, so binding does no
         * findViewById.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LogUtil.log();
            View view = this.inflater.inflate(R.layout.notification_recyclerview_item_management, parent, false);
            AppViewHolder holder = new AppViewHolder(view);
            holder.iconView = (ImageView) view.findViewById(R.id.notification_app_icon);
            holder.appNameView = (TextView) view.findViewById(R.id.notification_app_name);
            holder.typeView = (TextView) view.findViewById(R.id.notification_type);
            return holder;
        }

        /**
         * Binding shows a loading placeholder and tags the icon with the package name, which is
         * how the scroll listener finds it. The type label is tagged with the package name plus
         * "postfix" so updateInterceptedType can relabel it.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final AppViewHolder viewHolder = (AppViewHolder) holder;
            LogUtil.log();
            // 显示默认的图标和设置tag
            viewHolder.iconView.setImageResource(R.drawable.ic_dusecurity_loading);
            viewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.iconView.setTag(appInfos.get(position).packageName);

            viewHolder.appNameView.setText(appInfos.get(position).appName);
            viewHolder.typeView.setText(getTypeLabel(appInfos.get(position).type));
            setTypeTextColor(viewHolder.typeView, appInfos.get(position).type);
            viewHolder.typeView.setTag(appInfos.get(position).packageName + "postfix");

            new StringBuilder("** setTag: viewHolder.textView_type.getTag = ")
                    .append(viewHolder.typeView.getTag());
            LogUtil.log();
            // A click listener is attached only if itemClickListener was set before this bind. The
            // fragment sets it before calling setAdapter.
            if (itemClickListener !=null) {
                final AppInfo boundApp = appInfos.get(position);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is looked up when clicked, so rows that shifted since binding
                        // still report their current position.
                        int currentPosition = appInfos.indexOf(boundApp);
                        // indexOf returns -1 once the bound app has been removed from the list,
                        // and such clicks are ignored.
                        if (currentPosition >= 0) {
                            itemClickListener.onItemClick(viewHolder.itemView, currentPosition);
                        }
                    }
                });
            }
        }

        @Override
        public final int getItemCount() {
            new StringBuilder("**notification: appInfoList.size() = ").append(appInfos.size());
            LogUtil.log();
            return appInfos.size();
        }

        public final class AppViewHolder extends RecyclerView.ViewHolder {
            TextView appNameView;
            ImageView iconView;
            TextView typeView;

            public AppViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * The data string has the form "package:<name>", so splitting on ":" and taking element 1
     * yields the package name.
     */
    public class UpdatePackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null){
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    String packageName = intent.getDataString().split(":")[1];
                    LogUtil.log();
                    int index = -1;
                    // Only the first row with that package is removed. Its index is then passed to
                    // the adapter so the RecyclerView matches the shortened list.
                    for (AppInfo appInfo : appInfoList) {
                        if (appInfo.packageName.equals(packageName)) {
                            index = appInfoList.indexOf(appInfo);
                            break;
                        }
                    }
                    if (index >= 0) {
                        appInfoList.remove(index);
                        adapter.d(index);
                    }
                }
            }
        }
    }

}
