/*
 * Shared static logger and tag for the crash module. Both can be reassigned, and a new logger
 * applies to every later user.
 */
package com.baidu.bair.impl.crash;

import com.baidu.bair.impl.logging.DefaultLogger;
import com.baidu.bair.impl.logging.Logger;

/**
 * The crash module's logger and log tag.
 */
public final class BairConstants {
    public static Logger logger = new DefaultLogger();
    public static String tag = "BairCrash";
}
