/*
 * Logger contract: tag setup, debug lines with a tag suffix, and error lines.
 */
package com.baidu.xsecurity.common.util.logging;

public interface Printer {

    Object tag(String tag);

    void debug(String tagSuffix, String message, Object... args);

    void error(Throwable t, String message, Object... args);

}
