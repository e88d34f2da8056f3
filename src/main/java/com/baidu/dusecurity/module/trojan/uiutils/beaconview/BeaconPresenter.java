/*
 * Holds the attached beacon view along with a status listener and a turn-on callback given at
 * construction. startTurnOn asks the view to play its turn-on animation with that listener, which
 * the view calls when the run ends. startTurnOn must follow onAttached, because view is used
 * without a null check.
 */
package com.baidu.dusecurity.module.trojan.uiutils.beaconview;

import com.baidu.dusecurity.module.trojan.TrojanStatusListener;
import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;

public final class BeaconPresenter extends BasePresenter {
    public BeaconViewContract view;

    @Override
    public final void onAttached(HasContext contract) {
        view = (BeaconViewContract)contract;
    }
    private TrojanStatusListener listener;
    public TurnOnListener turnOnCallback;

    public BeaconPresenter(TrojanStatusListener listener, TurnOnListener callback) {
        this.listener = listener;
        this.turnOnCallback = callback;
    }

    public final void startTurnOn() {
        this.view.playTurnOn(this.listener);
    }

    public static interface TurnOnListener {
        public void onTurnOn();
    }
}
