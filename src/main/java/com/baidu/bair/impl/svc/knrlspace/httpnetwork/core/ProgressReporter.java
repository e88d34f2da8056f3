/*
 * Runs on the scheduler each tick to report one ProgressTracker's progress, passing the bytes
 * gained since the previous tick as the speed.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.core;

import com.baidu.bair.impl.svc.knrlspace.httpnetwork.util.HttpLog;

/**
 * report progress information at fixed time duration
 *
 */
final class ProgressReporter implements Runnable {
    final ProgressTracker tracker;

    ProgressReporter(ProgressTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        ProgressTracker t = this.tracker;
        if (null != this.tracker.callback) {
            long current = t.currentBytes.get();
            long last = t.lastBytes.get();

            try {
                t.callback.onProgress(current, t.totalBytes, (current - last));
            } catch (Exception e) {
                HttpLog.debug("Progress" + e.toString());
            }
            // Moved forward even if the callback threw; with current 5000 and last 3000 the report
            // carries 2000, and the next tick counts from 5000.
            t.lastBytes.set(current);
        }
    }
}
