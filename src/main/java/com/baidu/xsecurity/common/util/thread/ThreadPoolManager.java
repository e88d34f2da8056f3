/*
 * Owns two executors for PriorityTask-wrapped jobs: a UI pool sized to half the processors with at
 * least two threads, and a single-thread background pool. Both use an unbounded
 * PriorityBlockingQueue, so queued work is taken in PriorityTask order rather than arrival order.
 * The single instance is built lazily through InstanceHolder.
 */
package com.baidu.xsecurity.common.util.thread;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolManager {
    public ThreadPoolExecutor backgroundExecutor;
    public ThreadPoolExecutor uiExecutor;

    private ThreadPoolManager() {
        int availableProcessor = Runtime.getRuntime().availableProcessors();
        // E.g. 8 processors give 4 threads, while 2 or 3 give max(2, 1) = 2. Core and maximum
        // sizes are equal and the queue is unbounded, so the pool never grows past this, and the
        // 1-second keep-alive does not retire core threads.
        int corePoolSize = Math.max(2, availableProcessor / 2);
        uiExecutor =
                new ThreadPoolExecutor(corePoolSize, corePoolSize, 1L, TimeUnit.SECONDS,
                        new PriorityBlockingQueue<Runnable>(), new NamedThreadFactory(true));
        backgroundExecutor =
                new ThreadPoolExecutor(1,
                        1, 1L, TimeUnit.SECONDS,
                        new PriorityBlockingQueue<Runnable>(), new NamedThreadFactory(false));
    }

    public final void executeUi(Runnable runnable_) {
        Runnable runnable = new PriorityTask(runnable_, true);
        ((PriorityTask) runnable).enqueuedAt = System.currentTimeMillis();
        uiExecutor.execute(runnable);
    }

    public final void executeBackground(Runnable runnable_, int priority) {
        Runnable runnable = new PriorityTask(runnable_, priority);
        ((PriorityTask) runnable).enqueuedAt = System.currentTimeMillis();
        // With one worker, background tasks run one at a time, lowest priority value first among
        // those waiting.
        backgroundExecutor.execute(runnable);
    }

    public static final class InstanceHolder {
        /**
         * The JVM builds the pools on first access to INSTANCE, and class initialisation makes
         * that creation happen once even under concurrent access.
         */
        public static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        /**
         * Each factory keeps its own counter starting at 1, so UI and background threads are
         * numbered separately and the first thread of each pool is #1.
         */
        private AtomicInteger counter = new AtomicInteger(1);
        private boolean uiPool;

        public NamedThreadFactory(boolean isUiPool) {
            this.uiPool = isUiPool;
        }

        @Override
        public final Thread newThread(Runnable runnable) {
            Thread tasks = null;
            if (uiPool) {
                tasks =
                        new Thread(runnable, "DxOptUiThreadPool#"
                                + counter.getAndIncrement());
            } else {
                tasks =
                        new Thread(runnable, "DxOptBkgThreadPool#"
                                + counter.getAndIncrement());
            }
            return tasks;
        }
    }
}
