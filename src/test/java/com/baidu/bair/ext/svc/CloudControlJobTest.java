/*
 * Checks that a cloud value placed on the test server travels through the service framework into
 * CloudConfig once the app starts. The server is seeded before AppStart.start, so the value is
 * already there when the app first asks for it. The test then polls CloudConfig until the value
 * shows up, and checks what the server recorded and what landed in shared preferences.
 */
package com.baidu.bair.ext.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.bair.BairTestEnv;
import com.baidu.bair.server.BairStubServer;
import com.baidu.dusecurity.AppStart;
import com.baidu.dusecurity.cloud.CloudConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CloudControlJobTest {

    @Test
    public void cloudValueSetInServerIsReadBackThroughCloudConfig() throws Exception {
        BairStubServer server = BairTestEnv.startServer();
        server.putCloudValue(1, "MENUEXTEND", "1");
        Context app = AppStart.start();

        final CloudConfig cloudConfig = CloudConfig.getInstance(app);

        // Polls for up to 20000 ms because the value arrives asynchronously; the default "0" keeps
        // the check false until the fetched "1" is stored.
        assertTrue(BairTestEnv.waitFor(20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(cloudConfig.getString("MENUEXTEND", "0"));
            }
        }));
        // The services the server recorded must include "2".
        assertTrue(server.services().contains("2"));
        assertNotNull(SvcFramework.getInstance().getLogService());
        // The stored CloudVersion must be 2; 0 is the fallback for a key that was never written,
        // so a missing write fails here.
        assertEquals(2, cloudConfig.context.getSharedPreferences("CloudPreferences", Context.MODE_PRIVATE)
                .getInt("CloudVersion", 0));
    }
}
