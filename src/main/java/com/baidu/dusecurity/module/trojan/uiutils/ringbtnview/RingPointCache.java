/*
 * Process-wide singleton holding six lists of ring points, filled once by RingPointsThread, with a
 * flag marking that filling finished.
 */
package com.baidu.dusecurity.module.trojan.uiutils.ringbtnview;

import android.graphics.PointF;

import java.util.concurrent.CopyOnWriteArrayList;

public class RingPointCache {

    CopyOnWriteArrayList pointsA;
    CopyOnWriteArrayList pointsB;
    CopyOnWriteArrayList pointsC;
    CopyOnWriteArrayList pointsD;
    CopyOnWriteArrayList pointsE;
    CopyOnWriteArrayList pointsF;

    /**
     * Becomes true only after all six lists are complete; until then RingPointsThread computes
     * them.
     */
    boolean ready;


    private static RingPointCache instance;

    private RingPointCache(){
        //数组初始化
        ready = false;
        pointsA = new CopyOnWriteArrayList<PointF>();
        pointsB = new CopyOnWriteArrayList<PointF>();
        pointsC = new CopyOnWriteArrayList<PointF>();
        pointsD = new CopyOnWriteArrayList<PointF>();
        pointsE = new CopyOnWriteArrayList<PointF>();
        pointsF = new CopyOnWriteArrayList<PointF>();
    }

    /**
     * 获取单例对象
     */
    public static RingPointCache getInstance(){
        // Creation runs under the class lock, so concurrent first calls receive the same instance.
        synchronized (RingPointCache.class){
            if(instance == null){
                instance = new RingPointCache();
            }
        }
        return instance;
    }
}
