package com.baidu.bair.ext.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.bair.BairTestEnv;
import com.baidu.bair.ext.svc.cloudcontrol.ICloudController;
import com.baidu.bair.server.BairStubServer;
import com.baidu.dusecurity.cloud.CloudConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CloudControlJobTest {

    @Test
    public void cloudValueSetInServerIsReadBackThroughCloudConfig() throws Exception {
        BairStubServer server = BairTestEnv.init();
        server.putCloudValue(1, "MENUEXTEND", "1");
        Context app = RuntimeEnvironment.getApplication();

        // what DuSecurityApplication.onCreate does for the main process
        final CloudConfig cloudConfig = CloudConfig.getInstance(app);
        assertTrue(cloudConfig.initController());
        List<ICloudController.CloudControlRequest> requests = new ArrayList<>();
        requests.add(new ICloudController.CloudControlRequest(1, 0, ""));
        assertTrue(cloudConfig.controller.check(requests, cloudConfig.pollIntervalMs, cloudConfig.cacheTtlMs,
                cloudConfig.bufferSize, cloudConfig.cloudListener));

        assertTrue(BairTestEnv.waitFor(20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(cloudConfig.getString("MENUEXTEND", "0"));
            }
        }));
        assertTrue(server.services().contains("2"));
        assertNotNull(SvcFramework.getInstance().getLogService());
        assertEquals(2, cloudConfig.context.getSharedPreferences("CloudPreferences", Context.MODE_PRIVATE)
                .getInt("CloudVersion", 0));
    }
}
