/*
 * Tracks byte progress for one transfer and reports it through IProgressCallBack: start schedules
 * a ProgressReporter every second, the transfer updates currentBytes through setCurrentBytes, and
 * stop sends the final figures and cancels the schedule. With a null callback, start, stop and
 * setCurrentBytes do nothing.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.core;

import com.baidu.bair.ext.svc.httpnetwork.IProgressCallBack;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.util.HttpLog;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * progress information track class
 *
 */
final class ProgressTracker {
    AtomicLong lastBytes;
    AtomicLong currentBytes;
    long totalBytes; // contentlength
    IProgressCallBack callback;
    private ScheduledFuture future;
    private boolean started = false;

    /**
     * Progress tracker's constructor
     *
     * @param callback listen progress call back
     *
     */
    public ProgressTracker(IProgressCallBack callback) {
        this.callback = callback;
    }

    /**
     * Start progress tracker, reporting once a second
     *
     */
    public final void start(long bytes, long contentLength) {
        // started is never cleared, so a tracker starts at most once and later calls keep the
        // first schedule.
        if (null != callback && !started) {
            lastBytes = new AtomicLong(bytes);
            currentBytes = new AtomicLong(bytes);
            totalBytes = contentLength;
            // First report one second after start, then one second after each previous report
            // ends.
            future = Scheduler.getInstance().executor.scheduleWithFixedDelay(
                    new ProgressReporter(this), 1,
                    1, TimeUnit.SECONDS);
            started = true;
        }
    }

    /**
     * stop progress track.
     *
     */
    public final void stop() {
        if (null != callback && started) {
            try {
                // Flushes bytes not yet reported: with current 9000 and last 8000 it reports speed
                // 1000, then always ends with a speed-0 report.
                long speed = currentBytes.get() - lastBytes.get();
                if (speed > 0) {
                    callback.onProgress(currentBytes.get(), totalBytes, speed);
                }
                callback.onProgress(currentBytes.get(), totalBytes, 0);
            } catch (Exception e) {
                HttpLog.debug("Progress" + e.toString());
            }
            if (null != future) {
                future.cancel(true);
            }
        }
    }

    /**
     * set Current bytes
     *
     */
    public final void setCurrentBytes(long current) {
        if (null != callback) {
            currentBytes.set(current);
        }
    }
}
