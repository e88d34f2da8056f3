/*
 * Checks that BairTestEnv.init brings up every service accessor of SvcFramework, and that the
 * stats core then sends its first report to the test server. Reports arrive asynchronously after
 * init returns, so the server's report list is scanned again on each poll.
 */
package com.baidu.bair.ext.svc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baidu.bair.BairTestEnv;
import com.baidu.bair.server.BairStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InitJobTest {

    @Test
    public void initStartsTheServicesAndTheCoreEngineReportsToTheServer() throws Exception {
        final BairStubServer server = BairTestEnv.init();
        SvcFramework framework = SvcFramework.getInstance();
        assertNotNull(framework.getLogService());
        assertNotNull(framework.getHttpService());
        assertNotNull(framework.getCloudControlService());
        assertNotNull(framework.getModuleUpdateService());
        assertNotNull(framework.getReportService());
        assertNotNull(framework.getRpcService());
        assertNotNull(framework.getUpDownloadService());

        // the stats core's first report (event 1, under the framework's own soft id 308)
        assertTrue(BairTestEnv.waitFor(20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (BairStubServer.Report r : server.reports()) {
                    // optInt returns 0 when the header lacks field "13", so such reports never
                    // match; the body must hold a JSON array under key "1".
                    if (r.header.optInt("13") == 308 && r.body.contains("\"1\":[")) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }
}
