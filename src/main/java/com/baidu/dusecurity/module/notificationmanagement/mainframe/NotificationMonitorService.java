/*
 * Watches every posted status-bar notification and removes those from apps the user marked as
 * do-not-disturb ("免打扰") or shielded ("屏蔽"). It keeps a record of the do-not-disturb ones in the
 * shared NotificationCenter list. On creation it loads the per-app types from AppInfoDao into two
 * in-memory package lists, seeding the table on first run, and ActionReceiver keeps those lists
 * current as types change and apps are installed or removed. Each handled notification goes
 * through updateCurrentNotifications, which classifies it, records it and queues it in the
 * notifications field. MessageHandler then cancels the queued batch on the main looper and empties
 * it.
 */
package com.baidu.dusecurity.module.notificationmanagement.mainframe;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.baidu.dusecurity.cloud.CloudConfig;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.notificationmanagement.center.NotificationCenter;
import com.baidu.dusecurity.module.notificationmanagement.center.NotificationContent;
import com.baidu.dusecurity.module.notificationmanagement.db.AppInfoDao;
import com.baidu.dusecurity.module.notificationmanagement.model.AppInfo2;
import com.baidu.dusecurity.module.notificationmanagement.notifier.NotificationBarNotifier;
import com.baidu.dusecurity.module.notificationmanagement.prefs.AppPackageUtils;
import com.baidu.dusecurity.module.notificationmanagement.prefs.PreferenceUtils;
import com.baidu.dusecurity.module.notificationmanagement.prefs.TimeUtils;
import com.baidu.dusecurity.module.notificationmanagement.prefs.VersionUtils;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * 拦截免打扰和屏蔽应用的通知：免打扰应用的通知会被记录后清除，屏蔽应用的通知直接清除。
 */

public class NotificationMonitorService extends NotificationListenerService {
    /**
     * Classification results for a notification. TYPE_NONE means not intercepted.
     */
    private final int TYPE_NONE = 0;
    private final int TYPE_SHIELD = 1;
    private final int TYPE_DO_NOT_DISTURB = 2;
    /**
     * These are compared against the TYPE_ value in updateCurrentNotifications. SHIELD_TYPE has
     * the same value (1) as TYPE_SHIELD, so shielded notifications are cancelled without being
     * recorded.
     */
    private final int SHIELD_TYPE = 1;
    private final int DO_NOT_DISTURB_TYPE = 2;
    /**
     * Priority given to each newly recorded notification. It counts up from 0 for this service
     * instance, so later records get higher values.
     */
    private int nextId = 0;
    /**
     * True until the first notification is handled. That first call scans all active notifications
     * instead of just the new one, which catches those already shown before the listener started.
     */
    private boolean firstUpdate = true;
    /**
     * Process-wide singleton holding the recorded do-not-disturb notifications that the rest of
     * the module reads.
     */
    private NotificationCenter listManager = NotificationCenter.getInstance();
    /**
     * Batch of intercepted, clearable notifications waiting for MessageHandler to cancel them.
     * Each updateCurrentNotifications call rebuilds it and the handler clears it.
     */
    ArrayList notifications;
    /**
     * Created at the end of onCreate. It must exist before any notification is handled, since
     * updateCurrentNotifications posts to it.
     */
    private MessageHandler handler;

    /**
     * Packages whose notifications are recorded and then cancelled, next to packages whose
     * notifications are only cancelled. Both lists are filled from the database at creation and
     * changed afterwards only by ActionReceiver.
     */
    private ArrayList doNotDisturbPackages = new ArrayList();
    private ArrayList shieldedPackages = new ArrayList();

    /**
     * A single receiver instance is registered for both the internal actions and the package
     * broadcasts, so the one unregister in onDestroy removes both registrations.
     */
    private ActionReceiver receiver = new ActionReceiver();

    public NotificationMonitorService() {
    }

    /**
     * Cancels this app's own notification posted under the id R.string.app_name. It is used when
     * the listener unbinds and on the internal cancel broadcast.
     */
    private void cancelAppNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.string.app_name);
    }


    /**
     * Loads the app lists first. It then registers for the internal update and cancel actions,
     * which are not exported on API 33 and later and are permission-guarded before that, and for
     * package add, remove and replace broadcasts.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.trace();
        initInterceptedAppList();
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("action_update_InterceptedList_MT2NM");
        refreshFilter.addAction("action_cancel_dus_notification_RT2NM");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, refreshFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 only senders holding the app's signature permission reach it.
            registerReceiver(receiver, refreshFilter, "com.baidu.dusecurity.hydrogen.permission.INTERNAL_COMMON", null);
        }

        IntentFilter appFilter = new IntentFilter();
        // Package broadcasts carry a "package:" URI, so without this data scheme the filter would
        // match none of them.
        appFilter.addDataScheme("package");
        appFilter.addAction("android.intent.action.PACKAGE_ADDED");
        appFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        appFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        registerReceiver(receiver, appFilter);
        handler = new MessageHandler(this);
    }

    /**
     * Reads every stored app type. When the table is empty, it builds the list from all launcher
     * apps, marks the defaults as show-as-usual and the rest as do-not-disturb, and stores it.
     * Package names are then sorted into the two lists by type string; any other type, such as
     * "正常显示", goes in neither.
     */
    private void initInterceptedAppList() {
        AppInfoDao appInfoDao = new AppInfoDao(this);
        ArrayList appInfoList = appInfoDao.queryAll();
        // Each DAO use closes its database right after, so no connection stays open between calls.
        appInfoDao.db.close();
        new StringBuilder("** initInterceptedAppList: 1appInfoList.size() = ").append(appInfoList.size());
        DebugLog.debug();
        // Seeding assigns only show-as-usual or do-not-disturb, so a freshly seeded table holds no
        // shielded apps.
        if (appInfoList.size() == 0) {
            appInfoList = getAppList(this, 0);
            assignTypes(appInfoList, getDefaultList());
            AppInfoDao appInfoDao2 = new AppInfoDao(this);
            appInfoDao2.addList(appInfoList);
            appInfoDao2.db.close();
        }
        new StringBuilder("** initInterceptedAppList: 2appInfoList.size() = ").append(appInfoList.size());
        DebugLog.debug();
        DebugLog.debug();
        for (Object a : appInfoList) {
            AppInfo2 appInfo = (AppInfo2) a;
            if (appInfo.type.equals("免打扰")) {
                doNotDisturbPackages.add(appInfo.packageName);
            }
            if (appInfo.type.equals("屏蔽")) {
                shieldedPackages.add(appInfo.packageName);
            }
            new StringBuilder().append(appInfo.appName).append(": type is ").append(appInfo.type);
            DebugLog.trace();
        }
        new StringBuilder("** initInterceptedAppList: appDonotDisturbList.size() = ").append(doNotDisturbPackages.size());
        DebugLog.debug();
    }

    /**
     * Builds the set of packages whose notifications show as usual. It takes every system app with
     * a launcher activity plus each package in the comma-separated cloud config value, which falls
     * back to the built-in list. Duplicates are kept, which is harmless since callers only test
     * contains.
     */
    private ArrayList getDefaultList() {
        ArrayList defaultList = new ArrayList();
        ArrayList systemAppList = getAppList(this, 1);
        for (Object a : systemAppList) {
            AppInfo2 appInfo = (AppInfo2) a;
            defaultList.add(appInfo.packageName);
            new StringBuilder("** initInterceptedAppList: getDefaultList systemAppList: appName = ").append(appInfo.appName).append(" type = ").append(appInfo.type);
            DebugLog.debug();
        }
        String firstList = CloudConfig.getInstance(AppContext.context).getString("dusecurity_notification_app_show_as_usual",
                "com.baidu.dusecurity.hydrogen,com.android.vending,com.twitter.android,com.facebook.katana,com.facebook.groups,com.tumblr,com.pinterest,com.linkedin.android,com.quora.android,co.vine.android,tv.periscope.android,com.tencent.mobileqq,com.instagram.android,com.tencent.mm,com.sina.weibo,com.eico.weico,com.qzone");
        String[] appShowAsUsualDefaultList = firstList.split(",");
        for (int i = 0; i < appShowAsUsualDefaultList.length; i++) {
            defaultList.add(appShowAsUsualDefaultList[i]);
            new StringBuilder("** initInterceptedAppList: getDefaultList 第三方默认可见: appName = ").append(appShowAsUsualDefaultList[i]);
            DebugLog.debug();
        }
        new StringBuilder("** initInterceptedAppList: initDefaultList1 appShowAsUsualDefaultList.size() = ").append(defaultList.size());
        DebugLog.debug();
        return defaultList;
    }

    /**
     * Filter 0 means every launcher app, 1 means system apps and 2 means third-party apps, as
     * AppPackageUtils defines.
     */
    private static ArrayList getAppList(Context context, int appFilterType) {
        return AppPackageUtils.getAppInfoList(context, appFilterType);
    }

    // 在默认列表中的应用正常显示，其余应用设为免打扰
    private static void assignTypes(ArrayList appInfoList, ArrayList defaultList) {
        // Example: if defaultList holds a given system package, that app becomes "正常显示" and every
        // other app in appInfoList becomes "免打扰".
        for (Object a : appInfoList) {
            AppInfo2 appInfo = (AppInfo2) a;
            if (defaultList.contains(appInfo.packageName)) {
                appInfo.type = "正常显示";
                continue;
            }
            appInfo.type = "免打扰";
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.trace();
        return super.onBind(intent);
    }

    /**
     * When the system unbinds the listener, this removes the app's own notification, but only if
     * any records exist.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.trace();
        if (listManager.notifications.size() > 0) {
            cancelAppNotification();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        firstUpdate = false;
        unregisterReceiver(receiver);
        DebugLog.trace();
    }

    /**
     * Handles notifications from other packages, and this app's own only when clearable, so its
     * non-clearable notifications never reach the interception path. The first handled call
     * processes the whole active set; later calls process just the posted one.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        DebugLog.trace();

        if (!sbn.getPackageName().equals(getPackageName()) || sbn.isClearable()) {
            if (firstUpdate) {
                firstUpdate = false;
                StatusBarNotification[] activeNos = getActiveNotifications();
                updateCurrentNotifications(activeNos);
            } else {
                updateCurrentNotifications(new StatusBarNotification[]{sbn});
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        DebugLog.trace();
    }

    @Override
    public void onListenerConnected() {
        DebugLog.trace();
        // 监听器已经连接的时候触发该方法
    }

    /**
     * Resets the batch, then returns at once if the "is_notification_inner_access_open" switch is
     * off. Do-not-disturb notifications are recorded, either replacing an equal record (counted as
     * updated) or appended with the next priority (counted as added). Both kinds join the cancel
     * batch. Afterwards it adds the added count to the stored total and posts the batch to the
     * handler. If anything was added or updated, it also sorts and trims the record, broadcasts
     * the count and refreshes the status-bar notice.
     */
    private void updateCurrentNotifications(StatusBarNotification[] activeNos) {
        new StringBuilder("** RecyclerView group: updateCurrentNotifications1 notificationListManager.size() = ").append(listManager.notifications.size());
        DebugLog.debug();
        DebugLog.trace();
        new StringBuilder("activeNos.length = ").append(activeNos.length);
        DebugLog.debug();

        notifications = new ArrayList();
        int notiCountUpdated = 0;
        int notiCountAdded = 0;

        if (!PreferenceUtils.getBoolean(this, "is_notification_inner_access_open")) {
            return;
        }

        for (StatusBarNotification sbn : activeNos) {
            String packageName = sbn.getPackageName();
            int nInterceptedType = TYPE_NONE;

            // Do-not-disturb is checked first, so a package listed in both lists is treated as
            // do-not-disturb.
            if (doNotDisturbPackages.contains(packageName)) {
                nInterceptedType = TYPE_DO_NOT_DISTURB;
            } else if (shieldedPackages.contains(packageName)) {
                nInterceptedType = TYPE_SHIELD;
            }

            new StringBuilder("** StatusBarNotification Info: appName = ").append(AppPackageUtils.getAppLabel(this, packageName))
                    .append(" nInterceptedType = ").append(nInterceptedType);
            DebugLog.debug();

            if (nInterceptedType == TYPE_NONE)
                continue;
            DebugLog.debug();

            NotificationContent notificationContent = new NotificationContent();
            new StringBuilder("*** get DUS NotificationInfo: appName = ").append(AppPackageUtils.getAppLabel(this, packageName));
            DebugLog.debug();
            DebugLog.debug();
            notificationContent.packageName = packageName;
            notificationContent.contentText = getExtraText(sbn, Notification.EXTRA_TEXT);
            notificationContent.contentTitle = getExtraText(sbn, Notification.EXTRA_TITLE);

            notificationContent.appName = AppPackageUtils.getAppLabel(this, packageName);
            long postTimeMillis = sbn.getPostTime();
            Calendar cd = Calendar.getInstance();
            cd.setTimeInMillis(postTimeMillis);
            // Formats the post time as year:month:day:hour:minute:second, each part at least two
            // digits. Calendar.MONTH is 0-based, so January gives 0 + 1 = "01".
            String TimeText = TimeUtils.padTwoDigits(cd.get(Calendar.YEAR)) + ":"
                    + TimeUtils.padTwoDigits(cd.get(Calendar.MONTH) + 1) + ":"
                    + TimeUtils.padTwoDigits(cd.get(Calendar.DAY_OF_MONTH)) + ":"
                    + TimeUtils.padTwoDigits(cd.get(Calendar.HOUR_OF_DAY)) + ":"
                    + TimeUtils.padTwoDigits(cd.get(Calendar.MINUTE)) + ":"
                    + TimeUtils.padTwoDigits(cd.get(Calendar.SECOND));
            notificationContent.timeText = TimeText;
            notificationContent.timeMillis = sbn.getPostTime();
            notificationContent.contentIntent = sbn.getNotification().contentIntent;
            notificationContent.contentView = sbn.getNotification().contentView;

            // subText holds the notification key on API 21 and later, and category holds the tag.
            // MessageHandler uses these fields to cancel the notification.
            if (VersionUtils.isLollipopOrLater()) {
                notificationContent.subText = sbn.getKey();
            }
            notificationContent.id = sbn.getId();
            notificationContent.category = sbn.getTag();
            notificationContent.clearable = sbn.isClearable();
            DebugLog.debug();
            new StringBuilder("**NotificationMonitorService: notification content is: ").append(notificationContent);
            DebugLog.debug();


            // Non-clearable notifications are neither recorded nor cancelled.
            if (!notificationContent.clearable) {
                continue;
            }

            if (nInterceptedType != SHIELD_TYPE) {
                int index = -1;
                // indexOfNotification decides whether this is an update or a new record. Only new
                // records take a priority and raise the intercepted total.
                index = listManager.indexOfNotification(notificationContent);

                if (index != -1) {
                    notiCountUpdated++;

                    listManager.removeNotificationAt(index);
                    listManager.addNotification(notificationContent);
                } else {
                    notificationContent.priority = nextId++;
                    listManager.addNotification(notificationContent);

                    notiCountAdded++;
                }
            }

            notifications.add(notificationContent);
        }

        // Adds this batch's new records to the running total in preferences; for example, a stored
        // 5 plus 2 new gives 7.
        if (notiCountAdded > 0) {
            PreferenceUtils.saveInt(this, "total_number_of_intercepted_notification",
                    PreferenceUtils.getInt(this, "total_number_of_intercepted_notification", 0) + notiCountAdded);
        }

        if (notifications.size() > 0) {
            // Cancellation is posted as message 1 with no delay, so it runs on the handler's
            // looper after this call returns rather than inline.
            handler.sendEmptyMessageDelayed(1, 0);
        }

        if (notiCountAdded != 0 || notiCountUpdated != 0) {
            new StringBuilder("** RecyclerView group: updateCurrentNotifications3 notificationListManager.size() = ").append(listManager.notifications.size());
            DebugLog.debug();
            // Sorting runs before trimming, so trimNotifications acts on the sorted order.
            listManager.sortNotifications();
            listManager.trimNotifications();
            new StringBuilder("** RecyclerView group: updateCurrentNotifications4 notificationListManager.size() = ").append(listManager.notifications.size());
            DebugLog.debug();
            Intent intent = new Intent();
            intent.setAction("action_to_update_notification_record");
            // Receivers get only the number of new records; updated records are not counted here.
            intent.putExtra("numberOfNewNotification", notiCountAdded);
            sendBroadcast(intent);
            NotificationBarNotifier.showNotification(this);
        }
    }

    /**
     * Reads a text extra as a String. A missing extra gives "" rather than null.
     */
    private static String getExtraText(StatusBarNotification sbn, String extraKey) {
        CharSequence consequence = sbn.getNotification().extras.getCharSequence(extraKey);
        if (consequence != null) {
            return consequence.toString();
        } else {
            return "";
        }
    }

    /**
     * Applies internal type changes and package installs or removals to the two in-memory lists
     * and to the database. The actions are checked one after another, and each intent matches at
     * most one branch.
     */
    final class ActionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            if (action.equals("action_update_InterceptedList_MT2NM")) {
                String packageName = intent.getStringExtra("packageName");
                String newType = intent.getStringExtra("newType");
                String oldType = intent.getStringExtra("oldType");

                // A missing packageName ends handling. A missing type simply matches neither list.
                if (packageName == null) {
                    return;
                }

                // The new type's list gains the package without duplicates, then the old type's
                // list loses it. Types other than do-not-disturb and shield change nothing.
                if ("免打扰".equals(newType)) {
                    if (!doNotDisturbPackages.contains(packageName)) {
                        doNotDisturbPackages.add(packageName);
                    }
                } else if ("屏蔽".equals(newType)) {
                    if (!shieldedPackages.contains(packageName)) {
                        shieldedPackages.add(packageName);
                    }
                }
                if ("免打扰".equals(oldType)) {
                    if (doNotDisturbPackages.contains(packageName)) {
                        doNotDisturbPackages.remove(packageName);
                    }
                } else if ("屏蔽".equals(oldType)) {
                    if (shieldedPackages.contains(packageName)) {
                        shieldedPackages.remove(packageName);
                    }
                }
            }

            if (action.equals("action_cancel_dus_notification_RT2NM")) {
                new StringBuilder("** RecyclerView group: onReceive_cancel notificationListManager.size() = ").append(listManager.notifications.size());
                DebugLog.debug();
                cancelAppNotification();
            }

            // Reinstalls also send ACTION_PACKAGE_ADDED with EXTRA_REPLACING set to true. Those
            // are skipped, so only fresh installs get a stored type.
            if (action.equals(Intent.ACTION_PACKAGE_ADDED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                String pkgName = intent.getDataString();
                pkgName = extractPackageName(pkgName);
                DebugLog.debug();
                AppInfo2 appInfo = buildAppInfo(pkgName);
                // A null label means the package could not be found, so nothing is stored.
                if (appInfo.appName != null) {
                    new StringBuilder("** sort crash in service: appName = ").append(appInfo.appName).append(" pkgName = ").append(appInfo.packageName);
                    DebugLog.debug();
                    AppInfoDao appInfoDao = new AppInfoDao(NotificationMonitorService.this);
                    appInfoDao.add(appInfo);
                    appInfoDao.db.close();
                    if (appInfo.type.equals("免打扰")) {
                        doNotDisturbPackages.add(pkgName);
                        new StringBuilder("** Management: 监听到新安装程序了 appDonotDisturbList.add ").append(appInfo.appName);
                        DebugLog.debug();
                    } else if (appInfo.type.equals("屏蔽")) {
                        shieldedPackages.add(pkgName);
                        new StringBuilder("** Management: 监听到新安装程序了 appTobeShieldList.add ").append(appInfo.appName);
                        DebugLog.debug();
                    }
                }
            }

            // Only full uninstalls are handled; the removal sent during an update is skipped. It
            // deletes the stored type, drops the package from both lists and removes its recorded
            // notifications.
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                String pkgName = intent.getDataString();
                pkgName = extractPackageName(pkgName);
                DebugLog.debug();
                AppInfoDao appInfoDao = new AppInfoDao(NotificationMonitorService.this);
                appInfoDao.deleteByPackageName(pkgName);
                appInfoDao.db.close();
                if (doNotDisturbPackages.contains(pkgName)) {
                    doNotDisturbPackages.remove(pkgName);
                }
                if (shieldedPackages.contains(pkgName)) {
                    shieldedPackages.remove(pkgName);
                }
                NotificationMonitorService service = NotificationMonitorService.this;
                listManager.removeNotificationsByPackage(pkgName, service);
            }
            // Replacement is only logged, so the stored type stays as it was.
            if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                DebugLog.debug();
            }
        }

        /**
         * A new app defaults to do-not-disturb unless its package name is in the cloud
         * show-as-usual list, the same list getDefaultList reads. System-app status is not checked
         * here.
         */
        private AppInfo2 buildAppInfo(String pkgName) {
            String appName = AppPackageUtils.getAppLabel(NotificationMonitorService.this, pkgName);
            AppInfo2 appInfo = new AppInfo2();
            appInfo.appName = appName;
            appInfo.packageName = pkgName;
            appInfo.type = "免打扰";
            String firstList = CloudConfig.getInstance(AppContext.context).getString("dusecurity_notification_app_show_as_usual",
                    "com.baidu.dusecurity.hydrogen,com.android.vending,com.twitter.android,com.facebook.katana,com.facebook.groups,com.tumblr,com.pinterest,com.linkedin.android,com.quora.android,co.vine.android,tv.periscope.android,com.tencent.mobileqq,com.instagram.android,com.tencent.mm,com.sina.weibo,com.eico.weico,com.qzone");
            String[] appShowAsUsualDefaultList = firstList.split(",");
            for (String st : appShowAsUsualDefaultList) {
                if (st.equals(pkgName)) {
                    appInfo.type = "正常显示";
                    break;
                }
            }
            new StringBuilder("** Management: 监听到新安装程序了 appName = ").append(appInfo.appName).append(" appInfo.type = ").append(appInfo.type);
            DebugLog.debug();
            return appInfo;
        }

        /**
         * Strips the scheme from a data string, so "package:com.example.app" gives
         * "com.example.app". A string with no colon is returned as is.
         */
        private String extractPackageName(String data) {
            if (data.contains(":")) {
                String pkgName = data.split(":")[1];
                return pkgName;
            } else {
                return data;
            }
        }

    }

    /**
     * Holds the service weakly, so a pending message does not keep a destroyed service alive.
     */
    private static final class MessageHandler extends Handler {
        private final WeakReference serviceRef;

        public MessageHandler(Object object) {
            serviceRef = new WeakReference(object);
        }

        /**
         * Handles only message 1. It cancels every clearable notification in the service's batch,
         * by key on API 21 and later, or by package, tag and id before that. An exception stops
         * the loop, but the batch is still cleared afterwards, so unfinished entries are dropped
         * rather than retried.
         */
        @Override
        public final void handleMessage(Message msg) {
            Object object = serviceRef.get();
            if (object == null || !(object instanceof NotificationMonitorService) ||
                    msg.what != 1) {
                return;
            }

            NotificationMonitorService service = (NotificationMonitorService) object;
            try {
                Iterator iterator = service.notifications.iterator();
                while (iterator.hasNext()) {
                    NotificationContent it = (NotificationContent) iterator.next();
                    if (!it.clearable) {
                        new StringBuilder().append(it.appName).append(" 是常驻");
                        DebugLog.trace();
                    } else {
                        if (VersionUtils.isLollipopOrLater()) {
                            new StringBuilder("cancelNotification  ").append(it.subText);
                            DebugLog.trace();
                            service.cancelNotification(it.subText);
                        } else {
                            new StringBuilder("cancelNotification  ").append(it.subText);
                            DebugLog.trace();
                            service.cancelNotification(it.packageName, it.category, it.id);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            service.notifications.clear();
        }
    }
}
