/*
 * Creates one process-wide dispatcher on the first getInstance call, using that call's context;
 * contexts passed later are ignored. add passes a request to the dispatcher and returns the string
 * the dispatcher gives back.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.core;

import android.content.Context;

import com.baidu.bair.ext.svc.httpnetwork.HttpRequest;

/**
 * Owner of the kernel's one request dispatcher.
 */
final class HttpRequestManager {
    private static HttpRequestManager instance;

    final RequestDispatcher dispatcher;

    private HttpRequestManager(Context context) {
        dispatcher = new RequestDispatcher(context);
    }

    static synchronized HttpRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpRequestManager(context);
        }
        return instance;
    }

    String add(HttpRequest request) {
        return dispatcher.addRequest(request);
    }
}
