/*
 * Keeps one process-wide coordinator that ties trojan-scan activities to page controllers and
 * forwards state commands to a single lazily created TrojanStateWorker. Registering a scan page
 * builds a scan-page controller and a finish-page controller for that activity, stores each
 * against a weak reference to the activity, and hands both to the worker. Unregistering calls
 * unInit on each controller whose activity matches or has been collected. Once either map is
 * empty, it tells the worker to drop its scan-page state. Command, getTrojanStateWorker and
 * GetScanType read the worker field directly, so a Register or unRegister call must come first.
 */
package com.baidu.dusecurity.module.trojan.trojanstate;

import android.app.Activity;

import com.baidu.sw.debug.DebugLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TrojanStateManager {
    private static final String TAG = "TrojanStateManager";

    /**
     * Built on the first getInstance call and never reset afterwards.
     */
    private static TrojanStateManager mInstance;

    private TrojanStateWorker mTrojanStateWorker;

    /**
     * Keys are controllers and values are WeakReferences to the activity each was built for, so a
     * destroyed activity shows up as a null get().
     */
    private Map mScanpageStateControllerMap = new HashMap();
    private Map mFinishpageStateControllerMap = new HashMap();

    private TrojanStateManager() {
    }

    public static TrojanStateManager getInstance() {
        // Locking on the class makes concurrent first calls build only one instance.
        synchronized (TrojanStateManager.class) {
            if (mInstance == null) {
                mInstance = new TrojanStateManager();
            }
        }
        return mInstance;
    }

    public void Command(int ID, Object ext) {
        mTrojanStateWorker.ChangeStateCommand(ID, ext);
    }

    public TrojanStateWorker getTrojanStateWorker() {
        return mTrojanStateWorker;
    }

    public void RegisterHomepageActivity(Activity activity, TrojanStateControl uiState) {
        // The worker is created here on demand, because it starts out null.
        if (mTrojanStateWorker == null) {
            mTrojanStateWorker = new TrojanStateWorker();
        }

        mTrojanStateWorker.RegisterHomepageActivity(activity, uiState);
    }

    public void RegisterScanpageActivity(Activity a, TrojanStateControl uiState) {
        if (mTrojanStateWorker == null) {
            mTrojanStateWorker = new TrojanStateWorker();
        }

        // Each call makes a fresh pair of controllers, so registering the same activity twice
        // leaves two pairs in the maps. Both pairs are cleared together when that activity is
        // unregistered.
        TrojanScanpageController mTrojanScanpageController = new TrojanScanpageController(a,
                uiState);
        TrojanFinishpageController mTrojanFinishpageController = new TrojanFinishpageController(
                a, uiState);

        mScanpageStateControllerMap.put(mTrojanScanpageController, new WeakReference(a));
        mFinishpageStateControllerMap.put(mTrojanFinishpageController, new WeakReference(a));
        mTrojanStateWorker.registerScanpageState(mTrojanScanpageController,
                mTrojanFinishpageController);
    }

    public void unRegisterScanpageActivity(Activity a) {
        if (mTrojanStateWorker == null) {
            mTrojanStateWorker = new TrojanStateWorker();
        }

        {
            // Removal goes through the iterator so the loop can keep walking the key set. Entries
            // whose activity has already been collected are cleared too, whichever activity is
            // passed in.
            Iterator it = mFinishpageStateControllerMap.keySet().iterator();
            while (it.hasNext()) {
                TrojanFinishpageController controller = (TrojanFinishpageController) it.next();
                Activity activity = (Activity) ((WeakReference) mFinishpageStateControllerMap
                        .get(controller)).get();
                if (activity == null || activity == a) {
                    controller.unInit();
                    it.remove();
                    mFinishpageStateControllerMap.remove(controller);
                }
            }
        }

        {
            Iterator it = mScanpageStateControllerMap.keySet().iterator();
            while (it.hasNext()) {
                TrojanScanpageController controller = (TrojanScanpageController) it.next();
                Activity activity = (Activity) ((WeakReference) mScanpageStateControllerMap
                        .get(controller)).get();
                if (activity == null || activity == a) {
                    controller.unInit();
                    it.remove();
                    mScanpageStateControllerMap.remove(controller);
                }
            }
        }

        // The worker keeps its scan-page state only while both maps still hold controllers. For
        // example, one registered scan page that is then unregistered leaves both sizes at 0, so
        // the else branch runs.
        if (mFinishpageStateControllerMap.size() != 0 && mScanpageStateControllerMap.size() != 0) {
            new StringBuilder("mFinishpageStateControllerMap size is: ")
                    .append(mFinishpageStateControllerMap.size());
            DebugLogger.e();
            new StringBuilder("mScanpageStateControllerMap size is: ")
                    .append(mScanpageStateControllerMap.size());
            DebugLogger.e();
        } else {
            DebugLogger.e();
            mTrojanStateWorker.unRegisterScanpageState();
        }
    }

    /**
     * Reads the worker without a null check, so it needs an earlier registration.
     */
    public int GetScanType() {
        return mTrojanStateWorker.GetScanType();
    }
}
