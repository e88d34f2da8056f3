/*
 * Forwards shape, rotation and exit commands to the attached ring view and starts background
 * computation of the ring's points. Commands issued while no view is attached are ignored. The
 * PointsListener is told when points are ready, on the worker thread rather than the caller's.
 */
package com.baidu.dusecurity.module.trojan.uiutils.ringbtnview;

import android.content.Context;

import com.baidu.dusecurity.module.trojan.TrojanStatusListener;
import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;

/**
 * The view field is public because RingPointsThread reads it directly; it stays null until attach.
 */
public final class RingButtonPresenter extends BasePresenter {
    /**
     * Handed to the view's exit animation, whose end calls pauseRingAnimation on it.
     */
    public TrojanStatusListener animationCallback;
    PointsListener pointCache;
    private RingButtonOwner owner;
    private  RingScheduler scheduler;
    public RingButtonContract view;



    public RingButtonPresenter(RingButtonOwner mWaveOwner,RingScheduler aScheduler,PointsListener aCache,TrojanStatusListener aListener){
        this.owner = mWaveOwner;
        this.scheduler = aScheduler;
        this.pointCache = aCache;
        this.animationCallback = aListener;
    }

    @Override
    public final void onAttached(HasContext view) {
        this.view = (RingButtonContract) view;
    }

    @Override
    public final void onDetached() {

    }



    public final void showAlternate() {
        if(this.view !=null){
            view.switchToAlternate();
        }
    }

    public final void stopRotation(){
        if(this.view != null){
            view.stopRotation();
        }
    }

    public final void showDefault() {
        if (this.view != null) {
            view.switchToDefault();
        }
    }

    /**
     * Computes the ring points for the given size on a background thread.
     */
    public final void loadPoints(int size, Context context) {
        // Every call starts a new thread, but the points are computed only once and shared through
        // RingPointCache; the view receives them only if attached when the thread finishes.
        new RingPointsThread(this, size, context).start();
    }

    public final void playExit(){
        if(this.view != null){
            this.view.startExitAnimation(this.animationCallback);
        }
    }


    public interface PointsListener {

        public void onPointsReady();
    }

    public interface RingButtonOwner {
    }

    public interface RingScheduler {
    }
}
