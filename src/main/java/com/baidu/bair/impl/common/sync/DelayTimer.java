/*
 * Keeps one boolean flag under the object's monitor. signal and its aliases set the flag and wake
 * all waiters, and each await clears it on the way out, so one signal releases exactly one waiter
 * even though all of them wake.
 */
package com.baidu.bair.impl.common.sync;

/**
 * Auto-reset event: a waiter blocks until the event is signalled (or its time runs out) and
 * consumes the signal. A signal given while nobody waits is kept for the next waiter.
 */
public class DelayTimer {
    private boolean signalled;

    /** Blocks until signalled, without time limit. */
    public synchronized void await() {
        // The loop guards against spurious wake-ups and against another woken waiter having taken
        // the signal first.
        while (!signalled) {
            try {
                wait();
            } catch (InterruptedException e) {
                // On interrupt the thread's interrupt flag is set again, and the method returns
                // without taking the signal.
                Thread.currentThread().interrupt();
                return;
            }
        }
        signalled = false;
    }

    /** Blocks until signalled or timeoutMs have passed; true when signalled. */
    public synchronized boolean await(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!signalled) {
            // The remaining time is worked out again after each wake-up, e.g. a 500 ms wait woken
            // after 200 ms waits 300 ms more.
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        signalled = false;
        return true;
    }

    public boolean waitFor(long timeoutMs) {
        return await(timeoutMs);
    }

    /** Waits for the next signal, then clears it (the loop's idle wait). */
    public void reset() {
        await();
    }

    public synchronized void signal() {
        signalled = true;
        notifyAll();
    }

    public void notifyWaiters() {
        signal();
    }

    public void release() {
        signal();
    }

    public void cancel() {
        signal();
    }
}
