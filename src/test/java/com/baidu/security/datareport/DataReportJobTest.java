/*
 * Starts the app, sends one startup record through DataReporter, then polls the framework test
 * server until a received report carries that record's key.
 */
package com.baidu.security.datareport;

import static org.junit.Assert.assertTrue;

import com.baidu.bair.BairTestEnv;
import com.baidu.bair.server.BairStubServer;
import com.baidu.dusecurity.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** DataReporter.send as the app's screens call it, through the framework's report service. */
@RunWith(RobolectricTestRunner.class)
public class DataReportJobTest {
    @Test
    public void aSentRecordReachesTheReportServer() throws Exception {
        AppStart.start();
        // Kept in a final local so the anonymous Callable below can read it.
        final BairStubServer server = BairTestEnv.server;
        DataReporter.instance().send(DataReporter.COMMAND_ID_BASE, DataReporter.KEY_BASE_STARTUP, 1);

        assertTrue(BairTestEnv.waitFor(20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (BairStubServer.Report report : server.reports()) {
                    // Matches on the key's decimal text anywhere in a decoded body, so the command
                    // id and the value 1 are not checked.
                    if (report.body.contains(String.valueOf(DataReporter.KEY_BASE_STARTUP))) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }
}
