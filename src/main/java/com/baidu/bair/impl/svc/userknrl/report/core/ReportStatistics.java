/*
 * Keeps process-wide integer counters, stored as decimal strings under Integer keys, and hands
 * them to the Relay dispatcher when reported. Callers bump or overwrite counters. report logs
 * them, copies them into a StatisticsTask, zeroes the range 1000 to 1999 so those count per report
 * period, then submits the task. Pending tasks merge with each other, summing the per-period
 * counters and keeping the latest value of keys above 3000.
 */
package com.baidu.bair.impl.svc.userknrl.report.core;

import com.baidu.bair.impl.svc.dispatch.Relay;
import com.baidu.bair.impl.svc.dispatch.Relay.Task;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl.SvcFrameworkHolder;

import java.util.HashMap;
import java.util.Iterator;

public final class ReportStatistics {

    private static ReportStatistics  instance = new ReportStatistics();

    private boolean  enable = false;

    HashMap           counters = new HashMap();

    public static ReportStatistics getInstance() {
        return instance;
    }

    private ReportStatistics() {

    }

    /**
     * A missing key starts at value; otherwise the stored string is parsed and added, so two
     * increment(1000, 1) calls leave "2".
     */
    public final void increment(int key, int value) {

        synchronized (counters) {
            if (!counters.containsKey(key)) {
                counters.put(key, String.valueOf(value));
            } else {
                String _value = (String) counters.get(key);
                _value = String.valueOf(Integer.valueOf(_value).intValue() + value);
                counters.put(key, _value);
            }
        }

    }

    /**
     * Example: setValue(3001, 5) over a stored "4" writes "4" under 4001 and "5" under 3001; with
     * no prior value nothing is backed up.
     */
    public final void setValue(int key, int value) {

        synchronized (counters) {
            String oldvalue = (String) counters.get(key);
            if (oldvalue != null) {
                // the previous value is kept under key + 1000
                int backupKey = key + 1000 * 3 - 1000 * 2;
                counters.put(backupKey, oldvalue);
            }
            counters.put(key, String.valueOf(value));
        }

    }

    /**
     * Called from report while counters is already locked; the reentrant lock lets it lock again.
     * The copy keeps the task apart from later increments.
     */
    private HashMap snapshot() {
        HashMap _counters = new HashMap();
        synchronized (counters) {
            Iterator i = counters.keySet().iterator();
            while (i.hasNext()) {
                int key = ((Integer) i.next()).intValue();
                String _value = (String) counters.get(key);
                _value = new String(_value);
                _counters.put(key, _value);
            }
        }
        return _counters;
    }

    private void resetRange() {
        synchronized (counters) {
            Iterator i = counters.keySet().iterator();
            while (i.hasNext()) {
                int key = ((Integer) i.next()).intValue();
                // Keys outside this range keep their values across reports.
                if (key >= 1000 && key < 2000) {
                    counters.put(key, "0");
                }
            }
        }
    }

    public final void report() {

        StatisticsTask task = new StatisticsTask();
        synchronized (counters) {
            Iterator i = counters.keySet().iterator();
            while (i.hasNext()) {
                int key = ((Integer) i.next()).intValue();
                String _value = (String) counters.get(key);
                SvcFrameworkHolder.getInstance().getLogSvc()
                                  .d("Bair_Report_ReportStatistics", "key:" + key + ",value:" + _value);
            }

            task.data = snapshot();
            resetRange();
        }
        // Submitted after the lock is released, so the submit call never holds counters.
        Relay.InstanceHolder.getInstance().submit(task);
    }

    private final class StatisticsTask extends Task {
        public StatisticsTask() {
            super(11, 2);
        }

        // counters in [1000, 2000) are summed, keys above 3000 are overwritten
        @Override
        public final boolean merge(Task task) {
            // Example: pending data {1000:"3", 3001:"1"} merged with an incoming {1000:"2",
            // 3001:"7", 2500:"9"} becomes {1000:"5", 3001:"7"}. The incoming 2500, like any key up
            // to 3000 outside 1000 to 1999, is ignored, and sums use long arithmetic.
            boolean merged = false;
            if (task != null && task.type == 11) {
                Iterator i = task.data.keySet().iterator();
                while (i.hasNext()) {
                    int key = ((Integer) i.next()).intValue();
                    String valuea = (String) data.get(key);
                    if (key >= 1000 && key < 2000) {
                        if (valuea != null) {
                            String value = String.valueOf(Long.valueOf(valuea).longValue()
                                                          + Long.valueOf((String) task.data.get(key)).longValue());
                            data.put(key, value);
                        } else {
                            data.put(key, task.data.get(key));
                        }
                    } else if ((key >= 2000 && key < 3000) || (key <= 3000)){

                    } else {
                        data.put(key, task.data.get(key));
                    }
                }
                merged = true;
            }
            return merged;
        }
    }
}
