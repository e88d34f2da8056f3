/*
 * Collects RPC counters in memory and hands them off as upload tasks. Under a lock, increment
 * bumps either an entry's total or one named bucket of an entry. flush snapshots every counter,
 * resets them to zero and submits the snapshot as a StatsUploadTask through Relay's
 * InstanceHolder, where tasks can merge. Entries exist only for keys 100, 200, 300 and 400, and
 * any other key is ignored.
 */
package com.baidu.bair.impl.svc.rpc;

import com.baidu.bair.impl.svc.dispatch.Relay.InstanceHolder;
import com.baidu.bair.impl.svc.dispatch.Relay.Task;

import java.util.HashMap;

/**
 * 
 *         <p>
 *         统计模块
 * 
 */

public class StatisticsManager {
    public static final String RESULT_KEY = "100";
    
    public static final String ASYNC_KEY = "200";
    
    public static final String SYNC_KEY = "300";
    
    public static final String AD_KEY = "400";
    
    public static final String RESULT_IMMEDIATELY_FAILED = "2";
    
    public static final String RESULT_REQUEST_END = "1";
    
    /**
     * Several constants share one value: RESULT_REQUEST_END, RESULT_REQUEST_OK and
     * RESULT_REQUEST_ENDED all count into bucket 1, and RESULT_IMMEDIATELY_FAILED and
     * RESULT_REQUEST_FAILED into bucket 2.
     */
    public static final String RESULT_REQUEST_OK = "1";
    
    public static final String RESULT_REQUEST_FAILED = "2";
    
    public static final String RESULT_REQUEST_CANCEALED = "9";
    
    public static final String RESULT_REQUEST_ENDED = "1";
    
    public static final String RESULT_ConstantsyncRequest_3s = "3";
    
    public static final String RESULT_ConstantsyncRequest_10s = "4";
    
    public static final String RESULT_ConstantsyncRequest_100s = "5";
    
    public static final String RESULT_A_ConstantsyncRequest_200s = "6";
    
    public static final String RESULT_A_ConstantsyncRequest_500s = "7";
    
    /**
     * No entry has a bucket with this value, so counting it has no effect.
     */
    public static final String RESULT_TIMEOUT = "8";
    
    private static StatisticsManager instance = null;

    private final class StatsUploadTask extends Task {
        public StatsUploadTask() {
            super(8, 2);
        }

        // adds the counters of another pending stats task into this one
        @Override
        public final boolean merge(Task param) {
            // Sums only keys present in both tasks, parsing the string counts as longs; keys found
            // only in param are not copied in. For example, 201 holding 3 here and 4 in param
            // becomes 7. A non-null task of another type is refused with false.
            if (param != null) {
                if (param.type != 8)
                    return false;

                java.util.Set<Integer> keys = param.data.keySet();
                for (Integer key : keys) {
                    String s = (String) data.get(key);
                    if (s != null) {
                        long sumValue = Long.valueOf(s)
                                + Long.valueOf((String) param.data.get(key));
                        data.put(key, String.valueOf(sumValue));
                    }
                }

                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Holds a mutable count so a bucket is updated in place without replacing the map value.
     */
    private final class Counter {
        public long value;
        public Counter() {
            value = 0;
        }
    }

    /**
     * One statistics key: count is its plain total, and buckets holds its per-outcome counters
     * keyed by the constant strings.
     */
    private final class StatsEntry {
        public String key;
        public long count;
        public HashMap buckets;
        
        private StatsEntry() {
            buckets = new HashMap();
        }
    }
        
    private HashMap statsMap;
    /**
     * Guards statsMap and every counter; both increment and snapshotAndReset hold it.
     */
    private Object lock;

    private StatisticsManager() {
        lock = new Object();
        statsMap = new HashMap();
        
        // The 200, 300 and 400 entries get the same buckets: outcomes 1, 2 and 9, and elapsed-time
        // buckets 3 to 7.
        StatsEntry entry = new StatsEntry();
        entry.key = ASYNC_KEY;
        entry.count = 0;
        statsMap.put(ASYNC_KEY, entry);
        entry.buckets.put(RESULT_REQUEST_OK, new Counter());
        entry.buckets.put(RESULT_REQUEST_FAILED, new Counter());
        entry.buckets.put(RESULT_REQUEST_CANCEALED, new Counter());
        entry.buckets.put(RESULT_REQUEST_ENDED, new Counter());
        entry.buckets.put(RESULT_ConstantsyncRequest_3s, new Counter());
        entry.buckets.put(RESULT_ConstantsyncRequest_10s, new Counter());
        entry.buckets.put(RESULT_ConstantsyncRequest_100s, new Counter());
        entry.buckets.put(RESULT_A_ConstantsyncRequest_200s, new Counter());
        entry.buckets.put(RESULT_A_ConstantsyncRequest_500s, new Counter());
        entry.buckets.put(RESULT_REQUEST_CANCEALED, new Counter());

        entry = new StatsEntry();
        entry.key = SYNC_KEY;
        entry.count = 0;
        statsMap.put(SYNC_KEY, entry);
        entry.buckets.put(RESULT_REQUEST_OK, new Counter());
        entry.buckets.put(RESULT_REQUEST_FAILED, new Counter());
        entry.buckets.put(RESULT_REQUEST_CANCEALED, new Counter());
        entry.buckets.put(RESULT_REQUEST_ENDED, new Counter());
        entry.buckets.put(RESULT_ConstantsyncRequest_3s, new Counter());
        entry.buckets.put(RESULT_ConstantsyncRequest_10s, new Counter());
        entry.buckets.put(RESULT_ConstantsyncRequest_100s, new Counter());
        entry.buckets.put(RESULT_A_ConstantsyncRequest_200s, new Counter());
        entry.buckets.put(RESULT_A_ConstantsyncRequest_500s, new Counter());
        entry.buckets.put(RESULT_REQUEST_CANCEALED, new Counter());

        entry = new StatsEntry();
        entry.key = AD_KEY;
        entry.count = 0;
        statsMap.put(AD_KEY, entry);
        entry.buckets.put(RESULT_REQUEST_OK, new Counter());
        entry.buckets.put(RESULT_REQUEST_FAILED, new Counter());
        entry.buckets.put(RESULT_REQUEST_CANCEALED, new Counter());
        entry.buckets.put(RESULT_REQUEST_ENDED, new Counter());
        entry.buckets.put(RESULT_ConstantsyncRequest_3s, new Counter());
        entry.buckets.put(RESULT_ConstantsyncRequest_10s, new Counter());
        entry.buckets.put(RESULT_ConstantsyncRequest_100s, new Counter());
        entry.buckets.put(RESULT_A_ConstantsyncRequest_200s, new Counter());
        entry.buckets.put(RESULT_A_ConstantsyncRequest_500s, new Counter());
        entry.buckets.put(RESULT_REQUEST_CANCEALED, new Counter());

        // Key 100 has only buckets 2 and 1.
        entry = new StatsEntry();
        entry.key = RESULT_KEY;
        entry.count = 0;
        statsMap.put(RESULT_KEY, entry);
        entry.buckets.put(RESULT_IMMEDIATELY_FAILED, new Counter());
        entry.buckets.put(RESULT_REQUEST_END, new Counter());
    }

    public static StatisticsManager getInstance() {
        if (instance == null) {
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager();
                }
            }
        }
        return instance;
    }

    public final void increment(final String key, final String bucket) {
        synchronized (lock) {
            StatsEntry entry = (StatsEntry) (statsMap.get(key));
            if (entry != null) {
                // An empty bucket name bumps the entry total. A null name, an unknown bucket or an
                // unknown key changes nothing.
                if ("".equals(bucket)) {
                    entry.count++;
                } else if (bucket != null) {
                    Counter counter = (Counter) (entry.buckets.get(bucket));
                    if (counter != null) {
                        counter.value++;
                    }
                }
            }
        }
    }

    /**
     * Maps the gap between two timestamps to a bucket: under 10 gives 3, under 100 gives 4, under
     * 200 gives 5, under 500 gives 6, under 2000 gives 7, and anything longer gives 8. For
     * example, begin 1000 and end 1150 leave 150, giving 5. Returns null when end is before begin.
     */
    public static String getTimeBucket(long begin, long end) {
        if (end < begin) {
            return null;
        }
        else {
            long sub = end - begin;
            if (sub < 10)
                return RESULT_ConstantsyncRequest_3s;
            else if (sub < 100)
                return RESULT_ConstantsyncRequest_10s;
            else if (sub < 200)
                return RESULT_ConstantsyncRequest_100s;
            else if (sub < 500)
                return RESULT_A_ConstantsyncRequest_200s;
            else if (sub < 2000)
                return RESULT_A_ConstantsyncRequest_500s;
            else
                return RESULT_TIMEOUT;
        }
    }

    // keys of the snapshot are the entry key plus the bucket key, as integers
    @SuppressWarnings("unchecked")
    private HashMap snapshotAndReset() {
        synchronized (lock) {
            HashMap mapshot = new HashMap();
            java.util.Set set = statsMap.keySet();
            for (java.util.Iterator keyIter = set.iterator(); keyIter
                    .hasNext();) {
                Object key = keyIter.next();
                StatsEntry entry = (StatsEntry) statsMap.get(key);
                // The entry total goes under the entry's own key, for example 200.
                mapshot.put(Integer.valueOf(entry.key), String
                        .valueOf(entry.count));
                entry.count = 0;

                Object bkey;
                java.util.Set bset = entry.buckets.keySet();
                for (java.util.Iterator it = bset.iterator(); it.hasNext();) {
                    bkey = it.next();
                    Counter counter = (Counter) entry.buckets.get(bkey);
                    // Entry 300 with bucket 9 becomes key 309, and entry 100 with bucket 2 becomes
                    // 102. With buckets 1 to 9 and entries 100 to 400, no two sums coincide.
                    mapshot.put(Integer.valueOf(entry.key)
                            + Integer.valueOf((String) bkey), String
                            .valueOf(counter.value));
                    counter.value = 0;
                }
            }

            return mapshot;
        }
    }

    /**
     * Counters are zeroed as the snapshot is taken, so each count goes into exactly one task; the
     * submit happens after the lock is released.
     */
    public final void flush() {
        StatsUploadTask task = new StatsUploadTask();
        task.data = snapshotAndReset();
        InstanceHolder.getInstance().submit(task);
    }
}
