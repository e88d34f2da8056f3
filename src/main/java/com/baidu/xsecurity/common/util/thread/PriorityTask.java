/*
 * Wraps a Runnable with a priority and an enqueue time so a PriorityBlockingQueue can order it,
 * and runs it on a background-priority thread.
 */
package com.baidu.xsecurity.common.util.thread;

import android.os.Process;
import android.os.SystemClock;

public final class PriorityTask implements Comparable, Runnable {
    private int priority = 5;
    private Runnable task;
    private boolean uiTask;
    public long enqueuedAt;

    @Override
    public final int compareTo(Object obj) {
        PriorityTask another = (PriorityTask) obj;
        return priority < another.priority ? -1 : (priority > another.priority ? 1
                : enqueuedAt < another.enqueuedAt ? -1 : (enqueuedAt > another.enqueuedAt ? 1 : 0));
    }

    public PriorityTask(Runnable pTask, int pPriority) {
        task = pTask;
        priority = pPriority;
        uiTask = false;
    }

    /**
     * UI tasks keep the default priority 5, so among themselves they are ordered only by enqueue
     * time.
     */
    public PriorityTask(Runnable pTask, boolean pUiTask) {
        task = pTask;
        uiTask = pUiTask;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        long pTime = SystemClock.elapsedRealtime();
        task.run();
        long aTime = SystemClock.elapsedRealtime();
        // The reference is dropped after running, so an instance runs its task only once.
        task = null;
    }
}
