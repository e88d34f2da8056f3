/*
 * Keeps event counters in two maps of buckets, primary and secondary, each bucket keyed by a
 * numeric string and holding a total plus optional sub-tallies. The constructor registers a fixed
 * set of buckets; the record methods raise a total or one tally, and snapshotAndReset flattens a
 * map into integer codes (bucket key plus sub key) mapped to count strings while zeroing it.
 * latencyBucket turns an interval into the sub keys of bucket 1100, and CounterMerger adds up
 * string counts from other relay tasks.
 */
package com.baidu.bair.impl.svc.bpc.stats;

import com.baidu.bair.impl.svc.dispatch.Relay;

import java.util.HashMap;
import java.util.Set;

public class StatsRegistry {

    private static StatsRegistry instance = null;

    // Global lock protecting the maps
    private Object lock = new Object();

    /**
     * Maps bucket key strings to Bucket; the methods here read and change it only while holding
     * lock.
     */
    public HashMap primaryCounters;

    /**
     * Holds buckets 500 to 1200; the server classes record registrations into 900 and client
     * deaths into 1000.
     */
    public HashMap secondaryCounters;

    private StatsRegistry() {
        this.primaryCounters = new HashMap();
        this.secondaryCounters = new HashMap();

        // Buckets are fixed here; record calls with any other bucket key are ignored.
        this.register();
    }

    /**
     * Creates the instance lazily; the inner null check stops two racing threads from building two
     * registries.
     */
    public static StatsRegistry getInstance() {
        if (instance == null) {
            synchronized (StatsRegistry.class) {
                if (instance == null) {
                    instance = new StatsRegistry();
                }
            }
        }
        return instance;
    }

    private void register() {

        // Primary counters

        bucket: {
        }
        // Bucket 100 has tallies 1 to 4, giving snapshot codes 101 to 104.
        Bucket bucket = new Bucket();
        bucket.key = "100";
        bucket.count = 0;
        primaryCounters.put(bucket.key, bucket);
        bucket.subCounts.put("1", new Tally());
        bucket.subCounts.put("2", new Tally());
        bucket.subCounts.put("3", new Tally());
        bucket.subCounts.put("4", new Tally());

        // Bucket 200 has twelve tallies, giving snapshot codes 201 to 212.
        bucket = new Bucket();
        bucket.key = "200";
        bucket.count = 0;
        primaryCounters.put(bucket.key, bucket);
        bucket.subCounts.put("1", new Tally());
        bucket.subCounts.put("2", new Tally());
        bucket.subCounts.put("3", new Tally());
        bucket.subCounts.put("4", new Tally());
        bucket.subCounts.put("5", new Tally());
        bucket.subCounts.put("6", new Tally());
        bucket.subCounts.put("7", new Tally());
        bucket.subCounts.put("8", new Tally());
        bucket.subCounts.put("9", new Tally());
        bucket.subCounts.put("10", new Tally());
        bucket.subCounts.put("11", new Tally());
        bucket.subCounts.put("12", new Tally());

        // Buckets 300 and 400 have no tallies, so only their totals are kept.
        bucket = new Bucket();
        bucket.key = "300";
        bucket.count = 0;
        primaryCounters.put(bucket.key, bucket);

        bucket = new Bucket();
        bucket.key = "400";
        bucket.count = 0;
        primaryCounters.put(bucket.key, bucket);

        // Secondary counters

        bucket = new Bucket();
        // Buckets 500 and 600 each have tallies 1 to 4, giving codes 501 to 504 and 601 to 604.
        bucket.key = "500";
        bucket.count = 0;
        secondaryCounters.put(bucket.key, bucket);
        bucket.subCounts.put("1", new Tally());
        bucket.subCounts.put("2", new Tally());
        bucket.subCounts.put("3", new Tally());
        bucket.subCounts.put("4", new Tally());

        bucket = new Bucket();
        bucket.key = "600";
        bucket.count = 0;
        secondaryCounters.put(bucket.key, bucket);
        bucket.subCounts.put("1", new Tally());
        bucket.subCounts.put("2", new Tally());
        bucket.subCounts.put("3", new Tally());
        bucket.subCounts.put("4", new Tally());

        // Bucket 700 has two tallies, codes 701 and 702.
        bucket = new Bucket();
        bucket.key = "700";
        bucket.count = 0;
        secondaryCounters.put(bucket.key, bucket);
        bucket.subCounts.put("1", new Tally());
        bucket.subCounts.put("2", new Tally());

        // Buckets 800, 900 and 1000 keep only totals.
        bucket = new Bucket();
        bucket.key = "800";
        bucket.count = 0;
        secondaryCounters.put(bucket.key, bucket);

        bucket = new Bucket();
        bucket.key = "900";
        bucket.count = 0;
        secondaryCounters.put(bucket.key, bucket);

        bucket = new Bucket();
        bucket.key = "1000";
        bucket.count = 0;
        secondaryCounters.put(bucket.key, bucket);

        // Its tallies give snapshot codes 1105 to 1112.
        bucket = new Bucket();
        bucket.key = "1100";
        bucket.count = 0;
        secondaryCounters.put(bucket.key, bucket);
        // Sub keys match the results of latencyBucket()
        bucket.subCounts.put("5", new Tally());
        bucket.subCounts.put("6", new Tally());
        bucket.subCounts.put("7", new Tally());
        bucket.subCounts.put("8", new Tally());
        bucket.subCounts.put("9", new Tally());
        bucket.subCounts.put("10", new Tally());
        bucket.subCounts.put("11", new Tally());
        bucket.subCounts.put("12", new Tally());

        // Bucket 1200 keeps only a total.
        bucket = new Bucket();
        bucket.key = "1200";
        bucket.count = 0;
        secondaryCounters.put(bucket.key, bucket);
    }
    
    // Counter for a sub category of events
    private final class Tally {
        public long value;
        public Tally() {
            this.value = 0;
        }
    }

    // A bucket contains the total count for a section of events
    // as well as its sub counts
    private final class Bucket {
        // the bucket identifier
        public String key;
        // total number of events logged to this bucket
        public long count;
        // tally for sub categories of events
        public HashMap subCounts;

        private Bucket() {
            this.subCounts = new HashMap();
        }
    }

    /**
     * An empty sub key raises the bucket total; a known sub key raises only its tally, not the
     * total; a null or unknown sub key changes nothing. Example: recordSecondary("1100", "7")
     * raises tally 7 of 1100 and leaves its total as it was.
     */
    private static void increment(Bucket bucket, String subKey) {
        if (subKey != null) {
            if (subKey.equals("")) {
                bucket.count++;
            } else {
                Tally subCount = (Tally) bucket.subCounts.get(subKey);
                if (subCount != null) {
                    subCount.value++;
                }
            }
        }
    }

    /**
     * Also holds the object's monitor, but the shared lock is what serializes it with
     * recordSecondary and snapshotAndReset.
     */
    public synchronized void recordPrimary(String bucketKey, String subKey) {
        synchronized (lock) {
            Bucket bucket = (Bucket) primaryCounters.get(bucketKey);
            if (bucket != null) {
                increment(bucket, subKey);
            }
        }
    }

    public void recordSecondary(String bucketKey, String subKey) {
        synchronized (lock) {
            Bucket bucket = (Bucket) secondaryCounters.get(bucketKey);
            if (bucket != null) {
                increment(bucket, subKey);
            }
        }
    }

    /**
     * Sorts an interval into sub keys 5 to 12 by the cut points 10, 100, 200, 500, 1000, 2000 and
     * 5000. Example: start 1000, end 1150 gives diff 150, not under 100 but under 200, so "7". If
     * end is before start the result is null, which increment ignores.
     */
    public static String latencyBucket(long start, long end) {
        String ret = null;
        if (end >= start) {
            long diff = end - start;
            if (diff < 10) {
                ret = "5";
            } else if (diff < 100) {
                ret = "6";
            } else if (diff < 200) {
                ret = "7";
            } else if (diff < 500) {
                ret = "8";
            } else if (diff < 1000) {
                ret = "9";
            } else if (diff < 2000) {
                ret = "10";
            } else if (diff < 5000) {
                ret = "11";
            } else {
                ret = "12";
            }
        }
        return ret;
    }

    /**
     * Relay task built with the second argument 2 whose data maps keys to count strings; merging
     * adds another task's counts into keys this one already has.
     */
    public final class CounterMerger
        extends Relay.Task {

        public CounterMerger(int id) {
            super(id, 2);
        }

        @Override
        public final boolean merge(Relay.Task other) {
            boolean ret = false;

            // Only tasks of type 5 or 6 are merged; null or any other type returns false and
            // leaves data unchanged. Keys found only in the other task are skipped, and true is
            // returned even if no key matched.
            if (other != null && (other.type == 5 || other.type == 6)) {
                for (Object key : other.data.keySet()) {
                    String currentCount = (String) this.data.get(key);
                    if (currentCount != null) {
                        String newCount;
                        // Example: this task holds "3" and the other "4" for one key, so the key
                        // becomes "7"; a value that is not a number throws NumberFormatException.
                        newCount =
                            String.valueOf(
                                Long.valueOf(currentCount).longValue() +
                                Long.valueOf((String) other.data.get(key)).longValue());
                        this.data.put(key, newCount);
                    }
                }
                ret = true;
            }
            return ret;
        }
    }

    // Produce a snap shot of the state of the given map of buckets and
    // reset the values in all the buckets to 0
    public final HashMap snapshotAndReset(HashMap buckets) {
        // The map must hold Bucket values, as both counter maps do. Example: bucket 100 with total
        // 3 and tally 2 at 5 yields 100 to "3" and 102 to "5", then both drop to 0. The defined
        // keys never produce the same code twice.
        synchronized (lock) {
            HashMap ret = new HashMap();

            for (Object bucketKey: buckets.keySet()) {
                Bucket bucket = (Bucket) buckets.get(bucketKey);
                // Copy the current count
                ret.put(Integer.valueOf(bucket.key), String.valueOf(bucket.count));

                // Reset the count
                bucket.count = 0;
                for (String key : (Set<String>) bucket.subCounts.keySet()) {
                    // copy tally
                    Tally tally = (Tally) bucket.subCounts.get(key);
                    // Bucket key plus sub key as integers, for example 1100 + 7 = 1107.
                    int code = Integer.valueOf(bucket.key).intValue() +
                        Integer.valueOf(key).intValue();
                    ret.put(code, String.valueOf(tally.value));

                    // reset it
                    tally.value = 0;
                }
            }
            return ret;
        }
    }
}
