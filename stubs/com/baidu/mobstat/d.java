package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the stats service facade of the outside stats SDK (release-build name
 * com.baidu.mobstat.d), which is not served. It records the calls in memory instead of sending
 * them: channel, start, page resume/pause and events (id, label).
 */
public final class d {
    /** One recorded call: "channel", "start", "resume", "pause" or "event". */
    public static final class Record {
        public final String kind;
        public final String name;
        public final String label;

        Record(String kind, String name, String label) {
            this.kind = kind;
            this.name = name;
            this.label = label;
        }
    }

    private static final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());
    private static String channel;

    private d() {
    }

    /** Sets the app channel. */
    public static void a(Context context, String channelName) {
        channel = channelName;
        add("channel", channelName, null);
    }

    /** Turns on the SDK's exception log. */
    public static void a() {
        add("exceptionlog", null, null);
    }

    /** Starts the stats session. */
    public static void c(Context context) {
        add("start", context.getPackageName(), channel);
    }

    /** Page shown (onResume). */
    public static void a(Context context) {
        add("resume", context.getClass().getName(), null);
    }

    /** Page left (onPause). */
    public static void b(Context context) {
        add("pause", context.getClass().getName(), null);
    }

    /** Event with its id and label. */
    public static void a(Context context, String eventId, String label) {
        add("event", eventId, label);
    }

    public static List<Record> records() {
        synchronized (records) {
            return new ArrayList<Record>(records);
        }
    }

    public static void clear() {
        records.clear();
    }

    private static void add(String kind, String name, String label) {
        records.add(new Record(kind, name, label));
        LogUtil.debug(kind + " " + name + (label == null ? "" : " " + label));
    }
}
