/*
 * Calls the ring presenter and its point-computing thread make on the ring view: supplying point
 * lists, switching segment shapes, and starting or stopping animations.
 */
package com.baidu.dusecurity.module.trojan.uiutils.ringbtnview;

import com.baidu.dusecurity.module.trojan.TrojanStatusListener;
import com.baidu.dusecurity.mvp.view.HasContext;

import java.util.concurrent.CopyOnWriteArrayList;

public interface RingButtonContract extends HasContext {

    public void showIdle();
    /**
     * Each list holds one point per tenth of a degree, as RingPointsThread fills them.
     */
    public void setPointSets(CopyOnWriteArrayList innerA, CopyOnWriteArrayList innerB,
                             CopyOnWriteArrayList outterA, CopyOnWriteArrayList outterB,CopyOnWriteArrayList alternate1, CopyOnWriteArrayList alternate2);

    public void startEntryAnimation(TrojanStatusListener listener);

    public void switchToAlternate();

    public void switchToDefault();

    public void startRotation();

    public void stopRotation();
    void startExitAnimation(TrojanStatusListener animationListener);

}
