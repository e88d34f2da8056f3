/*
 * Callback interface with three view-state hooks: reset views, pause the ring animation, start the
 * moon.
 */
package com.baidu.dusecurity.module.trojan;

public interface TrojanStatusListener {

    /**
     * 静默扫描
     */
    void resetViews();

    /**
     * 升级版静默扫描
     */
    void pauseRingAnimation();

    /**
     * 取消扫描
     */
    void enableAndStartMoon();
}
