/*
 * Checks that a cloud-control poll that fails against an unreachable server schedules the next
 * poll instead of answering. A server started and stopped at once gives a URL that nothing listens
 * on. An RPC controller is made for a second app while the setting points there, and the working
 * URL is restored afterward. The test reads the controller's private pendingTask by reflection and
 * waits for it to be replaced, which marks the retry.
 */
package com.baidu.bair.impl.svc.framework.cloudcontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.bair.BairTestEnv;
import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.cloudcontrol.ICloudController;
import com.baidu.bair.server.BairStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ServerDownRetryTest {

    /**
     * Reads the private field on every call, so the caller always sees the current future;
     * renaming the field breaks this at runtime with NoSuchFieldException.
     */
    private static ScheduledFuture pending(CloudControllerImpl controller) throws Exception {
        Field f = CloudControllerImpl.class.getDeclaredField("pendingTask");
        f.setAccessible(true);
        return (ScheduledFuture) f.get(controller);
    }

    @Test
    public void failedPollAgainstADownServerSchedulesTheNextPoll() throws Exception {
        BairStubServer server = BairTestEnv.init();
        // Starting and then stopping the server yields a well-formed URL whose port no longer
        // answers.
        BairStubServer down = new BairStubServer();
        down.start();
        String deadUrl = down.serviceUrl();
        down.stop();

        // an app whose RPC controller was made while the setting named a server that is down
        AppSoftInfo other = new AppSoftInfo("998", "1.0", "", "down");
        Context framework = SvcFramework.getInstance().getApplicationContext();
        BairTestEnv.setServiceUrl(framework, deadUrl);
        // The finally block restores the live URL even if getRpcController throws, so later
        // framework calls in this test reach the working server.
        try {
            SvcFramework.getInstance().getRpcService().getRpcController(other);
        } finally {
            BairTestEnv.setServiceUrl(framework, server.serviceUrl());
        }

        final CloudControllerImpl controller = (CloudControllerImpl) SvcFramework.getInstance()
                .getCloudControlService().getCloudController(other);
        final AtomicBoolean answered = new AtomicBoolean();
        List<ICloudController.CloudControlRequest> requests = new ArrayList<>();
        requests.add(new ICloudController.CloudControlRequest(1, 0, ""));
        // check must accept the request and return true; the arguments 0, 0 and 4094 are passed as
        // they stand.
        assertTrue(controller.check(requests, 0, 0, 4094, new ICloudController.IListener() {
            @Override
            public Boolean onCloudControlResult(List list) {
                answered.set(true);
                return true;
            }
        }));
        // Captured right after check, so any later change to the field can only come from the poll
        // having run.
        final ScheduledFuture first = pending(controller);

        assertTrue(BairTestEnv.waitFor(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // An identity comparison: the poll counts as moved on once the field holds a
                // different object.
                return pending(controller) != first;
            }
        }));
        // The listener must not have fired, because the poll against the stopped server failed.
        assertFalse(answered.get());
        // the next try waits the loop interval (clamped to at least one minute)
        assertTrue(pending(controller).getDelay(TimeUnit.MILLISECONDS) > 30000);
    }
}
