/*
 * Counts events in a fixed two-level table under a single lock. Groups are keyed "100" through
 * "900", and each has its own count plus child counters keyed by small numbers. increment bumps
 * either the group count or one child counter. report flattens every count into an Integer-keyed
 * map of decimal strings, zeroes the table in the same locked step, and submits the snapshot as a
 * MergeTask to Relay. Relay can merge queued tasks of the same type by summing matching entries.
 * durationBucket turns an elapsed time into child keys "3" to "10", for use as the subKey.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.util;

import com.baidu.bair.impl.svc.dispatch.Relay;

import java.util.HashMap;
import java.util.Iterator;

public class StatsCollector {
    /**
     * Maps group key strings to Group objects. It is filled only in the constructor, so increment
     * silently ignores any key not created there.
     */
    private HashMap buckets;
    /**
     * Guards every read and write of the counts, in both increment and snapshotAndReset.
     */
    private Object lock = new Object();
    private static StatsCollector instance;

    /**
     * A mutable holder, so a child count can be bumped in place through the map without putting a
     * new value back.
     */
    private final class Counter {
        public long value;

        public Counter() {
            value = 0;
        }
    }

    /**
     * Holds the group's own count, which an empty subKey bumps, and its child counters keyed by
     * subKey strings.
     */
    private final class Group {
        public String key;
        public long count;
        public HashMap children;

        private Group() {
            children = new HashMap();
        }
    }

    /**
     * Lazy singleton: the second null check inside the class lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static StatsCollector getInstance() {
        if (instance == null) {
            synchronized (StatsCollector.class) {
                if (instance == null) {
                    instance = new StatsCollector();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the fixed table. Groups "100", "200" and "900" get children "1" and "2"; groups "300"
     * to "800" get children "1" to "18". The order of the puts, such as "13" before "12", has no
     * effect in a HashMap.
     */
    private StatsCollector() {
        buckets = new HashMap();
        String key;
        String subKey;
        Group group;
        key = "100";
        group = new Group();
        group.key = key;
        group.count = 0;
        // The group goes into the map before its children are added; this works because the map
        // holds the same object that is filled afterwards.
        buckets.put(key, group);
        subKey = "1";
        group.children.put(subKey, new Counter());
        subKey = "2";
        group.children.put(subKey, new Counter());

        key = "200";
        group = new Group();
        group.key = key;
        group.count = 0;
        buckets.put(key, group);
        subKey = "1";
        group.children.put(subKey, new Counter());
        subKey = "2";
        group.children.put(subKey, new Counter());

        key = "300";
        group = new Group();
        group.key = key;
        group.count = 0;
        buckets.put(key, group);
        subKey = "1";
        group.children.put(subKey, new Counter());
        subKey = "2";
        group.children.put(subKey, new Counter());
        subKey = "3";
        group.children.put(subKey, new Counter());
        subKey = "4";
        group.children.put(subKey, new Counter());
        subKey = "5";
        group.children.put(subKey, new Counter());
        subKey = "6";
        group.children.put(subKey, new Counter());
        subKey = "7";
        group.children.put(subKey, new Counter());
        subKey = "8";
        group.children.put(subKey, new Counter());
        subKey = "9";
        group.children.put(subKey, new Counter());
        subKey = "10";
        group.children.put(subKey, new Counter());
        subKey = "11";
        group.children.put(subKey, new Counter());
        subKey = "13";
        group.children.put(subKey, new Counter());
        subKey = "12";
        group.children.put(subKey, new Counter());
        subKey = "14";
        group.children.put(subKey, new Counter());
        subKey = "15";
        group.children.put(subKey, new Counter());
        subKey = "16";
        group.children.put(subKey, new Counter());
        subKey = "17";
        group.children.put(subKey, new Counter());
        subKey = "18";
        group.children.put(subKey, new Counter());

        key = "400";
        group = new Group();
        group.key = key;
        group.count = 0;
        buckets.put(key, group);
        subKey = "1";
        group.children.put(subKey, new Counter());
        subKey = "2";
        group.children.put(subKey, new Counter());
        subKey = "3";
        group.children.put(subKey, new Counter());
        subKey = "4";
        group.children.put(subKey, new Counter());
        subKey = "5";
        group.children.put(subKey, new Counter());
        subKey = "6";
        group.children.put(subKey, new Counter());
        subKey = "7";
        group.children.put(subKey, new Counter());
        subKey = "8";
        group.children.put(subKey, new Counter());
        subKey = "9";
        group.children.put(subKey, new Counter());
        subKey = "10";
        group.children.put(subKey, new Counter());
        subKey = "11";
        group.children.put(subKey, new Counter());
        subKey = "13";
        group.children.put(subKey, new Counter());
        subKey = "12";
        group.children.put(subKey, new Counter());
        subKey = "14";
        group.children.put(subKey, new Counter());
        subKey = "15";
        group.children.put(subKey, new Counter());
        subKey = "16";
        group.children.put(subKey, new Counter());
        subKey = "17";
        group.children.put(subKey, new Counter());
        subKey = "18";
        group.children.put(subKey, new Counter());

        key = "500";
        group = new Group();
        group.key = key;
        group.count = 0;
        buckets.put(key, group);
        subKey = "1";
        group.children.put(subKey, new Counter());
        subKey = "2";
        group.children.put(subKey, new Counter());
        subKey = "3";
        group.children.put(subKey, new Counter());
        subKey = "4";
        group.children.put(subKey, new Counter());
        subKey = "5";
        group.children.put(subKey, new Counter());
        subKey = "6";
        group.children.put(subKey, new Counter());
        subKey = "7";
        group.children.put(subKey, new Counter());
        subKey = "8";
        group.children.put(subKey, new Counter());
        subKey = "9";
        group.children.put(subKey, new Counter());
        subKey = "10";
        group.children.put(subKey, new Counter());
        subKey = "11";
        group.children.put(subKey, new Counter());
        subKey = "13";
        group.children.put(subKey, new Counter());
        subKey = "12";
        group.children.put(subKey, new Counter());
        subKey = "14";
        group.children.put(subKey, new Counter());
        subKey = "15";
        group.children.put(subKey, new Counter());
        subKey = "16";
        group.children.put(subKey, new Counter());
        subKey = "17";
        group.children.put(subKey, new Counter());
        subKey = "18";
        group.children.put(subKey, new Counter());

        key = "600";
        group = new Group();
        group.key = key;
        group.count = 0;
        buckets.put(key, group);
        subKey = "1";
        group.children.put(subKey, new Counter());
        subKey = "2";
        group.children.put(subKey, new Counter());
        subKey = "3";
        group.children.put(subKey, new Counter());
        subKey = "4";
        group.children.put(subKey, new Counter());
        subKey = "5";
        group.children.put(subKey, new Counter());
        subKey = "6";
        group.children.put(subKey, new Counter());
        subKey = "7";
        group.children.put(subKey, new Counter());
        subKey = "8";
        group.children.put(subKey, new Counter());
        subKey = "9";
        group.children.put(subKey, new Counter());
        subKey = "10";
        group.children.put(subKey, new Counter());
        subKey = "11";
        group.children.put(subKey, new Counter());
        subKey = "13";
        group.children.put(subKey, new Counter());
        subKey = "12";
        group.children.put(subKey, new Counter());
        subKey = "14";
        group.children.put(subKey, new Counter());
        subKey = "15";
        group.children.put(subKey, new Counter());
        subKey = "16";
        group.children.put(subKey, new Counter());
        subKey = "17";
        group.children.put(subKey, new Counter());
        subKey = "18";
        group.children.put(subKey, new Counter());

        key = "700";
        group = new Group();
        group.key = key;
        group.count = 0;
        buckets.put(key, group);
        subKey = "1";
        group.children.put(subKey, new Counter());
        subKey = "2";
        group.children.put(subKey, new Counter());
        subKey = "3";
        group.children.put(subKey, new Counter());
        subKey = "4";
        group.children.put(subKey, new Counter());
        subKey = "5";
        group.children.put(subKey, new Counter());
        subKey = "6";
        group.children.put(subKey, new Counter());
        subKey = "7";
        group.children.put(subKey, new Counter());
        subKey = "8";
        group.children.put(subKey, new Counter());
        subKey = "9";
        group.children.put(subKey, new Counter());
        subKey = "10";
        group.children.put(subKey, new Counter());
        subKey = "11";
        group.children.put(subKey, new Counter());
        subKey = "13";
        group.children.put(subKey, new Counter());
        subKey = "12";
        group.children.put(subKey, new Counter());
        subKey = "14";
        group.children.put(subKey, new Counter());
        subKey = "15";
        group.children.put(subKey, new Counter());
        subKey = "16";
        group.children.put(subKey, new Counter());
        subKey = "17";
        group.children.put(subKey, new Counter());
        subKey = "18";
        group.children.put(subKey, new Counter());

        key = "800";
        group = new Group();
        group.key = key;
        group.count = 0;
        buckets.put(key, group);
        subKey = "1";
        group.children.put(subKey, new Counter());
        subKey = "2";
        group.children.put(subKey, new Counter());
        subKey = "3";
        group.children.put(subKey, new Counter());
        subKey = "4";
        group.children.put(subKey, new Counter());
        subKey = "5";
        group.children.put(subKey, new Counter());
        subKey = "6";
        group.children.put(subKey, new Counter());
        subKey = "7";
        group.children.put(subKey, new Counter());
        subKey = "8";
        group.children.put(subKey, new Counter());
        subKey = "9";
        group.children.put(subKey, new Counter());
        subKey = "10";
        group.children.put(subKey, new Counter());
        subKey = "11";
        group.children.put(subKey, new Counter());
        subKey = "13";
        group.children.put(subKey, new Counter());
        subKey = "12";
        group.children.put(subKey, new Counter());
        subKey = "14";
        group.children.put(subKey, new Counter());
        subKey = "15";
        group.children.put(subKey, new Counter());
        subKey = "16";
        group.children.put(subKey, new Counter());
        subKey = "17";
        group.children.put(subKey, new Counter());
        subKey = "18";
        group.children.put(subKey, new Counter());

        key = "900";
        group = new Group();
        group.key = key;
        group.count = 0;
        buckets.put(key, group);
        subKey = "1";
        group.children.put(subKey, new Counter());
        subKey = "2";
        group.children.put(subKey, new Counter());
    }

    public final void increment(String key, String subKey) {
        synchronized (lock) {
            Group group = (Group) buckets.get(key);
            if (group != null) {
                // An empty subKey counts at group level; any other subKey bumps the matching
                // child, and a subKey the group lacks is ignored.
                if (subKey.equals("")) {
                    group.count++;
                } else if (subKey != null) {
                    Counter counter = (Counter) group.children.get(subKey);
                    if (counter != null) {
                        counter.value ++;
                    }
                }
            }
        }
    }

    /**
     * Maps elapsed milliseconds to a child key using exclusive upper bounds. For example, 150 ms
     * goes past the checks at 10 and 100 and stops at 200, giving "5"; exactly 10 ms gives "4";
     * 5000 ms or more gives "10". Only groups "300" to "800" have children "3" to "10", so these
     * keys are ignored in the other groups. If end precedes begin, the result is null.
     */
    public static String durationBucket(long begin, long end) {
        if (end < begin) {
            return null;
        }

        long milliseconds = end - begin;
        String ret = "";
        if (milliseconds < 10) {
            ret = "3";
        } else if (milliseconds < 100) {
            ret = "4";
        } else if (milliseconds < 200) {
            ret = "5";
        } else if (milliseconds < 500) {
            ret = "6";
        } else if (milliseconds < 1000) {
            ret = "7";
        } else if (milliseconds < 2000) {
            ret = "8";
        } else if (milliseconds < 5000) {
            ret = "9";
        } else {
            ret = "10";
        }

        return ret;
    }

    /**
     * Flattens the table into Integer keys. A group count goes under its own number, so group
     * "300" becomes 300. A child goes under the group number plus the child number, so "300" with
     * child "5" becomes 305. Children stop at 18, so no child key reaches the next group's hundred
     * and keys never collide. Values are decimal strings. Reading and zeroing happen inside one
     * lock, so no increment is lost between the copy and the reset.
     */
    private HashMap snapshotAndReset() {
        synchronized (lock) {
            HashMap dump = new HashMap();
            Iterator groupIter = buckets.keySet().iterator();
            while (groupIter.hasNext()) {
                String groupId = (String) groupIter.next();
                Group group = (Group) buckets.get(groupId);
                long count = group.count;

                // The group count is copied to a local before it is zeroed, so the snapshot keeps
                // the old value.
                dump.put(Integer.valueOf(group.key), String.valueOf(count));
                group.count = 0;

                Iterator iter = group.children.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    Counter counter = (Counter) group.children.get(key);
                    long value = counter.value;
                    // Both keys are parsed as integers before adding; otherwise "300" and "5"
                    // would be concatenated instead of summed.
                    dump.put(Integer.valueOf(Integer.valueOf(group.key).intValue()
                            + Integer.valueOf(key).intValue()), String.valueOf(value));
                    counter.value = 0;
                }
            }
            return dump;
        }
    }

    public final void report() {
        // The snapshot is taken and the counters are reset at once, on the calling thread; only
        // the hand-off of the data to Relay happens through submit.
        MergeTask task = new MergeTask();
        task.data = snapshotAndReset();
        Relay.InstanceHolder.getInstance().submit(task);
    }

    private final class MergeTask extends Relay.Task {
        public MergeTask() {
            // The first argument, 4, is the type value that merge tests for on the other task.
            super(4, 2);
        }

        @Override
        public final boolean merge(Relay.Task task) {
            // For each key in the other task that this task also holds, the two values are added.
            // For example, 305 -> "2" here and 305 -> "3" there gives "5". Keys present only in
            // the other task are not copied over. Snapshots from this class always carry the same
            // key set, so for them every entry is summed. Any type-4 task returns true, while null
            // or other types return false and leave this data unchanged.
            if (task != null && task.type == 4) {
                Iterator iter = task.data.keySet().iterator();
                while (iter.hasNext()) {
                    Integer key = (Integer) iter.next();
                    String val = (String) data.get(key);
                    if (val != null) {
                        // Values are parsed back from the decimal strings that snapshotAndReset
                        // wrote with String.valueOf.
                        long total = Long.valueOf(val).longValue()
                                + Long.valueOf((String) task.data.get(key));
                        // The sum is stored back as a string, so later merges can parse it the
                        // same way.
                        data.put(key, String.valueOf(total));
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }
}
