/*
 * Callback that receives each stat event as a StatInfo object.
 */
package com.baidu.bair.impl.svc.userknrl.stat;

/**
 * Receives stat events.
 */
public interface StatListener {
    void onStat(StatReporter.StatInfo info);
}
