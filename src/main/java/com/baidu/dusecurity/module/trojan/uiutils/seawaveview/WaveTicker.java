package com.baidu.dusecurity.module.trojan.uiutils.seawaveview;

/**
 * Callback fired on the building thread, not the UI thread.
 */
public interface WaveTicker {
    /** Called once the cached wave paths have been built. */
    void onTick();
}
