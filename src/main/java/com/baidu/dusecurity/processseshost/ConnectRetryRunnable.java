/*
 * Runnable that MainProcessConnector posts with a delay after it loses its service connection.
 * Running it calls connect again, which returns at once if a service is already held or a bind is
 * already under way.
 */
package com.baidu.dusecurity.processseshost;

import com.baidu.xsecurity.common.util.log.DebugLog;

final class ConnectRetryRunnable implements Runnable {
    final MainProcessConnector connector;

    ConnectRetryRunnable(MainProcessConnector mainProcessConnector) {
        this.connector = mainProcessConnector;
    }

    @Override
    public final void run() {
        DebugLog.trace();
        this.connector.connect();
    }
}
