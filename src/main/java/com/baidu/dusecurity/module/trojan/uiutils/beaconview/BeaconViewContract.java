/*
 * Beacon view calls: expand and turn-on animations, gradient list setup, and resetting the beam
 * angle and sweep.
 */
package com.baidu.dusecurity.module.trojan.uiutils.beaconview;

import com.baidu.dusecurity.module.trojan.TrojanStatusListener;
import com.baidu.dusecurity.mvp.view.HasContext;

import java.util.ArrayList;

public interface BeaconViewContract extends HasContext {
    void playExpand();

    void playTurnOn(TrojanStatusListener callback);

    void setGradients(ArrayList gradients);

    void resetLight();
}
