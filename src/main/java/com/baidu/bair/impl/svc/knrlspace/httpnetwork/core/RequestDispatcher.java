/*
 * Accepts HTTP requests, groups them by scheme, host and port, and passes them to a thread pool
 * from a single dispatch thread. addRequest records each request under its tag and host registry,
 * either at once or after a scheduled delay, and can schedule a forced timeout. cancelRequest, the
 * timeout and delay jobs, and the network-change listener change these maps under one shared lock
 * and then signal the dispatch thread. On each pass the dispatch thread first drains the tasks the
 * executor has finished and routes each by its state to cleanup, requeue or the network-wait map.
 * It then scans every host for ready tasks to start, within a per-host connection limit, and
 * finished tasks come back to it only through the executor's afterExecute hook and the finished
 * queue.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.core;

import android.content.Context;
import android.os.Build;

import com.baidu.bair.ext.svc.httpnetwork.HttpRequest;
import com.baidu.bair.ext.svc.netmonitor.INetChangeListener;
import com.baidu.bair.impl.common.sync.DelayTimer;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.util.HttpLog;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.util.StatsCollector;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.record.ConfigHolder;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors.NetStatusMonitor;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors.NetTypeUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Queues HTTP requests per host and dispatches them to a thread pool,
 * handling delayed start, forced timeout and cancellation.
 */
class RequestDispatcher {
    
    /**
     * Receives network-type changes and moves each parked auto task whose allowed network bits
     * overlap the new type back into its host registry. Example: if the new type has bit 2 set and
     * a task's executing type is 3 (bits 1 and 2), the AND is 2, so the task is requeued and the
     * dispatch thread is woken.
     */
    class NetChangeListener implements INetChangeListener {

        @Override
        public void notifyNetType(int netType) {
            // Both static fields are written before the lock is taken, so prevNetType holds the
            // type seen just before this notification.
            RequestDispatcher.prevNetType = RequestDispatcher.netType;
            RequestDispatcher.netType = netType;
            synchronized (lock) {
                Iterator<String> it = autoTasks.keySet().iterator();
                while (it.hasNext()) {
                    String taskTag = it.next();

                    RequestTask task = (RequestTask) autoTasks.get(taskTag);
                    if (task != null && (RequestDispatcher.netType & task.request.getExecutingNetType()) != 0) {
                        // Removing while iterating the key set is allowed for a ConcurrentHashMap;
                        // its weakly consistent iterator does not throw.
                        autoTasks.remove(taskTag);
                        dispatchThread.requeueTask(task);
                        wakeupSignal.signal();
                    }
                }
            }// end lock
        }
    }
    
    DispatchThread dispatchThread = null;
    RequestExecutor executor = null;
    /**
     * Static, so it is shared by all instances and replaced each time a dispatcher is constructed;
     * getConfig returns whichever one was built last.
     */
    private static ConfigHolder config;
    
    AtomicLong taskSeq;
    AtomicLong initCount = new AtomicLong(0);
    NetStatusMonitor networkTrigger;

    /**
     * Work queue handed to the executor. With an unbounded queue, ThreadPoolExecutor only starts
     * threads up to the core size, and further tasks wait here.
     */
    BlockingQueue waitQueue = null;
    /**
     * Tasks the executor has finished running, added by afterExecute and drained by the dispatch
     * thread at the start of each pass.
     */
    ConcurrentLinkedQueue finishedQueue;

    /**
     * Maps a host key from buildHostKey to the registry that holds that host's pending and running
     * tasks and its connections.
     */
    ConcurrentHashMap hostMap;
    /**
     * Maps each live request tag to its host registry. The entry lasts from addRequest until the
     * task is finished, cancelled while pending, or timed out while waiting, and its presence is
     * what rejects a duplicate tag.
     */
    ConcurrentHashMap tagMap;
    private ConcurrentHashMap autoTasks; // 等待网络变化的自动任务
    private ConcurrentHashMap delayTasks; // 延迟任务
    private ConcurrentHashMap timeoutTasks; // 超时取消任务

    /**
     * Wakes the dispatch thread: every path that adds work or completes a task signals it, and the
     * thread awaits it after each pass.
     */
    DelayTimer wakeupSignal = new DelayTimer();
    
    /**
     * Current network type as a bit set, tested against each request's executing type with a
     * bitwise AND.
     */
    private static int netType;
    private static int prevNetType;
    
    private Context context;
    
    private Object lock = new Object();
    
    public static ConfigHolder getConfig() {
        return config;
    }
    

    /**
     * Builds all maps and the executor and registers the network listener; the dispatch thread is
     * created here but not started.
     */
    public RequestDispatcher(Context context) {
        this.context = context;
        config = new ConfigHolder(this.context);
        this.taskSeq = new AtomicLong(0);
        netType = NetTypeUtil.getNetType(context);
        prevNetType = netType;
        finishedQueue = new ConcurrentLinkedQueue<RequestTask>();

        dispatchThread = new DispatchThread();
        hostMap = new ConcurrentHashMap<String, RequestRegistry>();
        tagMap = new ConcurrentHashMap<String, RequestRegistry>();
        finishedQueue = new ConcurrentLinkedQueue();
        autoTasks = new ConcurrentHashMap<String, RequestTask>();
        delayTasks = new ConcurrentHashMap<String, DelayTask>();
        timeoutTasks = new ConcurrentHashMap<String, TimeoutTask>();
        waitQueue = new LinkedBlockingQueue();
        // Pool sizes and keep-alive come from HttpConfig, and the keep-alive value is read in
        // seconds.
        executor = new RequestExecutor(HttpConfig.getInstance().getThreadCorePoolSize(), HttpConfig.getInstance()
                .getThreadMaxPoolSize(), HttpConfig.getInstance().getThreadKeepAliveTime(), TimeUnit.SECONDS, waitQueue);
        
        
        // allowCoreThreadTimeOut exists from API level 9, so idle core threads can exit only on
        // those devices and stay alive on older ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            executor.allowCoreThreadTimeOut(true);
        }
        
        networkTrigger = NetStatusMonitor.getInstance();
        // The listener is set on a shared monitor instance, so the most recently constructed
        // dispatcher receives the notifications.
        networkTrigger.listener = new NetChangeListener();
    }
    
    
   
    
    private static String buildHostKey(String url) {
        String key = null;
        URL orig = null;
        try {
            orig = new URL(url);
        } catch (MalformedURLException e) {
            HttpLog.debug("url error " + e.toString());
            return "";
        }
        
        int port = orig.getPort();
        if (-1 == port) {
            String protocol = orig.getProtocol();
            if (protocol.equals("http")) {
                port = 80;
            } else if (protocol.equals("https")) {
                port = 443;
            } else {
                port = 0;
            }
        }

        key = orig.getProtocol() + "://" + orig.getHost() + ":" + "" + port;
        return key;
    }
    
    /**
     * Registers a request and returns its tag, or null when the request is null, its URL is
     * malformed, or a request with the same tag is still live. The duplicate check and all map
     * updates run under the lock, so a concurrent cancel or timeout never sees a half-registered
     * request.
     */
    public final String addRequest(HttpRequest request) {
        String taskTag = null;
        
        if (null == request) {
            HttpLog.debug("request is null!!! ");
            StatsCollector.getInstance().increment("100", "2");
            return taskTag;
        }
        
        String hostKey = buildHostKey(request.getUrl());
        if (hostKey.equals("")) {
            HttpLog.debug("add request failed, error url " + hostKey);
            StatsCollector.getInstance().increment("100", "2");
            return taskTag;
        }
        
        synchronized (lock) {
            // Duplicates are detected by tag alone, whatever the URL.
            RequestRegistry registry = (RequestRegistry) tagMap.get(request.getTag());
            if (null != registry) {
                HttpLog.debug("please don't add the same request!");
                StatsCollector.getInstance().increment("100", "2");
                return taskTag;
            }
            // Requests to the same scheme, host and port share one registry, which is created on
            // first use.
            registry = (RequestRegistry) hostMap.get(hostKey);
            if (registry == null) {
                registry = new RequestRegistry(hostKey);
            }
            RequestTask task = new RequestTask(request, this.context);
            taskTag = request.getTag();
            // tagMap is written before the delay branch because a delayed task is later placed by
            // requeueTask, which finds its registry through tagMap.
            hostMap.put(hostKey, registry);
            tagMap.put(taskTag, registry);

            long delayTime = 0L;
            // A delay is only honoured while the forced-timeout deadline (create time +
            // forceTimeout) is still ahead. Example: created at 1000, forceTimeout 500, now 1600
            // gives 1000+500-1600 = -100, so the request is queued at once. A request without a
            // forced timeout of its own keeps HttpRequest's one-day default, so its delay holds.
            if (request.getDelayTime() > 0 && (request.getForceTimeout() + request.getCreateTime() - System.currentTimeMillis() > 0))
                delayTime = request.getDelayTime();
            // A delayed task stays out of the registry, so the dispatch thread cannot start it
            // until DelayTask runs.
            if (delayTime > 0) {
                DelayTask delayTask = new DelayTask(task);
                delayTasks.put(taskTag, delayTask);
                delayTask.future = Scheduler.getInstance().schedule(delayTask, delayTime, TimeUnit.MILLISECONDS);
            } else {
                registry.put(taskTag, task);
            }

            // The timeout is counted from now, independent of any delay, so a delay longer than
            // the forced timeout ends after the timeout has already fired.
            if (request.getForceTimeout() > 0) {
                TimeoutTask timeoutTask = new TimeoutTask(task);
                timeoutTasks.put(taskTag, timeoutTask);
                timeoutTask.future = Scheduler.getInstance().schedule(timeoutTask, request.getForceTimeout(),
                        TimeUnit.MILLISECONDS);
            }

            // Signalled even for a delayed request; the dispatch thread then simply finds nothing
            // new to start.
            wakeupSignal.signal();
            HttpLog.debug("add request success, taskTag " + taskTag);
            StatsCollector.getInstance().increment("100", "1");
            return taskTag;
        }
    }
    
    /**
     * Scheduled job that moves a delayed task into its host registry. Its state is 1 while
     * waiting, 2 once cancelRequest has cancelled it, and 3 after it has run. run and
     * cancelRequest both hold the lock, so only state 1 leads to a requeue.
     */
    private final class DelayTask implements Runnable {

        RequestTask request;
        int state; 
        ScheduledFuture future;

        public DelayTask(RequestTask request) {
            this.request = request;
            state = 1; // waiting for the delay to pass
        }

        @Override
        public final void run() {
            synchronized (RequestDispatcher.this.lock) {
                switch (state) {
                case 1:
                    HttpLog.debug("run delay task: " + request.request.getTag());
                    RequestDispatcher.this.dispatchThread.requeueTask(request);
                    RequestDispatcher.this.wakeupSignal.signal();
                    state = 3;
                    break;

                default:
                    break;
                }//end switch
                
                // Removed in every state, so a run that arrives after cancellation still clears
                // the map entry.
                delayTasks.remove(request.request.getTag());

            }//end lock
        }
    }
    
    /**
     * Carries out a cancellation on the scheduler: it marks the task with state 3 and releases it.
     * When cancelNow is true the task was not running, so finish is called here; a running task is
     * finished when it comes back through the finished queue, where state 3 falls to the default
     * branch and finishTask clears its tag.
     */
    private final class CancelTask implements Runnable {

        private RequestTask request = null;
        private boolean cancelNow = false;

        public CancelTask(RequestTask request, boolean cancelNow) {
            this.request = request;
            this.cancelNow = cancelNow;
        }

        @Override
        public final void run() {
            RequestTask task = request;
            task.setState(3);
            task.release();

            if (cancelNow) {
                request.finish();
            }
        }

    }

    /**
     * Enforces the forced timeout. A task still waiting in its registry loses its tag entry, gets
     * state 6 and is run at once on the scheduler. A task recorded as running gets state 6 and is
     * released. Otherwise the tag is taken as a parked auto task and dropped from autoTasks, and
     * these last two cases also call finish.
     */
    private final class TimeoutTask implements Runnable {

        public ScheduledFuture future;
        private RequestTask request = null;

        public TimeoutTask(RequestTask request) {
            this.request = request;
        }

        @Override
        public final void run() {
            if (null != request) {
                String tag = request.request.getTag();
                HttpLog.debug("taskTag " + tag);
                synchronized (lock) {
                    RequestRegistry registry = (RequestRegistry) tagMap.get(tag);
                    if (null != registry) {

                        RequestTask task = registry.get(tag);
                        if (task != null) {
                            tagMap.remove(tag);
                            HttpLog.debug("request is wait, run now");

                            task.setState(6);
                            // Runs on the scheduler rather than the executor, so this run does not
                            // pass through afterExecute or the finished queue.
                            Scheduler.getInstance().schedule(task, 0, TimeUnit.MILLISECONDS);

                        } else {
                            if (registry.fallbackUrlToSessionList.get(tag) != null) {
                                HttpLog.debug("request is runing, notify it");

                                RequestTask tsk = request;
                                tsk.setState(6);
                                tsk.release();

                            } else { // it's auto task
                                HttpLog.debug("request is a auto task, remove it");
                                autoTasks.remove(tag);
                            }

                            // Exceptions from finish are swallowed so that the timeout entry below
                            // is still removed.
                            try {
                                request.finish();
                            } catch (Exception ex) {
                            }

                        }
                    }

                }
                // Done outside the lock; finishTask may already have removed and cancelled this
                // entry.
                timeoutTasks.remove(tag);
            }
        }

    }

    /**
     * The only consumer of the finished queue and the only place tasks are handed to the executor.
     */
    final class DispatchThread extends Thread{

        Iterator hostIterator;
        
        /**
         * Clears a completed task: drops its tag so the same tag can be added again, and cancels
         * its pending forced timeout. Nothing happens if the tag is already gone, for example
         * after a cancel or timeout.
         */
        private void finishTask(RequestTask task) {
            String taskTag = task.request.getTag();

            RequestRegistry registry = (RequestRegistry) tagMap.get(taskTag);
            if (null == registry)
                return;

            tagMap.remove(taskTag);

            if (registry.getFallback(taskTag) == null) {
                HttpLog.debug("Bug!!! Task is not exited in waitMap");
            }

            TimeoutTask timeoutTask = (TimeoutTask) timeoutTasks.get(taskTag);
            if (null != timeoutTask) {
                Scheduler.getInstance().cancel(timeoutTask.future);
                timeoutTasks.remove(taskTag);
            }
        }
        
        /**
         * Puts a task back into its registry, ready for dispatch, with state 0 and result code 0.
         * The task's tag must still be in tagMap, since the registry is looked up there.
         */
        public final void requeueTask(RequestTask task) {
            String tag = task.request.getTag();
            RequestRegistry registry = (RequestRegistry) tagMap.get(tag); 

            registry.getFallback(tag);
            task.result.what = 0;
            task.setState(0);
            
            registry.put(tag, task);
        }
        
        
        @Override
        public final void run() {
            while (!isInterrupted()) {

                RequestTask task = null;
                do {
                    task = (RequestTask) finishedQueue.poll();
                    if (task != null) {
                        HttpConnection conn = task.connection;
                        if (null != conn) {
                            // A connection whose timeout field is 2 is reset to 0, the value the
                            // dispatcher looks for when it reuses a connection for this host.
                            switch (conn.timeout) {
                            case 2:
                                conn.setTimeout(0);
                                break;
                            default:
                                break;
                            }//end switch
                        }//end if
                        
                        task.detachConnection();
                        
                        // Routes by completion state: 2 and unknown states are cleaned up, 4 and 8
                        // are retried, 5 is left untouched, and 7 parks the task until a matching
                        // network change.
                        switch (task.state) {
                        case 2:
                            finishTask(task);
                            break;
                        case 4:
                        case 8: {
                            requeueTask(task);
                            break;
                        }
                        case 5: {
                            break;
                        }
                        // Parked only while its tag is still live, so a task cancelled in the
                        // meantime is not revived by a later network change.
                        case 7:
                            String tag = task.request.getTag();
                            RequestRegistry registry = (RequestRegistry) tagMap.get(tag);
                            if (null != registry) {
                                /* not existed in cache map */
                                if (registry.getFallback(tag) == null) {
                                    HttpLog.debug("Bug!!! Task is not exited in waitMap");
                                }

                                /* this task is auto push request, waiting for netchange */
                                autoTasks.put(tag, task);
                            }
                            
                            break;
                        default:
                            finishTask(task);
                            break;
                        }//end switch
                        
                    }//end if 
                } while (task != null);

                // Weakly consistent iteration, so hosts registered during this pass may be picked
                // up now or on the next wake-up.
                hostIterator = hostMap.keySet().iterator();
                while (hostIterator.hasNext()) {

                    String nextKey = (String) hostIterator.next();
                    //search ready queue
                    RequestRegistry reg = (RequestRegistry) hostMap.get(nextKey);
                    ConcurrentHashMap sessions = reg.sessionList;
                    
                    synchronized (RequestDispatcher.this.lock) {
                        Iterator iterator = sessions.keySet().iterator();
                        
                        while (iterator.hasNext()) {
                            String taskTag = (String) iterator.next();
                            RequestTask request = (RequestTask) sessions.get(taskTag);

                            // Only state-0 tasks are ready; running, parked or timed-out entries
                            // are skipped.
                            if (request.state != 0)
                                continue;

                            int count = reg.size;
                            // The per-host limit is read again for each task, and a value of 0 or
                            // below, or above 100, falls back to 5. Example: a setting of 120
                            // allows 5 connections.
                            int maxPerHost = (Integer) HttpConfig.getInstance().values.get("httpnetwork_connection_max_request_per_host");
                            if (maxPerHost <= 0 || maxPerHost > 100) {
                                maxPerHost = 5;
                            }
                            HttpConnection connection = null;
                            // At the limit, an existing connection whose timeout is 0 is reused;
                            // below it, a fresh connection is created, counted in reg.size and
                            // added to the host's connection list.
                            if (count >= maxPerHost) {
                                /* find a idle connection */
                                ListIterator connIterator = reg.waitQueue.listIterator();

                                while (connIterator.hasNext()) {
                                    HttpConnection conn = (HttpConnection) connIterator.next();
                                    if (conn.timeout == 0) {
                                        connection = conn;
                                        break;
                                    }
                                }

                            } else {
                                //one request for one connection
                                connection = new HttpConnection();
                                reg.size++;

                                reg.waitQueue.add(connection);
                            }

                            if (null == connection) {
                                /* all task is performing or all connection are using */
                                StatsCollector.getInstance().increment("200", "2");
                                // The break leaves only this host's loop; its remaining ready
                                // tasks wait for the next pass while the other hosts are still
                                // scanned.
                                break;
                            }
                            
                            HttpLog.debug("add new task: " + taskTag);

                            // Setting the connection to 1 keeps it from being picked as idle by
                            // another ready task in the same pass.
                            connection.setTimeout(1);
                            request.setConnection(connection);
                            // Recorded as running before execution, which is how cancelRequest and
                            // TimeoutTask tell a running task from a waiting one.
                            RequestRegistry.store(reg.fallbackUrlToSessionList, taskTag, request);

                            RequestTask requestTask = reg.get(taskTag);

                            //dispatch request
                            executor.execute(requestTask);
                            StatsCollector.getInstance().increment("200", "1");
                            
                        }//end while
                    }//end lock
                    
                }//end while 

                HttpLog.debug("dispatch thread wait");
                // Blocks until a producer or afterExecute signals new work.
                wakeupSignal.await();
                HttpLog.debug("dispatch thread run");
               
            }//end while
            
        }//end run
        
    }

    /**
     * Thread pool whose workers are held before each task while paused is set, and which reports
     * every finished task back to the dispatch thread.
     */
    final class RequestExecutor extends ThreadPoolExecutor {

        private boolean paused;
        private ReentrantLock pauseLock = new ReentrantLock();
        private Condition resumeCondition = pauseLock.newCondition();

        public RequestExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                BlockingQueue workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        @Override
        protected final void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);

            pauseLock.lock();
            try {
                while (paused) {
                    // An interruption ends the wait and sets the worker's interrupt flag again
                    // instead of throwing.
                    resumeCondition.await();
                }
            } catch (InterruptedException ie) {
                t.interrupt();

            } finally {
                pauseLock.unlock();
            }
        }

        @Override
        protected final void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);

            // Every runnable submitted here is a RequestTask, so the cast holds; adding it and
            // then signalling lets the dispatch thread route the result on its next pass.
            RequestTask task = (RequestTask) r;
            finishedQueue.add(task);
            wakeupSignal.signal();

        }
    }


    /**
     * Cancels a request by tag and returns whether one was found. Under the lock it checks, in
     * order, the running set, the host registry's pending tasks, the parked auto tasks and the
     * delayed tasks. The actual release runs later on the scheduler through CancelTask.
     */
    public final boolean cancelRequest(String tag) {

        if (null == tag) {
            StatsCollector.getInstance().increment("900", "2");
            return false;
        }

        boolean needCheck = false;

        RequestTask request = null;
        synchronized (lock) {
            RequestRegistry registry = (RequestRegistry) tagMap.get(tag);
            if (null == registry) {
                HttpLog.debug("request don't exists");
                StatsCollector.getInstance().increment("900", "2");
                return false;
            }

            request = (RequestTask) registry.fallbackUrlToSessionList.get(tag);
            if (request != null) {
                // A running task keeps its tag entry so that finishTask can clean it up when the
                // executor hands it back.
                needCheck = false;
            } else { // not running
                tagMap.remove(tag);
                request = registry.get(tag);
                if (request != null) {
                    needCheck = true;

                } else {
                    request = (RequestTask) autoTasks.get(tag);
                    if (request != null) {
                        autoTasks.remove(tag);
                        needCheck = true;

                    } else {
                        DelayTask delayTask = null;
                        delayTask = (DelayTask) delayTasks.get(tag);
                        // Reaching this point assumes the tag is a pending delayed task; if the
                        // delay entry is gone, there is nothing left to cancel.
                        request = null == delayTask ? null : delayTask.request;
                        int old = null == delayTask ? 0 : delayTask.state;
                        switch (old) {
                        // Only a delay that is still waiting is cancelled, and state 2 stops a run
                        // already blocked on the lock from requeueing the task.
                        case 1:
                            delayTask.state = 2; // cancelled
                            Scheduler.getInstance().cancel(delayTask.future);
                            delayTasks.remove(delayTask.request.request.getTag());
                            break;

                        default:
                            // ignore
                            break;
                        }

                        needCheck = true;
                    }

                }

            }

        }// end lock

        // Returning true only means that a CancelTask was scheduled.
        if (null != request) {
            CancelTask task = new CancelTask(request, needCheck);

            Scheduler.getInstance().schedule(task, 0, TimeUnit.MICROSECONDS);
            HttpLog.debug("cancel request success!");
            StatsCollector.getInstance().increment("900", "1");
            return true;

        } else {
            StatsCollector.getInstance().increment("900", "2");
            HttpLog.debug("request don't exists");
            return false;
        }

    }
    
    
}
