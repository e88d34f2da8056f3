/*
 * Lazily created singleton holding one list. Every caller gets the same list, so it should be
 * filled once and then only read.
 */
package com.baidu.dusecurity.module.trojan.uiutils.beaconview;

import java.util.ArrayList;

/**
 * Holds the beacon light's radial gradients, built once by the home page presenter.
 */
public final class BeaconGradientCache {
    private static BeaconGradientCache instance;

    public final ArrayList gradients = new ArrayList();

    public static synchronized BeaconGradientCache getInstance() {
        if (instance == null) {
            instance = new BeaconGradientCache();
        }
        return instance;
    }
}
