/*
 * Keeps in-memory counters for cloud-control activity. Groups "100", "200" and "300" each have a
 * plain count and fixed sub-counters. increment adds to a group's count or to one sub-counter.
 * flush snapshots every value into a map with integer keys, resets them, and submits the map to
 * the Relay as a task. The Relay can merge such a task with another one of the same type. All
 * reads and writes of the counters hold one lock.
 */
package com.baidu.bair.impl.svc.framework.cloudcontrol;

import com.baidu.bair.impl.svc.dispatch.Relay;
import com.baidu.bair.impl.svc.dispatch.Relay.Task;

import java.util.HashMap;
import java.util.Iterator;

public class StatsCollector {

    private static StatsCollector instance = null;

    private Object lock = new Object();
    /**
     * Maps group key to StatsGroup; the set of groups and counters is fixed here, and increment
     * ignores any key not listed.
     */
    private HashMap groups;

    private StatsCollector() {
        groups = new HashMap();

        // add Groups and Group's Counters.

        // init Group 200.
        StatsGroup group200 = new StatsGroup();
        group200.groupKey = "200";
        group200.count = 0;
        groups.put("200", group200);

        // init Group 200's Counter.
        group200.counters.put("1", new StatsCounter());
        group200.counters.put("2", new StatsCounter());
        group200.counters.put("3", new StatsCounter());
        group200.counters.put("4", new StatsCounter());
        group200.counters.put("5", new StatsCounter());
        group200.counters.put("6", new StatsCounter());
        group200.counters.put("7", new StatsCounter());
        group200.counters.put("9", new StatsCounter());


        // init Group 300.
        StatsGroup group300 = new StatsGroup();
        group300.groupKey = "300";
        group300.count = 0;
        groups.put("300", group300);

        // init Group 300's Counter.
        group300.counters.put("1", new StatsCounter());
        group300.counters.put("2", new StatsCounter());
        group300.counters.put("3", new StatsCounter());
        group300.counters.put("4", new StatsCounter());
        group300.counters.put("5", new StatsCounter());
        group300.counters.put("6", new StatsCounter());
        group300.counters.put("7", new StatsCounter());
        group300.counters.put("9", new StatsCounter());

        // init Group 100.
        StatsGroup group100 = new StatsGroup();
        group100.groupKey = "100";
        group100.count = 0;
        groups.put("100", group100);

        // init Group 100's Counter.
        group100.counters.put("1", new StatsCounter());
        group100.counters.put("2", new StatsCounter());
    }

    /**
     * Lazily creates the single collector, checking the field again inside the class lock.
     */
    public static StatsCollector getInstance() {
        if (StatsCollector.instance == null) {
            synchronized (StatsCollector.class) {
                if (StatsCollector.instance == null) {
                    StatsCollector.instance = new StatsCollector();
                }
            }
        }

        return StatsCollector.instance;
    }

    /**
     * An empty counterKey increments the group's own count. Otherwise it increments that
     * sub-counter. Unknown groups or counters are ignored.
     */
    public final void increment(String groupKey, String counterKey) {
        synchronized (lock) {
            StatsGroup statsGroup = (StatsGroup) this.groups.get(groupKey);
            if (statsGroup != null) {
                if (counterKey.equals("")) {
                    statsGroup.count++;
                } else {
                    StatsCounter statsCounter = (StatsCounter) statsGroup.counters.get(counterKey);
                    if (statsCounter != null) {
                        statsCounter.value++;
                    }
                }
            }
        }
    }
    /**
     * Produces integer keys by adding the counter number to the group number. For example, group
     * 200's count is 200, its counter "9" is 209, and group 100's counter "2" is 102. The three
     * groups therefore never share a key. Every value is returned as a decimal string and zeroed.
     */
    private HashMap collectAndReset() {
        HashMap collectedStats;
        synchronized (lock) {
            collectedStats = new HashMap();

            // collect
            Iterator groupIterator = this.groups.keySet().iterator();

            while(groupIterator.hasNext()) {
                Object groupKey = groupIterator.next();
                // copy groups data to collected stats and clear collected groups data.
                StatsGroup group = (StatsGroup) this.groups.get(groupKey);
                collectedStats.put(Integer.valueOf(group.groupKey), String.valueOf(group.count));
                group.count = 0;

                // get all counters from the group.
                Iterator counterIterator = group.counters.keySet().iterator();
                while (counterIterator.hasNext()) {
                    Object counterKey = counterIterator.next();

                    // copy counters data to collected stats and clear collected counters data.
                    StatsCounter counter = (StatsCounter) group.counters.get(counterKey);
                    // The group key and counter key must both be numeric strings, because they are
                    // parsed to compute the map key.
                    collectedStats.put(
                            Integer.valueOf(group.groupKey).intValue() + Integer.valueOf((String) counterKey).intValue(),
                            String.valueOf(counter.value));
                    counter.value = 0;
                }
            }
        }

        return collectedStats;
    }

    /**
     * Snapshots and resets under the lock, then submits outside it, so increments made after the
     * snapshot go into the next flush.
     */
    public final void flush() {
        StatsMergeTask statsMergeTask = new StatsMergeTask();
        statsMergeTask.data = collectAndReset();

        Relay relay = Relay.InstanceHolder.getInstance();
        relay.submit(statsMergeTask);
    }

    private final class StatsMergeTask extends Task {

        public StatsMergeTask() {
            // The first argument is the type that merge checks for.
            super(12, 2);
        }

        @Override
        public final boolean merge(Task anotherTask) {
            boolean result = false;
            if (anotherTask != null && anotherTask.type == 12) {
                Iterator iterator = anotherTask.data.keySet().iterator();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    String oldValue = (String) this.data.get(key);
                    if (oldValue != null) {
                        Long newValue = Long.valueOf(oldValue).longValue() + Long.valueOf((String) anotherTask.data.get(key));
                        this.data.put(key, String.valueOf(newValue));
                    }
                }
                result = true;
            }

            return result;
        }
    }
        // Group
    private final class StatsGroup {
        public String groupKey;
        /**
         * Incremented when increment gets an empty counter key, and reset by each flush.
         */
        public long count;
        /**
         * Maps counter number string to StatsCounter.
         */
        public HashMap counters;

        private StatsGroup() {
            counters = new HashMap();
        }

    }

    // Counter
    private final class StatsCounter {
        public long value;

        public StatsCounter() {
            value = 0;
        }
    }
}
