/*
 * Extends the log hub so its members are inherited here, and exposes one shared PrettyPrinter
 * through a static getter.
 */
package com.baidu.xsecurity.common.util.logging;

/** Another name of the log hub, with the pretty printer of this package. */
public class DebugLog extends com.baidu.xsecurity.common.util.log.DebugLog {
    private static final Printer printer = new PrettyPrinter();

    public static Printer getPrinter() {
        return printer;
    }
}
