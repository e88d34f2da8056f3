/*
 * Runs submitted Callables one at a time, in submission order, on a single pool thread, and
 * returns a Future for each result.
 */
package com.baidu.ds.push.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
* Single-threaded executor for tasks
*
*/
public final class TaskExecutor {

    /**
     * ExecutorService
     */
    private ExecutorService executor;

    /**
     * TaskExecutor
     */
    public TaskExecutor() {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

        // Core and maximum size of 1 with an unbounded queue mean extra tasks wait instead of
        // being rejected. The zero keep-alive has no effect because core threads do not time out.
        executor = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS, queue);
    }

    /**
     * Submit a task
     * @param r
     * @return Future
     */
    public final<T> Future<T> submit(Callable<T> r) {
        return executor.submit(r);
    }
}
