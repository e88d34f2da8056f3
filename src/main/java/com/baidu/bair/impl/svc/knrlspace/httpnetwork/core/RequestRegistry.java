package com.baidu.bair.impl.svc.knrlspace.httpnetwork.core;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * the HTTP/HTTPS registry
 */
final class RequestRegistry {
    int size;
    private String name;

    /**
     * The wait queue
     */
    List waitQueue;

    /**
     * The session list
     */
    ConcurrentHashMap sessionList;
    /**
     * Second tag-to-request map, read by getFallback
     */
    ConcurrentHashMap fallbackUrlToSessionList;
    /**
     * Constructor
     */
    public RequestRegistry(String name) {
        this.name = name;
        waitQueue = new LinkedList();
        sessionList = new ConcurrentHashMap();
        fallbackUrlToSessionList = new ConcurrentHashMap();
    }

    /**
     * Adds the request to the session map under the given tag
     *
     */
    public final void put(String tag, RequestTask r) {
        store(sessionList, tag, r);
    }
    /**
     * Takes the request with the given tag out of the session map
     *
     */
    public final RequestTask get(String tag) {
        return take(sessionList, tag);
    }

    /**
     * Removes and returns the request stored under the URL key; an empty or null URL takes an
     * arbitrary entry, and a missing key gives null.
     */
    public final RequestTask getFallback(String url) {
        return take(fallbackUrlToSessionList, url);
    }

    // Removes and returns the request for the key, or any request when the key is empty
    private static RequestTask take(ConcurrentHashMap map, String key) {
        // Checked first because keys.next() below would throw on an empty map.
        if (map.isEmpty()) {
            return null;
        }
        RequestTask request = null;
        if (null != key && key.length() != 0) {
            request = (RequestTask) map.get(key);
            if (request != null) {
                map.remove(key);
            }
        } else {
            // With no key given, whichever entry the iterator yields first is taken;
            // ConcurrentHashMap gives no ordering, so this is not oldest-first.
            Iterator keys = map.keySet().iterator();
            java.lang.String latKey = (java.lang.String) keys.next();
            request = (RequestTask) map.get(latKey);
            map.remove(latKey);
        }
        return request;
    }


    /**
     * A null request is skipped, and ConcurrentHashMap would also reject it; an existing entry
     * under the same key is replaced.
     */
    static void store(ConcurrentHashMap map, String key, RequestTask r) {
        if (r != null) {
            map.put(key, r);
        }
    }


}
