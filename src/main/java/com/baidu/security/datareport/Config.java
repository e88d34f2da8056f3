/*
 * Holds the reporting SDK's tunable settings in one singleton created when the class loads. Values
 * live in a map as strings keyed by the public name constants. The constructor seeds them with
 * defaults, and each getter parses its entry back to an int with Integer.valueOf. Every accessor
 * is synchronized on the instance, so reads and writes share one lock. From outside, applyConfig
 * changes only the channel and the server URL. Of the numeric settings only the request timeout
 * has a setter, and only it checks its bounds.
 */
package com.baidu.security.datareport;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置类
 * <p>
 * 把 SDK 内的配置项集中到此类
 */
public class Config {
    /**
     * 生产 ID
     */
    public static final int PRODUCTION_ID = 301;

    /**
     * 服务内部 ID
     */
    public static final int SERVICE_ID = 401;

    /**
     * Key - channel
     */
    public static final String CHANNEL = "channel";

    /**
     * Key - flushInterval
     * 常规上报间隔，默认3小时
     */
    public static final String FLUSH_INTERVAL = "flushInterval";
    /**
     * 常规上报间隔下限
     *
     * 1 小时
     */
    public static final int FLUSH_INTERVAL_MINIMUM = 3600000;
    /**
     * 常规上报间隔上限
     *
     * 6 小时
     */
    public static final int FLUSH_INTERVAL_MAXIMUM = 21600000;
    /**
     * 常规上报间隔默认值
     *
     * 3 小时
     */
    public static final int FLUSH_INTERVAL_DEFAULT = 10800000;

    /**
     * Key - flushWifiInterval
     */
    public static final String FLUSH_WIFI_INTERVAL = "flushWifiInterval";

    /**
     * 两次上报之间的最小间隔下限
     */
    public static final int FLUSH_WIFI_INTERVAL_MINIMUM = 1800000;
    /**
     * 两次上报之间的最小间隔上限
     */
    public static final int FLUSH_WIFI_INTERVAL_MAXIMUM = 43200000;
    /**
     * 两次上报之间的最小间隔默认值
     */
    public static final int FLUSH_WIFI_INVERAL_DEFAULT = 1800000;

    /**
     * 上报超时时间(单位毫秒)
     *
     * Key - requestTimeout
     */
    public static final String REQUEST_TIMEOUT = "requestTimeout";
    /**
     * 上报超时时间上限
     */
    public static final int REQUEST_TIMEOUT_MAXIMUM = 10000;
    /**
     * 上报超时时间下限
     */
    public static final int REQUEST_TIMEOUT_MINIMUM = 1000;

    /**
     * entity最大长度
     *
     * Key - entityLength
     */
    public static final String ENTITY_LENGTH = "entityLength";
    /**
     * entity 长度的上限
     */
    public static final int ENTITY_LENGTH_MAXIMUM = 20480;
    /**
     * entity 长度的下限
     */
    public static final int ENTITY_LENGTH_MINIMUM = 10240;

    /**
     * 服务端url
     */
    public static final String SERVER_URL = "serverUrl";
    /**
     * 内网测试用url
     */
    public static final String SERVER_URL_INTERNAL = "http://report-test.example/";
    /**
     * Online
     */
    public static final String SERVER_URL_INTERNET = "http://report.example/";

    /**
     * 缓存的最大文件数
     *
     * Key - fileCount
     */
    public static final String FILE_COUNT = "fileCount";
    /**
     * 缓存文件数量上限
     */
    public static final int FILE_COUNT_MAXIMUM = 200;
    /**
     * 缓存文件数量的下限
     */
    public static final int FILE_COUNT_MINIMUM = 20;

    /**
     * 循环间隔
     *
     * Key - loopInterval
     */
    public static final String LOOP_INTERVAL = "loopInterval";
    /**
     * 循环间隔的上限
     *
     * : 三分钟
     */
    public static final int LOOP_INTERVAL_MAXIMUM = 3 * 60 * 1000;
    /**
     * 循环间隔的下限
     *
     * : 一分钟
     */
    public static final int LOOP_INTERVAL_MINIMUM = 60 * 1000;

    /**
     * 探测到几次崩溃就开始上报
     *
     * Key - crashCount
     */
    public static final String CRASH_COUNT = "crashCount";
    /**
     * 探测崩溃次数上限
     */
    public static final int CRASH_COUNT_MAXIMUM = 100;
    /**
     * 探测崩溃次数的下限
     *
     * : 10次
     */
    public static final int CRASH_COUNT_MINIMUM = 10;

    /**
     * 计数类记录数
     */
    public static final String COUNTED_RECORD = "countedRecord";
    /**
     * There is no separate default constant; the constructor seeds countedRecord with this
     * maximum.
     */
    public static final int    COUNTED_RECORD_MAXIMUM = 300;

    /**
     * 重复记录数
     */
    public static final String REPEATED_RECORD = "repeatedRecord";
    /**
     * Likewise seeds repeatedRecord as its initial value.
     */
    public static final int REPEATED_RECORD_MAXIMUM = 200;

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static Config instance = new Config();
    /**
     * Raw map holding String values; every getter casts and parses, so a non-numeric string under
     * a numeric key would make that getter throw NumberFormatException.
     */
    private Map settings;

    /**
     * Seeds every numeric key so no getter parses a missing entry. CHANNEL is not seeded, so
     * getChannel returns null until one is set. Each seeded value lies within its declared range;
     * for example, 5500 ms lies between 1000 and 10000, and 110 files lies between 20 and 200.
     */
    private Config() {
        settings = new HashMap();
        settings.put(ENTITY_LENGTH, "10240");
        settings.put(REQUEST_TIMEOUT, "5500");
        settings.put(FILE_COUNT, "110");
        settings.put(FLUSH_INTERVAL, String.valueOf(FLUSH_INTERVAL_DEFAULT));
        settings.put(LOOP_INTERVAL, "60000");
        settings.put(CRASH_COUNT, "10");
        settings.put(FLUSH_WIFI_INTERVAL, String.valueOf(FLUSH_WIFI_INVERAL_DEFAULT));
        settings.put(COUNTED_RECORD, String.valueOf(COUNTED_RECORD_MAXIMUM));
        settings.put(REPEATED_RECORD, String.valueOf(REPEATED_RECORD_MAXIMUM));
        settings.put(SERVER_URL, SERVER_URL_INTERNET);
    }

    static Config getInstance() {
        return instance;
    }

    /**
     * Reads only CHANNEL and SERVER_URL from the incoming map and ignores every other key. Each
     * value passes through its setter's checks, and a value that is not a String raises
     * ClassCastException.
     */
    synchronized void applyConfig(final Map config) {
        if (config.containsKey(CHANNEL)) {
            setChannel((String) config.get(CHANNEL));
        }
        if (config.containsKey(SERVER_URL)) {
            setServerUrl((String) config.get(SERVER_URL));
        }
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen by every getter.
     */
    synchronized Map getSettings() {
        return settings;
    }

    synchronized int getEntityLength() {
        return Integer.valueOf((String) settings.get(ENTITY_LENGTH));
    }

    synchronized void setRequestTimeout(final int time) {
        // Inclusive range: 1000 and 10000 are accepted, while 999 or 10001 is ignored and the
        // previous value stays.
        if (REQUEST_TIMEOUT_MINIMUM <= time && REQUEST_TIMEOUT_MAXIMUM >= time) {
            settings.put(REQUEST_TIMEOUT, String.valueOf(time));
        }
    }

    synchronized int getRequestTimeout() {
        return Integer.valueOf((String) settings.get(REQUEST_TIMEOUT));
    }

    synchronized int getFileCount() {
        return Integer.valueOf((String) settings.get(FILE_COUNT));
    }

    synchronized int getFlushInterval() {
        return Integer.valueOf((String) settings.get(FLUSH_INTERVAL));
    }

    synchronized int getFlushWifiInterval() {
        return Integer.valueOf((String) settings.get(FLUSH_WIFI_INTERVAL));
    }

    synchronized int getLoopInterval() {
        return Integer.valueOf((String) settings.get(LOOP_INTERVAL));
    }

    synchronized int getCrashCount() {
        return Integer.valueOf((String) settings.get(CRASH_COUNT));
    }

    synchronized int getRepeatedRecord() {
        return Integer.valueOf((String) settings.get(REPEATED_RECORD));
    }

    synchronized int getCountedRecord() {
        return Integer.valueOf((String) settings.get(COUNTED_RECORD));
    }

    /**
     * A null url is ignored. A string that fails to parse, such as "report", makes the URL
     * constructor throw. The handler then stores the built-in online URL by calling this method
     * again, and that call ends because the constant parses.
     */
    synchronized void setServerUrl(final String url) {
        try {
            if (url != null) {
                // 校验 URL 格式
                new URL(url);
                settings.put(SERVER_URL, url);
            }
        } catch (MalformedURLException e) {
            setServerUrl(SERVER_URL_INTERNET);
            e.printStackTrace();
        }
    }

    synchronized String getServerUrl() {
        return (String) settings.get(SERVER_URL);
    }

    /**
     * Null is ignored, so a channel once set can't be cleared through this setter.
     */
    synchronized void setChannel(final String channel) {
        if (null != channel) {
            settings.put(CHANNEL, channel);
        }
    }

    synchronized String getChannel() {
        return (String) settings.get(CHANNEL);
    }
}
