/*
 * Small time helpers: zero-padding for date parts, a same-calendar-day test and a duration rounded
 * down to whole seconds.
 */
package com.baidu.dusecurity.module.notificationmanagement.prefs;

import com.baidu.xsecurity.common.util.log.DebugLog;

import java.text.SimpleDateFormat;

public final class TimeUtils {
    /**
     * Plain holder for a start and an end time, both of which start at 0.
     */
    public static final class TimeSpan {
        public long startTime;
        public long endTime;

        private TimeSpan() {
        }

        public TimeSpan(byte b) {
            this();
        }

    }

    /**
     * 7 gives "07" and 12 gives "12". Values of 10 or more, such as a year, pass through
     * unchanged.
     */
    public static String padTwoDigits(int i) {
        String sb;
        if (i < 10) {
            sb = "0" + i;
        } else {
            sb = String.valueOf(i);
        }
        return sb;
    }

    /**
     * Both times are formatted as year:month:day in the default time zone, so two times an hour
     * apart across midnight count as different days.
     */
    public static boolean isSameDay(long time1, long time2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
        return sdf.format(time1).equals(sdf.format(time2));
    }

    /**
     * Splits the difference into days, hours, minutes and seconds, then adds them back up, which
     * drops the millisecond remainder. For example, 90061500 ms gives 1 day, 1 h, 1 min and 1 s,
     * and the method returns 90061000.
     */
    public static long getTimeDifference(long future, long past) {
        long diff = future - past;

        long days = diff / (24 * 60 * 60 * 1000);
        long hours = (diff / (60 * 60 * 1000)) - days * 24;
        long min = (diff / (60 * 1000)) - days * 24 * 60 - hours * 60;
        long sec = (diff / 1000) - days * 24 * 60 * 60 - hours * 60 * 60 - min * 60;

        new StringBuilder("*** day test: ").append(days).append("天").append(hours).append("小时").append(min).append("分").append(sec).append("秒");
        DebugLog.debug();

        return days * 24 * 60 * 60 * 1000 + hours * 60 * 60 * 1000 + min * 60 * 1000 + sec * 1000;


    }
}
