/*
 * Keeps in-memory counters for up/download tasks in eleven numbered groups and hands them out as
 * one flat map. recordTask picks groups from a task's type and flags, then passes the caller's
 * counter key, such as a timeBucket result, to addValue. addValue bumps that counter under the
 * lock. drain later copies every group count and counter total into an Integer-to-string map and
 * zeroes them under the same lock, and StatsMerger sums such maps key by key. Groups and counters
 * are fixed at construction, so an unknown group or counter key is silently ignored.
 */
package com.baidu.bair.impl.svc.download;

import com.baidu.bair.ext.svc.updownload.UpDownloadControl;
import com.baidu.bair.impl.svc.dispatch.Relay.Task;

import java.util.HashMap;
import java.util.Set;

public class StatsCache {
    /**
     * Group keys must parse as decimal ints: drain uses each one as the map key for its group
     * count and as the base added to its counter keys.
     */
    private static final String GROUP_STATS_200 = "200";
    private static final String GROUP_STATS_300 = "300";
    private static final String GROUP_STATS_400 = "400";
    private static final String GROUP_STATS_500 = "500";
    private static final String GROUP_STATS_600 = "600";
    private static final String GROUP_STATS_700 = "700";
    private static final String GROUP_STATS_800 = "800";
    private static final String GROUP_STATS_900 = "900";
    private static final String GROUP_STATS_100 = "100";
    private static final String GROUP_STATS_1000 = "1000";
    private static final String GROUP_STATS_1100 = "1100";
    
    /**
     * Created lazily by getInstance; the constructor is private, so all callers share this one set
     * of groups.
     */
    private static StatsCache instance;
    
    /**
     * Guards every read and write of group counts and counter totals in addValue and drain.
     */
    private Object lock = new Object();
    
    /**
     * Checks for null again inside the class lock so that two first callers racing past the outer
     * check do not both construct an instance.
     */
    public static StatsCache getInstance() {
        if (instance == null) {
            synchronized (StatsCache.class) {
                if (instance == null)
                    instance = new StatsCache();
            }
        }
        return instance;
    }
    
    /**
     * Task that folds another task's statistics map into its own inherited data map; merge accepts
     * only tasks whose type is 7.
     */
    final class StatsMerger extends Task {
        public StatsMerger() {
            super(7, 2);
        }

        /**
         * Adds each value of in.data to the value under the same Integer key in this task's data,
         * both parsed as decimal longs and stored back as a string; keys this task lacks are
         * skipped, not added. Example: own {203:"4"} plus incoming {203:"2", 204:"1"} gives
         * {203:"6"}. Returns true for any non-null type-7 task even when nothing was summed, false
         * otherwise; a value that is not a decimal long throws NumberFormatException.
         */
        @Override
        public final boolean merge(Task in) {
            boolean ret = false;
            
            if (in != null && in.type == 7) {
                for (Integer key : (Set<Integer>) in.data.keySet()) {
                    String oldValue = (String) data.get(key);
                    if (oldValue != null) {
                        Long long1 = Long.valueOf(oldValue);
                        Long long2 = Long.valueOf((String) in.data.get(key));
                        String out = String.valueOf(long1 + long2);
                        data.put(key, out);
                    }
                }
                
                ret = true;
            }
            
            return ret;
        }
        
    }
    
    /**
     * One statistics group: count is bumped by addValue with an empty counter key, and counters
     * maps counter-key strings to Counter objects.
     */
    private final class Group {
        public String key;
        public long count;
        public HashMap counters;
        
        private Group() {
            counters = new HashMap();
        }
    }
    
    /**
     * Running sum for one counter, added to by addValue and reset to zero by drain.
     */
    private final class Counter {
        public long total;
        
        public Counter() {
            total = 0;
        }
    }
    
    /**
     * Maps each group key string to its Group; filled only by the constructor, so its key set
     * never changes afterwards.
     */
    private HashMap groups;
    
    /**
     * Groups 200 to 900 each get counters "1" to "11", group 100 gets "1" and "2", and groups 1000
     * and 1100 get "12" and "13". With these keys drain's sums never collide: group 200 spans
     * 200–211, group 1000 gives 1000, 1012 and 1013, group 1100 gives 1100, 1112 and 1113.
     */
    private StatsCache() {
        Group g = null;
        groups = new HashMap();
        
        g = new Group();
        g.key = GROUP_STATS_200;
        g.count = 0;
        groups.put(GROUP_STATS_200, g);
        g.counters.put("1", new Counter());
        g.counters.put("2", new Counter());
        g.counters.put("3", new Counter());
        g.counters.put("4", new Counter());
        g.counters.put("5", new Counter());
        g.counters.put("6", new Counter());
        g.counters.put("7", new Counter());
        g.counters.put("8", new Counter());
        g.counters.put("9", new Counter());
        g.counters.put("10", new Counter());
        g.counters.put("11", new Counter());
        
        g = new Group();
        g.key = GROUP_STATS_300;
        g.count = 0;
        groups.put(GROUP_STATS_300, g);
        g.counters.put("1", new Counter());
        g.counters.put("2", new Counter());
        g.counters.put("3", new Counter());
        g.counters.put("4", new Counter());
        g.counters.put("5", new Counter());
        g.counters.put("6", new Counter());
        g.counters.put("7", new Counter());
        g.counters.put("8", new Counter());
        g.counters.put("9", new Counter());
        g.counters.put("10", new Counter());
        g.counters.put("11", new Counter());
        
        g = new Group();
        g.key = GROUP_STATS_400;
        g.count = 0;
        groups.put(GROUP_STATS_400, g);
        g.counters.put("1", new Counter());
        g.counters.put("2", new Counter());
        g.counters.put("3", new Counter());
        g.counters.put("4", new Counter());
        g.counters.put("5", new Counter());
        g.counters.put("6", new Counter());
        g.counters.put("7", new Counter());
        g.counters.put("8", new Counter());
        g.counters.put("9", new Counter());
        g.counters.put("10", new Counter());
        g.counters.put("11", new Counter());
        
        g = new Group();
        g.key = GROUP_STATS_500;
        g.count = 0;
        groups.put(GROUP_STATS_500, g);
        g.counters.put("1", new Counter());
        g.counters.put("2", new Counter());
        g.counters.put("3", new Counter());
        g.counters.put("4", new Counter());
        g.counters.put("5", new Counter());
        g.counters.put("6", new Counter());
        g.counters.put("7", new Counter());
        g.counters.put("8", new Counter());
        g.counters.put("9", new Counter());
        g.counters.put("10", new Counter());
        g.counters.put("11", new Counter());
        
        g = new Group();
        g.key = GROUP_STATS_600;
        g.count = 0;
        groups.put(GROUP_STATS_600, g);
        g.counters.put("1", new Counter());
        g.counters.put("2", new Counter());
        g.counters.put("3", new Counter());
        g.counters.put("4", new Counter());
        g.counters.put("5", new Counter());
        g.counters.put("6", new Counter());
        g.counters.put("7", new Counter());
        g.counters.put("8", new Counter());
        g.counters.put("9", new Counter());
        g.counters.put("10", new Counter());
        g.counters.put("11", new Counter());
        
        g = new Group();
        g.key = GROUP_STATS_700;
        g.count = 0;
        groups.put(GROUP_STATS_700, g);
        g.counters.put("1", new Counter());
        g.counters.put("2", new Counter());
        g.counters.put("3", new Counter());
        g.counters.put("4", new Counter());
        g.counters.put("5", new Counter());
        g.counters.put("6", new Counter());
        g.counters.put("7", new Counter());
        g.counters.put("8", new Counter());
        g.counters.put("9", new Counter());
        g.counters.put("10", new Counter());
        g.counters.put("11", new Counter());
        
        g = new Group();
        g.key = GROUP_STATS_800;
        g.count = 0;
        groups.put(GROUP_STATS_800, g);
        g.counters.put("1", new Counter());
        g.counters.put("2", new Counter());
        g.counters.put("3", new Counter());
        g.counters.put("4", new Counter());
        g.counters.put("5", new Counter());
        g.counters.put("6", new Counter());
        g.counters.put("7", new Counter());
        g.counters.put("8", new Counter());
        g.counters.put("9", new Counter());
        g.counters.put("10", new Counter());
        g.counters.put("11", new Counter());
        
        g = new Group();
        g.key = GROUP_STATS_900;
        g.count = 0;
        groups.put(GROUP_STATS_900, g);
        g.counters.put("1", new Counter());
        g.counters.put("2", new Counter());
        g.counters.put("3", new Counter());
        g.counters.put("4", new Counter());
        g.counters.put("5", new Counter());
        g.counters.put("6", new Counter());
        g.counters.put("7", new Counter());
        g.counters.put("8", new Counter());
        g.counters.put("9", new Counter());
        g.counters.put("10", new Counter());
        g.counters.put("11", new Counter());
        
        g = new Group();
        g.key = GROUP_STATS_100;
        g.count = 0;
        groups.put(GROUP_STATS_100, g);
        g.counters.put("1", new Counter());
        g.counters.put("2", new Counter());
        
        g = new Group();
        g.key = GROUP_STATS_1000;
        g.count = 0;
        groups.put(GROUP_STATS_1000, g);
        g.counters.put("12", new Counter());
        g.counters.put("13", new Counter());

        g = new Group();
        g.key = GROUP_STATS_1100;
        g.count = 0;
        groups.put(GROUP_STATS_1100, g);
        g.counters.put("12", new Counter());
        g.counters.put("13", new Counter());
    }

    /**
     * An empty counter key bumps the group count by one and ignores value; any other non-null key
     * adds value to that counter's total. A null counter, such as timeBucket returns for end <
     * start, or an unknown group or counter, changes nothing.
     */
    public final void addValue(String group, String counter, long value) {
        synchronized (lock) {
            Group g = (Group)groups.get(group);
            if (g != null) {
                if ("".equals(counter)) {
                    g.count++;
                } else if (counter != null) {
                    Counter c = (Counter)g.counters.get(counter);
                    if (c != null)
                        c.total += value;
                }
            }
        }
    }

    // maps the elapsed time to a counter key by its order of magnitude in seconds
    public static String timeBucket(long start, long end) {
        // Example: start 0 and end 2500 give 2 seconds and so "4", which addValue counts in
        // counter "4" of the chosen group.
        String ret = null;
        // A reversed interval yields null, which addValue treats as no counter.
        if (end < start) {
            ret = null;
        } else {
            // Integer division truncates to whole seconds, so 999 ms counts as 0 and lands in "3",
            // 1500 ms is 1 second and lands in "4", and 100000 ms is 100 seconds and gives "6".
            long seconds = (end - start) / 1000;
            if (seconds < 1) {
                ret = "3";
            } else if (seconds < 10) {
                ret = "4";
            } else if (seconds < 100) {
                ret = "5";
            } else if (seconds < 1000) {
                ret = "6";
            } else {
                ret = "7";
            }
        }
        return ret;
    }
    
    /**
     * Reads and zeroes under one hold of the lock, so an addValue cannot slip in between reading
     * and resetting a total. Each group count goes under the group key as an int and each counter
     * under group key plus counter key: group "200" with counter "4" at 3 comes back as 204 ->
     * "3". Values are decimal strings, the shape StatsMerger.merge sums.
     */
    public final HashMap drain() {
        HashMap map = new HashMap();
        
        synchronized (lock) {
            Group g;
            for (Object key : groups.keySet()) {
                g = (Group)groups.get(key);
                
                map.put(Integer.valueOf(g.key), String.valueOf(g.count));
                g.count = 0;
                
                for (Object key2 : g.counters.keySet()) {
                    Counter c = (Counter)g.counters.get(key2);
                    int index = Integer.valueOf(g.key);
                    index += Integer.valueOf((String)key2);
                    map.put(Integer.valueOf(index), String.valueOf(c.total));
                    c.total = 0;
                }
            }
        }
        
        return map;
    }

    /**
     * Counts a type-1 task into groups 200, 400, 600 and 800 and a type-2 task into 300, 500, 700
     * and 900. The first group of each set is always counted, the second when bit value 2 of the
     * net type is set, the third when getAuto is true, the fourth with a positive delay or a start
     * time. Other task types record nothing. Example: a type-1 auto task with bucket "4" bumps
     * counter "4" in groups 200 and 600. A null control throws NullPointerException.
     */
    public static void recordTask(UpDownloadControl control, String timeBucket) {
        switch (control.getTaskType()) {
            case 1:
                getInstance().addValue(GROUP_STATS_200, timeBucket, 1);

                if ((control.getNetType() & 2) != 0)
                    getInstance().addValue(GROUP_STATS_400, timeBucket, 1);

                if (control.getAuto()) {
                    getInstance().addValue(GROUP_STATS_600, timeBucket, 1);
                }

                if (control.getDelayTime() > 0 || control.getStartTime() != null) {
                    getInstance().addValue(GROUP_STATS_800, timeBucket, 1);
                }

                break;

            case 2:
                getInstance().addValue(GROUP_STATS_300, timeBucket, 1);

                if ((control.getNetType() & 2) != 0)
                    getInstance().addValue(GROUP_STATS_500, timeBucket, 1);

                if (control.getAuto()) {
                    getInstance().addValue(GROUP_STATS_700, timeBucket, 1);
                }

                if (control.getDelayTime() > 0 || control.getStartTime() != null) {
                    getInstance().addValue(GROUP_STATS_900, timeBucket, 1);
                }
                
                break;
        }
    }
}
