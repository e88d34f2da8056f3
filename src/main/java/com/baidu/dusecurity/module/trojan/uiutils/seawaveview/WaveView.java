/*
 * Contract a wave presenter uses on its view: configure colors and the wrap range, hand over
 * cached paths, and advance one frame.
 */
package com.baidu.dusecurity.module.trojan.uiutils.seawaveview;

import com.baidu.dusecurity.mvp.view.HasContext;

import java.util.concurrent.CopyOnWriteArrayList;

public interface WaveView extends HasContext {
    void setWaveList(final CopyOnWriteArrayList pList);

    void moveWave();

    void configure(int startColor, int endColor, int maxOffset, int mHeightPixels, int step);
}
