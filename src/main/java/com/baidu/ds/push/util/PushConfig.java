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

    public static int CODE_1011 = 1011;

    public static int CODE_10110101 = 10110101;

    public static int CODE_10110102 = 10110102;

    public static int CODE_10110103 = 10110103;

    public static int CODE_10110104 = 10110104;

    public static int CODE_10110105 = 10110105;

    public static int CODE_10110106 = 10110106;

    /**
     * Time at which the instance was created
     */
    public long startTime = 0L;

    /** Constructor */
    PushConfig() {
        // Measured from first use of PushConfig, not from process start.
        startTime = System.currentTimeMillis();
    }
}
