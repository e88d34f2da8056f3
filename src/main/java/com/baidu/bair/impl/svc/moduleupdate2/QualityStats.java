package com.baidu.bair.impl.svc.moduleupdate2;

import com.baidu.bair.impl.svc.dispatch.Relay;
import com.baidu.bair.impl.svc.dispatch.Relay.Task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Counts occurrences of a fixed set of event ids and periodically ships them through Relay.
 * increment bumps a counter under lock. pushQualityData drains every counter into a snapshot,
 * resets it to zero, and submits the snapshot as a type-10 QualityTask. QualityTask.merge can fold
 * one pending snapshot into another by summing matching counts.
 */
public final class QualityStats
{
    private static final class InstanceHolder
    {
        private static final QualityStats instance = new QualityStats();
    }

    /**
     * Mutable count holder, so increment can update in place without re-putting into the map.
     */
    private final class Counter
    {

        public long count;

        public Counter()
        {
            count = 0;
        }
    }

    /**
     * Relay task of type 10 whose data maps Integer event ids to decimal count strings.
     */
    private final class QualityTask extends Task
    {
        public QualityTask()
        {
            super(10, 2);
        }

        // Adds the counters of another quality task of the same type to this one
        @Override
        public final boolean merge(Task other)
        {
            boolean flag = false;
            // A null task or one of another type is not merged, and the method returns false.
            if ((other != null) && other.type == 10)
            {
                Set set = other.data.keySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext())
                {
                    Integer key = (Integer) iterator.next();

                    String s = (String) this.data.get(key);
                    // Keys missing from this task are skipped, so counts present only in other do
                    // not end up here.
                    if (s == null)
                    {
                        continue;
                    }

                    // Sums the two decimal strings, e.g. this "3" and other "2" for key 4000 store
                    // "5".
                    s = new Long(Long.valueOf(s).longValue()
                            + Long.valueOf((String) other.data.get(key)).longValue()).toString();
                    this.data.put(key, s);
                }

                flag = true;
            }

            return flag;
        }
    }

    /**
     * Can be called from any thread; the drain is the only step under the lock, and the Relay
     * submit happens after it is released.
     */
    public static void pushQualityData()
    {
        ModuleUpdateLog.debug("push quality data");
        QualityStats stats = InstanceHolder.instance;
        QualityTask task = stats.new QualityTask();
        HashMap map = stats.drainCounters();
        task.data = map;
        Relay.InstanceHolder.getInstance().submit(task);
    }

    /**
     * Ids not registered in the constructor are ignored, e.g. increment("9999") changes nothing.
     */
    public static void increment(String id)
    {
        QualityStats stats = InstanceHolder.instance;
        synchronized (stats.lock)
        {
            Counter counter = (Counter) stats.counters.get(id);
            if (null != counter)
            {
                ++counter.count;
            }
        }

    }

    /**
     * Maps the String event id to its Counter; the key set is fixed at construction.
     */
    private HashMap counters;
    private Object lock;

    private QualityStats()
    {

        lock = new Object();

        counters = new HashMap();

        // Only these ids can be counted or reported.
        counters.put("1000", new Counter());
        counters.put("2000", new Counter());
        counters.put("4000", new Counter());
        counters.put("4200", new Counter());
        counters.put("4300", new Counter());
        counters.put("4100", new Counter());
        counters.put("5100", new Counter());
        counters.put("5200", new Counter());
        counters.put("5300", new Counter());
        counters.put("5400", new Counter());
        counters.put("5500", new Counter());
        counters.put("3000", new Counter());
        counters.put("6000", new Counter());
        counters.put("7000", new Counter());
        counters.put("7300", new Counter());
        counters.put("7200", new Counter());
        counters.put("7400", new Counter());
        counters.put("7100", new Counter());
        counters.put("8000", new Counter());
    }

    // Copies every counter into a new map and resets it to zero
    private HashMap drainCounters()
    {
        synchronized (this.lock)
        {
            HashMap localHashMap = new HashMap();
            Iterator iterator = this.counters.keySet().iterator();
            while (iterator.hasNext())
            {
                String str = (String)iterator.next();
                Counter counter = (Counter)this.counters.get(str);
                // Keys become Integer ("4100" → 4100) and counts become strings, the format merge
                // reads back.
                localHashMap.put(Integer.valueOf(str), String.valueOf(counter.count));
                counter.count = 0L;
            }
            return localHashMap;
        }
    }
}
