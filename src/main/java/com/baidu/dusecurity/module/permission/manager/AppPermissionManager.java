/*
 * Computes, off the main thread, which permission groups the installed non-system apps have been
 * granted, in two forms. One is a list of groups, each holding its apps; the other is a sorted app
 * list with a map from package name to granted group names. reloadAll submits loadAppListTask and
 * loadPermissionGroupsTask to the shared ThreadPoolManager. Each task computes on a worker, then
 * posts to mainHandler to publish into the public fields, set its loaded flag and notify every
 * PermissionListener, and it reruns once if a reload was asked for meanwhile. Package added,
 * removed and replaced broadcasts arrive in onAction and trigger reloadAll. The constructor must
 * run on a thread with a Looper, since it creates a Handler for that thread.
 */
package com.baidu.dusecurity.module.permission.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.permission.model.PermissionGroup;
import com.baidu.dusecurity.module.permission.model.PermissionGroupCollection;
import com.baidu.dusecurity.module.permission.model.PermissionGroupKeys;
import com.baidu.dusecurity.util.BroadcastReceiverManager;
import com.baidu.xsecurity.common.util.apps.AppInfo2;
import com.baidu.xsecurity.common.util.apps.PackageHelper;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppPermissionManager implements BroadcastReceiverManager.ActionListener {

    /**
     * Each becomes true on the main thread after its task first publishes, and neither is reset in
     * the shown code.
     */
    public boolean permissionGroupsLoaded;
    public boolean appListLoaded;

    /**
     * permissionGroups holds PermissionGroup objects with at least one app, appInfoList holds
     * AppInfo2 entries, and appPermissionsMap maps each package name to a list of group names.
     * Each is replaced whole, on the main thread, when a load publishes.
     */
    public ArrayList permissionGroups;
    public ArrayList appInfoList;
    public HashMap appPermissionsMap;

    /**
     * A reload asked for while a load runs sets its pending flag instead of starting a second run;
     * any number of such requests collapse into one rerun after the current publish.
     */
    boolean permissionReloadPending;
    final AtomicBoolean permissionGroupsLoading = new AtomicBoolean(false);
    boolean appListReloadPending;
    final AtomicBoolean appListLoading = new AtomicBoolean(false);

    private Context appContext;
    private PackageManager packageManager;
    Handler mainHandler;
    ThreadPoolManager executor;
    ArrayList listeners;

    PackageHelper appInfoFactory;
    private BroadcastReceiverManager receiverManager;

    public int counter = 0;

    /**
     * The package broadcasts onAction reacts to; other actions are ignored.
     */
    private String[] packageActions = new String[]{
            "android.intent.action.PACKAGE_ADDED",
            "android.intent.action.PACKAGE_REMOVED",
            "android.intent.action.PACKAGE_REPLACED"
    };

    @Override
    public final void onAction(String action, Intent intent) {
        // The three actions differ, so at most one entry matches and reloadAll runs once per
        // broadcast.
        for (String action2 : packageActions) {
            if (intent.getAction().equals(action2)) {
                // Package broadcasts carry a package: URI, whose scheme-specific part is the
                // package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                reloadAll();
                if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                    // Only an added package gets the extra per-package check, whose result reaches
                    // listeners as APP_PERMISSION_CHANGE.
                    executor.executeBackground(new PackageChangeTask(packageName, "check_permission"), 4);
                }
                // Listeners get the broadcast action as the key and the package name as the data.
                notifyListeners(action, packageName);
            }
        }
    }

    /**
     * Work for one changed package, run on a background thread.
     */
    final class PackageChangeTask implements Runnable {

        public String packageName;
        public String action;

        public PackageChangeTask(String packageName, String action) {
            this.packageName = packageName;
            this.action = action;
        }

        @Override
        public final void run() {
            // Only check_permission does anything: the granted groups are found on the worker,
            // then handed to each listener on the main thread along with the package name.
            if (action == "check_permission") {
                final ArrayList permissions = getGrantedGroups(packageName);
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        for (PermissionListener listener : (ArrayList<PermissionListener>) listeners) {
                            listener.onPermissionDataChanged(PermissionGroupKeys.APP_PERMISSION_CHANGE, permissions,
                                    packageName);
                        }
                    }
                });
            }
        }
    }

    /**
     * key names what changed, either a PermissionGroupKeys constant or a package broadcast action;
     * data and packageName depend on it.
     */
    public interface PermissionListener {
        void onPermissionDataChanged(String key, Object data, String packageName);
    }

    /**
     * Callers here pass an empty package name, and the loop runs on the caller's thread.
     */
    final void notifyListeners(String key, Object data) {
        for (PermissionListener listener : (ArrayList<PermissionListener>) listeners) {
            listener.onPermissionDataChanged(key, data, "");
        }
    }

    /**
     * Builds a fresh PermissionGroupCollection and, for each package and group, adds the package
     * to the group's groupItems if it holds any one of the group's permissions (checkPermission
     * returns 0, PERMISSION_GRANTED). The break makes the first granted permission decide, so a
     * package appears at most once per group. Example: for a group listing P1 and P2 and a package
     * holding only P2, P1 fails, P2 succeeds, the package is added and the loop stops. Cost grows
     * as packages × groups × permissions.
     */
    public final PermissionGroupCollection groupAppsByPermission(ArrayList packageNames) {
        System.currentTimeMillis();
        PermissionGroupCollection permissionGroupCollection = new PermissionGroupCollection();
        for (int j = 0; j < packageNames.size(); j++) {
            String packageName = (String) packageNames.get(j);
            for (int k = 0; k < permissionGroupCollection.groups.size(); k++) {
                PermissionGroup permissionGroup = (PermissionGroup) permissionGroupCollection.groups.get(k);
                for (int m = 0; m < permissionGroup.permissions.size(); m++) {
                    String permissionItem = (String) permissionGroup.permissions.get(m);
                    boolean granted = packageManager.checkPermission(permissionItem, packageName) == 0;
                    if (granted) {
                        permissionGroup.groupItems.add(packageName);
                        break;
                    }
                }
            }
        }
        System.currentTimeMillis();
        return permissionGroupCollection;
    }

    /**
     * Uses the same per-group test as groupAppsByPermission, for one package. Returns the names of
     * the groups it holds in collection order, or an empty list if there are none.
     */
    public final ArrayList getGrantedGroups(String packageName) {
        ArrayList permissionsGranted = new ArrayList();
        PermissionGroupCollection permissionGroupCollection = new PermissionGroupCollection();
        for (int i = 0; i < permissionGroupCollection.groups.size(); i++) {
            PermissionGroup permissionGroup = (PermissionGroup) permissionGroupCollection.groups.get(i);
            for (int k = 0; k < permissionGroup.permissions.size(); k++) {
                String permissionItem = (String) permissionGroup.permissions.get(k);
                boolean granted = packageManager.checkPermission(permissionItem, packageName) == 0;
                if (granted) {
                    permissionsGranted.add(permissionGroup.name);
                    break;
                }
            }
        }
        return permissionsGranted;
    }

    public final Drawable getPermissionIcon(String permissionId) {
        return PermissionGroup.getIcon(appContext, permissionId);
    }

    /**
     * Lists installed packages, keeps the non-system ones and groups them by permission, all on
     * the worker; only the post below touches shared fields.
     */
    public Runnable loadPermissionGroupsTask = new Runnable() {
        @Override
        public final void run() {
            permissionGroupsLoading.set(true);

            ArrayList packages = new ArrayList();
            List packageInfoList = PackageHelper.listInstalledPackages(appInfoFactory.packageManager, 0);
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = (PackageInfo) packageInfoList.get(i);
                boolean canUse = !PackageHelper.isSystemApp(packageInfo);
                if (canUse) {
                    packages.add(packageInfo.packageName);
                }
            }
            // groups is the collection's own list, so removing from it below trims the result
            // directly.
            final ArrayList permissionGroups = groupAppsByPermission(packages).groups;
            // Remove groups that no listed app holds.
            Iterator iterPermissionGroup = permissionGroups.iterator();
            while (iterPermissionGroup.hasNext()) {
                if (((PermissionGroup) iterPermissionGroup.next()).groupItems.size() == 0) {
                    iterPermissionGroup.remove();
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Clearing the loading flag, setting the fields and notifying happen in one
                    // main-thread step, so listeners see the new list.
                    permissionGroupsLoading.set(false);
                    permissionGroupsLoaded = true;
                    AppPermissionManager.this.permissionGroups = permissionGroups;
                    notifyListeners(PermissionGroupKeys.TYPE_LIST_CHANGE, permissionGroups);
                    // A reload requested during this run starts exactly one fresh run now.
                    if (permissionReloadPending) {
                        permissionReloadPending = false;
                        executor.executeBackground(loadPermissionGroupsTask, 4);
                    }
                }
            });
        }
    };

    /**
     * Builds the app list by converting non-system apps to AppInfo2 and sorting them. It moves
     * letter-named apps first, removes nameless and permissionless apps, and builds a map from
     * each remaining package to its granted groups.
     */
    public Runnable loadAppListTask = new Runnable() {
        @Override
        public final void run() {
            appListLoading.set(true);
            PackageHelper helper = appInfoFactory;
            final ArrayList appList = new ArrayList();
            List packageInfoList = PackageHelper.listInstalledPackages(helper.context.getPackageManager(), 0);
            // A null package list is logged and leaves appList empty, so an empty result is still
            // published.
            if (packageInfoList != null) {
                for (int i = 0; i < packageInfoList.size(); i++) {
                    PackageInfo packageInfo = (PackageInfo) packageInfoList.get(i);
                    boolean canUse = !PackageHelper.isSystemApp(packageInfo);
                    if (canUse) {
                        appList.add(helper.toAppInfo(packageInfo, false));
                    }
                }
                new StringBuilder("appList size :  ").append(appList.size()).append("allsize: ")
                        .append(packageInfoList.size());
                DebugLog.info();
            } else {
                DebugLog.warn();
            }
            ArrayList letterApps = new ArrayList();
            ArrayList otherApps = new ArrayList();
            // Sorting uses AppInfo2's natural ordering, and the split below keeps that order
            // within each bucket: for example, sorted [Alpha, 9foo, Zeta] becomes [Alpha, Zeta,
            // 9foo].
            Collections.sort(appList);
            // Apps whose name starts with a Latin letter come first; apps without a name are dropped.
            for (int i = 0; i < appList.size(); i++) {
                AppInfo2 appInfo = (AppInfo2) appList.get(i);
                String appName = appInfo.label;
                if (appName != null && appName.length() > 0) {
                    if (appName.substring(0, 1).matches("^[a-z,A-Z].*$")) {
                        letterApps.add(appInfo);
                    } else {
                        otherApps.add(appInfo);
                    }
                } else {
                    new StringBuilder("getLetterInfo appName error\uff1a").append(appInfo.packageName);
                    DebugLog.error();
                }
            }
            // appList is refilled in place because the posted runnable captures this same final
            // list.
            appList.clear();
            appList.addAll(letterApps);
            appList.addAll(otherApps);
            final HashMap appPermissions = new HashMap();
            Iterator appIterator = appList.iterator();
            while (appIterator.hasNext()) {
                final String packageName = ((AppInfo2) appIterator.next()).packageName;
                // Each remaining app costs one getGrantedGroups pass, and the map ends with
                // exactly the apps left in appList.
                ArrayList permissionsGranted = getGrantedGroups(packageName);
                if (permissionsGranted.size() == 0) {
                    // Remove apps with no permissions granted.
                    appIterator.remove();
                } else {
                    appPermissions.put(packageName, permissionsGranted);
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    appListLoading.set(false);
                    appListLoaded = true;
                    appPermissionsMap = appPermissions;
                    appInfoList = appList;
                    // APP_LIST_CHANGE carries null data; listeners read appInfoList and
                    // appPermissionsMap instead.
                    notifyListeners(PermissionGroupKeys.APP_LIST_CHANGE, (Object) null);
                    if (appListReloadPending) {
                        appListReloadPending = false;
                        executor.executeBackground(loadAppListTask, 4);
                    }
                }
            });
        }
    };

    /**
     * Maps the twelve known ids to their localized titles. Any other id, including null, yields an
     * empty string, because equals is called on the literal.
     */
    public static String getPermissionTitle(Context context, String permissionId) {
        Resources resources = context.getResources();
        if ("phone".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_phone);
        } else if ("contacts".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_contacts);
        } else if ("sms".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_sms);
        } else if ("calendar".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_calendar);
        } else if ("device".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_device_id_and_conversation_info);
        } else if ("camera".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_camera);
        } else if ("microphone".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_microphone);
        } else if ("location".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_position);
        } else if ("security".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_security_settings);
        } else if ("identity".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_account);
        } else if ("bluetooth".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_bluetooth);
        } else if ("bookmarks".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_bookmarks_and_history);
        }
        return "";
    }

    /**
     * Returns the id's detail text followed directly by its risk text, except for bluetooth, which
     * has detail only. Unknown or null ids yield an empty string.
     */
    public static String getPermissionDescription(Context context, String permissionId) {
        Resources resources = context.getResources();
        if ("phone".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_phone_detail) +
                    resources.getString(R.string.privacy_advisor_permission_phone_risky);
        } else if ("contacts".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_contacts_detail) +
                    resources.getString(R.string.privacy_advisor_permission_contacts_risky);
        } else if ("sms".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_sms_detail) +
                    resources.getString(R.string.privacy_advisor_permission_sms_risky);
        } else if ("calendar".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_calendar_detail) +
                    resources.getString(R.string.privacy_advisor_permission_calendar_risky);
        } else if ("device".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_device_id_and_conversation_info_detail) +
                    resources.getString(R.string.privacy_advisor_permission_device_id_and_conversation_info_risky);
        } else if ("camera".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_camera_detail) +
                    resources.getString(R.string.privacy_advisor_permission_camera_risky);
        } else if ("microphone".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_microphone_detail) +
                    resources.getString(R.string.privacy_advisor_permission_microphone_risky);
        } else if ("location".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_position_detail) +
                    resources.getString(R.string.privacy_advisor_permission_position_risky);
        } else if ("security".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_security_settings_detail) +
                    resources.getString(R.string.privacy_advisor_permission_security_settings_risky);
        } else if ("identity".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_account_detail) +
                    resources.getString(R.string.privacy_advisor_permission_account_risky);
        } else if ("bluetooth".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_bluetooth_detail);
        } else if ("bookmarks".equals(permissionId)) {
            return resources.getString(R.string.privacy_advisor_permission_bookmarks_and_history_detail) +
                    resources.getString(R.string.privacy_advisor_permission_bookmarks_and_history_risky);
        }
        return "";
    }

    /**
     * Each load starts only if its flag shows it idle. Otherwise it is marked pending and
     * restarted by the running load when that one publishes.
     */
    public final void reloadAll() {
        if (!appListLoading.get()) {
            executor.executeBackground(loadAppListTask, 5);
        } else {
            appListReloadPending = true;
        }
        if (!permissionGroupsLoading.get()) {
            executor.executeBackground(loadPermissionGroupsTask, 4);
        } else {
            permissionReloadPending = true;
        }
    }

    /**
     * Null is ignored. Duplicates are not checked, so a listener added twice is notified twice.
     */
    public final void addListener(PermissionListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Matches by identity, and only the first copy is removed. Breaking right after the removal
     * stops the for-each before it reads the modified list.
     */
    public final void removeListener(PermissionListener listener) {
        for (PermissionListener candidate : (ArrayList<PermissionListener>) listeners) {
            if (candidate == listener) {
                listeners.remove(listener);
                break;
            }
        }
    }

    public AppPermissionManager(Context context) {
        // Keeps the application context rather than the passed one. new Handler() binds to the
        // calling thread's Looper, which every result post uses.
        appContext = context.getApplicationContext();
        packageManager = context.getPackageManager();
        mainHandler = new Handler();
        this.executor = ThreadPoolManager.InstanceHolder.INSTANCE;
        ThreadPoolManager threadPools = this.executor;
        // Both pools get at least four threads, or half the processors if that is more.
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // Resizes the shared singleton pools for every user of ThreadPoolManager: 8 processors
        // give max(4, 4) = 4 threads, and 16 give 8.
        int poolSize = Math.max(4, availableProcessors / 2);
        threadPools.uiExecutor.setMaximumPoolSize(poolSize);
        threadPools.uiExecutor.setCorePoolSize(poolSize);
        int secondaryPoolSize = Math.max(4, availableProcessors / 2);
        threadPools.backgroundExecutor.setMaximumPoolSize(secondaryPoolSize);
        threadPools.backgroundExecutor.setCorePoolSize(secondaryPoolSize);
        receiverManager = BroadcastReceiverManager.getInstance(appContext);
        // Registers for broadcasts so that onAction can react to package changes.
        receiverManager.addListener(this);
        appInfoFactory = new PackageHelper(context);
        listeners = new ArrayList();
        permissionGroups = new ArrayList();
        appInfoList = new ArrayList();
        appPermissionsMap = new HashMap();
    }
}
