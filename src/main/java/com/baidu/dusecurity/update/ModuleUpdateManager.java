/*
 * Process-wide singleton that starts one module update through the service framework's module
 * updater and relays its result. startUpdate reads the last stored data version and requests an
 * updater with a completion callback. Once an updater is obtained, the updating flag blocks
 * further starts. On completion the callback stores the new data version for the next start and
 * hands each registered listener a map from update path to downloaded local file. Results are not
 * kept, so listeners must be added before completion.
 */
package com.baidu.dusecurity.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.update.moduleupdater.IModuleUpdateCallBack;
import com.baidu.bair.ext.svc.update.moduleupdater.IModuleUpdateSvc;
import com.baidu.bair.ext.svc.update.moduleupdater.IModuleUpdater;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ModuleUpdateManager {
    private String moduleName;
    private int timeout;
    private int interval;

    /**
     * Set true only after an updater is obtained. Nothing in this class sets it back to false
     * after a successful start, so later startUpdate calls return true without starting anything.
     */
    public AtomicBoolean updating = new AtomicBoolean(false);
    private Context context;
    private Object lock;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ModuleUpdateManager instance = null;
    private ArrayList listeners = new ArrayList();

    public IModuleUpdater updater = null;

    private ModuleUpdateManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's
        // activity or service.
        this.context = context.getApplicationContext();
        lock = new Object();
    }

    /**
     * The context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static ModuleUpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ModuleUpdateManager.class) {
                if (instance == null) {
                    instance = new ModuleUpdateManager(context);
                }
            }
        }
        return instance;
    }

    IModuleUpdateCallBack updateCallback = new IModuleUpdateCallBack() {
        @Override
        public void onComplete(int dataVer, HashMap downloadedFileInfos) {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("FileUpdatePreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stored with commit, which writes synchronously, so the next startUpdate reads this
            // version as its starting point.
            editor.putInt("updateVersion", dataVer);
            editor.commit();

            HashMap<String, String> downloadedFileSet = new HashMap<String, String>();
            // Each DownloadFileInfo becomes an updatePath-to-localPath entry; when infos share an
            // update path, only the last one visited is kept.
            for (String key : (Set<String>) downloadedFileInfos.keySet()) {
                DownloadFileInfo fileInfo = (DownloadFileInfo) downloadedFileInfos.get(key);
                downloadedFileSet.put(fileInfo.getUpdatePath(), fileInfo.getLocalPath());
            }
            int i = 0;
            synchronized (listeners) {
                // Listeners run while the list lock is held, so addListener from another thread
                // waits until every listener has run.
                int size = listeners.size();
                for (i = 0; i < size; i++) {
                    UpdateListener listener = (UpdateListener) (listeners.get(i));
                    listener.onUpdate(downloadedFileSet);
                }
            }
        }
    };

    public final boolean startUpdate(AppSoftInfo apsInfo, String moduleName) {
        // Fast path outside the lock for when an update has already been started.
        if (updating.get()) {
            return true;
        }
        synchronized (lock) {
            this.moduleName = moduleName;
            // timeout and interval are reset to the same fixed values on every call; interval is
            // 1800 × 1000 = 1,800,000.
            timeout = 1000;
            interval = 1800 * 1000;
            // A null or empty module name skips the request, and the method returns false.
            if ((this.moduleName != null) && (!this.moduleName.isEmpty())) {
                IModuleUpdateSvc updateSvc = SvcFramework.getInstance().getModuleUpdateService();
                SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("FileUpdatePreferences", Context.MODE_PRIVATE);
                // Reads 0 when no update has completed yet, so the first request starts from
                // version 0.
                int version = sharedPreferences.getInt("updateVersion", 0);
                DebugLog.trace();
                updater = updateSvc.getModuleUpdater(apsInfo, version, "", timeout, interval, 4094, updateCallback);
                if (updater != null) {
                    updating.set(true);
                    return true;
                }
            }
            updating.set(false);
            return false;
        }
    }

    /**
     * Null listeners and listeners already present by equals are ignored. There is no removal, so
     * registered listeners live as long as the singleton.
     */
    public final void addListener(UpdateListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }
}
