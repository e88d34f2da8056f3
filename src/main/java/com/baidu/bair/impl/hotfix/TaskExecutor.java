/*
 * Schedules a task's runnable once on the reporter's scheduled executor, after delayMs
 * milliseconds. The core must already have its reporter when submit runs.
 */
package com.baidu.bair.impl.hotfix;

import java.util.concurrent.TimeUnit;

/**
 * Runs core-engine tasks on the report executor, after the task's delay.
 */
public final class TaskExecutor {
    public static final class Task {
        public Runnable runnable;
        public long delayMs;
        public int type;
    }

    private final ServiceCore core;

    TaskExecutor(ServiceCore core) {
        this.core = core;
    }

    public void submit(Task task) {
        core.reporter.executor.schedule(task.runnable, task.delayMs, TimeUnit.MILLISECONDS);
    }
}
