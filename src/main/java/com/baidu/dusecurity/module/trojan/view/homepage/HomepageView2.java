/*
 * Declares the operations a presenter uses to drive a homepage screen: entrance and exit
 * animations, mountain and sea-wave artwork and offsets, layout bounds, state text and its alpha,
 * scanning progress and state, and middle-button clickability, with a context available through
 * HasContext.
 */
package com.baidu.dusecurity.module.trojan.view.homepage;

import com.baidu.dusecurity.mvp.view.HasContext;

public interface HomepageView2 extends HasContext {
    void playEntranceAnimation();

    void setMountainDrawable(int id);

    void setMountainOffset(int id);

    void setSeaWaveOffsets(int offset1, int offset2);

    void setLayoutBounds(int width, int height, int left, int top);

    void setHomepageStateText(String scanResultText);

    void playExitAnimation();
    void showScanningState();

    void setFirstSeaWaveVisiable(int visibility);

    void setSecondSeaWaveVisiable(int visibility);

    void setScanningProgress(String s);

    void setScanStarted(boolean isHeaderAnimFinished);

    void setPositionAlpha(float alpha);

    void setHomepageStateTextWithAlpha(int layoutAlpha);

    void setMiddleButtonLayoutClickable(boolean b);
}
