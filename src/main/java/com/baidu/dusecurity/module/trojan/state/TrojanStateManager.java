/*
 * Lazily created singleton that owns one TrojanStateWorker shared by all registered presenters.
 * The worker is built on the first registration of any kind, so every presenter registers into the
 * same worker, and Command forwards states only after that has happened.
 */
package com.baidu.dusecurity.module.trojan.state;

import com.baidu.dusecurity.mvp.presenter.Presenter;

public class TrojanStateManager {
    private static final String TAG = "RawTrojanStateManager";

    private TrojanStateWorker mTrojanStateWorker;
    private static TrojanStateManager mInstance;

    private TrojanStateManager() {

    }

    public static TrojanStateManager getInstance() {
        synchronized (TrojanStateManager.class) {
            if (null == mInstance) {
                mInstance = new TrojanStateManager();
            }
        }
        return mInstance;
    }

    public void Command(int state, Object entity) {
        // Commands sent before any presenter is registered are dropped silently, because no worker
        // exists yet.
        if (null != mTrojanStateWorker) {
            mTrojanStateWorker.ChangeStateCommand(state, entity);
        }
    }

    public void RegisterHomepagePresenter(Presenter presenter) {
        if (null == mTrojanStateWorker) {
            mTrojanStateWorker = new TrojanStateWorker();
        }
        mTrojanStateWorker.RegisterHomepagePresenter(presenter);
    }

    public void RegisterFinishpagePresenter(Presenter presenter) {
        if (null == mTrojanStateWorker) {
            mTrojanStateWorker = new TrojanStateWorker();
        }
        mTrojanStateWorker.RegisterFinishpagePresenter(presenter);
    }

    public void RegisterSDScanPagePresenter(Presenter presenter) {
        if (null == mTrojanStateWorker) {
            mTrojanStateWorker = new TrojanStateWorker();
        }
        mTrojanStateWorker.RegisterSDScanPagePresenter(presenter);
    }
}
