/*
 * A service that keeps SdCardFileObserver watchers on Download folders of external storage.
 * onCreate watches "<mount>/Download" for each mount path where that directory exists.
 * onStartCommand starts or stops watching the path in the "dealPath" extra, depending on the
 * "sdstate" flag that SDStateBroadcastReceiver sends. onDestroy stops everything. Observers
 * receive the service itself, which exposes showRiskNotification and removeRiskNotification; these
 * post messages 11 and 12 to RiskNotificationManager's handler.
 */
package com.baidu.dusecurity.module.sdcarddetect;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.xsecurity.common.util.file.StorageUtils;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SDCardFileObserverService extends Service {
    /**
     * Maps a watched path to a list of observers. startWatchingPath puts a single observer in each
     * list.
     */
    private Map watchersByPath;

    public final class LocalBinder extends Binder {
    }

    public SDCardFileObserverService() {
        this.watchersByPath = new HashMap();
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        // The binder declares no methods, and each bind gets a new instance.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent paramIntent, int flags, int startId) {
        super.onStartCommand(paramIntent, flags, startId);
        String sdPath = null;
        boolean mounted = false;
        // A null intent or one without extras changes nothing.
        if (paramIntent != null) {
            Bundle extras = paramIntent.getExtras();
            if (extras != null) {
                // A missing "sdstate" reads as false, so an intent without the flag stops watching
                // dealPath.
                mounted = extras.getBoolean("sdstate");
                sdPath = extras.getString("dealPath");
                if (mounted) {
                    new StringBuilder("onStartCommand: ").append(mounted).append(sdPath);
                    DebugLog.logError();
                    startWatchingPath(sdPath);
                } else {
                    new StringBuilder("onStartCommand: ").append(mounted).append(sdPath);
                    DebugLog.logError();
                    stopWatchingPath(sdPath);
                }
            }
        }
        // 1 is Service.START_STICKY. When the system restarts the service with a null intent, that
        // case is handled above.
        return 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this.watchersByPath) {
            // stopWatchingPath removes entries, so iterate over a copy of the keys
            Iterator localIterator = new ArrayList(this.watchersByPath.keySet()).iterator();
            while (localIterator.hasNext()) {
                stopWatchingPath((String) localIterator.next());
            }
            this.watchersByPath.clear();
            return;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        List extPaths = StorageUtils.getExternalMountPaths();
        new StringBuilder("startWatching extPaths size: ").append(extPaths.size());
        DebugLog.log();
        Iterator iterator = extPaths.iterator();
        while (iterator.hasNext()) {
            // For example "/storage/sdcard1" becomes "/storage/sdcard1/Download", the same suffix
            // the receiver appends.
            String extPath = (String) iterator.next() + "/Download";
            File localFile = new File(extPath);
            // Only existing directories are watched here. A Download folder created later is
            // picked up only through a mount broadcast.
            if ((localFile.exists()) && (localFile.isDirectory())) {
                DebugLog.log();
                startWatchingPath(extPath);
            } else {
                DebugLog.log();
            }
        }
    }

    /**
     * Stops every observer in the path's list before removing the entry. An unknown path does
     * nothing. The lock taken inside is reentrant when this is called from onDestroy.
     */
    private void stopWatchingPath(String paramString) {
        List localList = (List) this.watchersByPath.get(paramString);
        if (localList != null) {
            for (int i = 0; i < localList.size(); i++) {
                ((SdCardFileObserver) localList.get(i)).stopWatching();
            }
            localList.clear();
            synchronized (this.watchersByPath) {
                this.watchersByPath.remove(paramString);
            }
        }
    }

    private void startWatchingPath(String path) {
        synchronized (this.watchersByPath) {
            // A repeated start for a path already watched returns early, so a path never gets a
            // second observer list.
            if (this.watchersByPath.containsKey(path)) {
                new StringBuilder("startWatching download setSDCardObserver return: ").append(this.watchersByPath.size());
                DebugLog.log();
                return;
            }
            List list = new ArrayList();
            list.add(new SdCardFileObserver(path, this));
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ((SdCardFileObserver) iterator.next()).startWatching();
            }
            this.watchersByPath.put(path, list);
        }
        new StringBuilder("startWatching download setSDCardObserver size: ").append(this.watchersByPath.size());
        DebugLog.log();
    }

    public final void showRiskNotification(String filePath) {
        RiskNotificationManager manager = RiskNotificationManager.getInstance(this);
        // A path gets at most one notification id; the id is reserved here, under the lock that
        // cancelNotification takes on the handler thread, and building the notification happens
        // on the handler thread through message 11.
        if (filePath == null) {
            DebugLog.logError();
        } else if (!AppSettings.isFileProtectionCheck(manager.context)) {
            DebugLog.logError();
        } else {
            synchronized (manager) {
                // A path that already holds an id gets no second message, so repeated events for
                // one file start one scan until its notification is cancelled.
                if (!manager.notificationIdsByPath.containsKey(filePath)) {
                    // nextNotificationId takes the class lock while the manager lock is held. Both
                    // locks are always taken in this order here.
                    int notificationId = manager.nextNotificationId();
                    manager.notificationIdsByPath.put(filePath, notificationId);
                    Message message = Message.obtain();
                    message.what = 11;
                    message.obj = filePath;
                    manager.handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Posts message 12 without checking the setting. The handler thread decides whether the file
     * is really gone.
     */
    public final void removeRiskNotification(String filePath) {
        RiskNotificationManager manager = RiskNotificationManager.getInstance(this);
        if (filePath != null) {
            Message message = Message.obtain();
            message.what = 12;
            message.obj = filePath;
            manager.handler.sendMessage(message);
        }
    }
}
