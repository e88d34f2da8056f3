package com.baidu.bair.impl.svc.knrlspace.httpnetwork.core;

import android.content.Context;
import android.os.Build;

import com.baidu.bair.ext.svc.httpnetwork.HttpRequest;
import com.baidu.bair.ext.svc.httpnetwork.IHttpNetworkSvc;
import com.baidu.bair.impl.svc.knrlspace.ServiceFramework;

import java.util.concurrent.TimeUnit;

/**
 * HTTP Network Service Implement Class
 *
 */
public final class HttpNetworkService implements IHttpNetworkSvc {

    /**
     * Android context passed to Init
     */
    private Context context;

    public HttpNetworkService() {
    }

    /**
     * Add a new http request to the network layer.
     * HTTPS requests to the service URL get the expected certificate subject.
     *
     * @param request request
     * @return tag
     */
    @Override
    public final String add(HttpRequest request) {
        // set subject
        if (request.getUrl().substring(0, 5).toLowerCase().equals("https")
                && request.getUrl().equals(
                        ServiceFramework.InstanceHolder.get().runtime.getServiceUrl())) {
            request.setSubjectStr("CN=s.m.service.example, OU=software research department, O=\"Example Corp.\", L=Example City, ST=Example State, C=CN");
        }
        // context is null until Init has been called.
        return HttpRequestManager.getInstance(context).add(request);
    }
    /**
     * Add a new http request to the network layer.
     *
     * @param request request
     *
     *@return tag
     */
    @Override
    public final String addWithFileCache(HttpRequest request) {
        return HttpRequestManager.getInstance(context).add(request);
    }

    /**
     * cancel an exist request.@see {@link HttpNetworkService#add(HttpRequest)}
     *
     * @param tag http request's identity
     * @return <b>true</b> if identity is exist and cancel it successfully.<br>
     *         <b>false</b> the identifier does not exist or unable to cancel.
     *
     */
    @Override
    public final boolean cancel(String tag) {
        return HttpRequestManager.getInstance(context).dispatcher.cancelRequest(tag);
    }

    /**
     * init NetworkService with context; the first call starts the dispatcher
     *
     * @param ctx
     *        android Context
     * @return <b>0</b> always
     *
     */
    @Override
    public final int Init(Context ctx) {
        context = ctx;
        RequestDispatcher dispatcher = HttpRequestManager.getInstance(context).dispatcher;
        if (dispatcher.initCount.incrementAndGet() == 1L) {
            // keep-alive is turned off below API level 8
            if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                System.setProperty("http.keepAlive", "false");
            }
            // A thread runs only once, so a cycle after an UnInit starts a new dispatch thread and
            // listens to network changes again.
            if (dispatcher.dispatchThread.getState() != Thread.State.NEW) {
                dispatcher.dispatchThread = dispatcher.new DispatchThread();
                dispatcher.networkTrigger.listener = dispatcher.new NetChangeListener();
            }
            dispatcher.dispatchThread.start();
            // A pool left shut down by an earlier UnInit cannot be restarted, so a new one is
            // built with the current config sizes on the same work queue.
            if (dispatcher.executor.isShutdown() || dispatcher.executor.isTerminated()) {
                dispatcher.executor = dispatcher.new RequestExecutor(
                        HttpConfig.getInstance().getThreadCorePoolSize(),
                        HttpConfig.getInstance().getThreadMaxPoolSize(),
                        HttpConfig.getInstance().getThreadKeepAliveTime(),
                        TimeUnit.SECONDS, dispatcher.waitQueue);
            }
        }
        return 0;
    }

    /**
     * UnInit NetworkService; the last call stops the dispatcher and clears its queues
     *
     */
    @Override
    public final void UnInit() {
        RequestDispatcher dispatcher = HttpRequestManager.getInstance(context).dispatcher;
        // Only the last UnInit stops work; shutdownNow interrupts running tasks, and the queues
        // are cleared after that so nothing queued runs later.
        if (dispatcher.initCount.decrementAndGet() == 0L) {
            dispatcher.dispatchThread.interrupt();
            dispatcher.networkTrigger.stop();
            dispatcher.executor.shutdownNow();
            dispatcher.tagMap.clear();
            dispatcher.finishedQueue.clear();
            dispatcher.hostMap.clear();
            dispatcher.waitQueue.clear();
        }
    }
}
