/*
 * Lazily created singleton wrapping one scheduled executor. Because the executor has one thread,
 * scheduled tasks run one at a time, never in parallel.
 */
package com.baidu.dusecurity.module.trojan.config;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * One scheduled executor for the home page timers (the moon pulse).
 */
public final class TaskScheduler {
    private static TaskScheduler instance;

    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Synchronized, so concurrent first calls still create a single instance and a single executor
     * thread.
     */
    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }
}
