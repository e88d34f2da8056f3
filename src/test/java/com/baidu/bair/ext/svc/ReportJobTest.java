/*
 * Covers both reporter paths: record, which queues data for later upload, and sendOnce, which
 * sends at once and returns whether it worked. The reporter comes from the report service for the
 * test soft id. sendOnce runs on its own thread, joined for up to 20 s. The test then waits for
 * the recorded data to reach the server and checks the decoded header and JSON body.
 */
package com.baidu.bair.ext.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.bair.BairTestEnv;
import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.report.IReporter;
import com.baidu.bair.ext.svc.report.ReportData;
import com.baidu.bair.server.BairStubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {

    /**
     * Returns the first report whose body contains the text, or null. This is a substring match,
     * so the marker texts must not occur in other reports.
     */
    private static BairStubServer.Report find(BairStubServer server, String text) {
        for (BairStubServer.Report r : server.reports()) {
            if (r.body.contains(text)) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void recordedAndSentReportsReachTheServerDecoded() throws Exception {
        final BairStubServer server = BairTestEnv.init();
        // what DataReporter.information/record/send do
        final IReporter reporter = SvcFramework.getInstance().getReportService()
                .getReporter(new AppSoftInfo(BairTestEnv.SOFT_ID, "1.0.0.1", "", "test-device"));
        ReportData recorded = new ReportData(401);
        recorded.add(1, "scan-finished");
        // The report ID is 401 and the flags value 0x00000FFE is passed as it stands.
        reporter.record(recorded, 0x00000FFE);

        final ReportData sent = new ReportData(402);
        sent.add(1, "sent-at-once");
        final AtomicBoolean sendResult = new AtomicBoolean();
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                sendResult.set(reporter.sendOnce(sent));
            }
        });
        sender.start();
        // join returns after 20000 ms even if sendOnce is still running; sendResult is then still
        // false and the next assertion fails.
        sender.join(20000);
        assertTrue(sendResult.get());

        // Only the recorded report needs waiting for; it goes out separately from the sendOnce
        // call.
        assertTrue(BairTestEnv.waitFor(20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(server, "scan-finished") != null;
            }
        }));
        BairStubServer.Report report = find(server, "scan-finished");
        // Header "14" must be 3, and header "13" must carry the soft id as a number.
        assertEquals(3, report.header.getInt("14"));
        assertEquals(Integer.parseInt(BairTestEnv.SOFT_ID), report.header.getInt("13"));
        JSONObject body = new JSONObject(report.body);
        // The body is a JSON object keyed by report ID "401", holding an array of entries keyed by
        // field ID, so field 1 of the first entry holds the recorded text.
        assertEquals("scan-finished", body.getJSONArray("401").getJSONObject(0).getString("1"));
        assertTrue(find(server, "sent-at-once") != null);
    }
}
