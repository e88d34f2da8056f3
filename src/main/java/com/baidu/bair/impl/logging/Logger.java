package com.baidu.bair.impl.logging;

/**
 * <p/>
 * Logging utility for our error handler module
 */
public interface Logger {

}
