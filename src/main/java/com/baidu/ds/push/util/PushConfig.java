package com.baidu.ds.push.util;

/**
* Configuration.
* 
*
*/
public enum PushConfig {
    /**
     * Single enum constant; startTime is set once, when the enum class is first initialized.
     */
    INSTANCE;

    public static int REPORT_ID = 1011;

    public static int reportKey = 10110101;

    public static int EVENT_CONNECTED = 10110102;

    public static int EVENT_CONNECT_FAILED = 10110103;

    public static int EVENT_NO_HOST = 10110104;

    public static int EVENT_HEARTBEAT_TIMEOUT = 10110105;

    public static int EVENT_CONNECTION_LOST = 10110106;

    /**
     * Time at which the instance was created
     */
    public long startTime = 0L;

    /**
     * Value recorded with every push event (one occurrence)
     */
    public int reportInfo = 1;

    /** Constructor */
    PushConfig() {
        // Measured from first use of PushConfig, not from process start.
        startTime = System.currentTimeMillis();
    }
}
