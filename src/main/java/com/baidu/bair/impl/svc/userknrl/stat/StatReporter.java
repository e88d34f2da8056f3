/*
 * Pairs a fixed InfoCallback with the StatInfo record the services fill for each event. The
 * callback is final, so it is set once at construction. StatInfo is a plain mutable holder: every
 * field is public, there is no validation, strings default to null and numbers to 0 until a
 * service sets them.
 */
package com.baidu.bair.impl.svc.userknrl.stat;

import com.baidu.bair.ext.AppSoftInfo;

/**
 * Holds the callback that turns a stat event into a core-engine report.
 */
public final class StatReporter {
    public final InfoCallback callback;

    public StatReporter(InfoCallback callback) {
        this.callback = callback;
    }

    /**
     * One stat event (cloud-control result, module update result) as the services fill it.
     */
    public static class StatInfo {
        public AppSoftInfo info;
        public AppSoftInfo appInfo;
        public String type;
        public String tid;
        public String requestTime;
        public String responseTime;
        public String listenerName;
        public String serviceId;
        public String callbackName;
        public String timestamp;
        public String checkTime;
        public String finishTime;
        public int success;
        public int updateResult;
        public int state;
        public String netType;
        public String carrier;
        public String screen;
        public String model;
        public String osVersion;
        /**
         * The only long field; holds a duration in milliseconds.
         */
        public long durationMs;
    }
}
