package com.baidu.bair.impl.svc.knrlspace.httpnetwork.core;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * define a scheduler thread,using to schedule thread work in HTTP MT framework
 *
 */
class Scheduler {

    /**
     * singleton instance & ScheduledThreadPoolExecutor
     */
    private static volatile Scheduler instance;
    /**
     * Two threads run every scheduled job, including all progress reporters, so a slow job delays
     * the others.
     */
    ScheduledThreadPoolExecutor executor = 
            new ScheduledThreadPoolExecutor(2);

    private Scheduler() {
    }

    public static Scheduler getInstance() {
        if (instance == null) {
            synchronized (Scheduler.class) {
                if (instance == null) {
                    instance = new Scheduler();
                }
            }
        }
        return instance;
    }

    //runnable thread, execute task schedule
    public final ScheduledFuture schedule(Runnable r, long delay, TimeUnit unit) {
        return executor.schedule(r, delay, unit);
    }

    //this method remove a specificated runnable thread
    public final void cancel(ScheduledFuture future) {
        if (null != future) {
            future.cancel(true);
            // cancel does not take the task out of the queue by default, so remove drops it now
            // and the queue does not grow with cancelled tasks.
            executor.remove((Runnable) future);
        }
    }
}
