package com.baidu.bair.impl.logging;

/**
 * <p/>
 * Default implementation for Logger
 */
public final class DefaultLogger implements Logger {

}
