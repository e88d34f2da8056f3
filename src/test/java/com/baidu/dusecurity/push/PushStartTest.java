/*
 * Checks that starting the app on a device with Wi-Fi registers with a local push server,
 * subscribing the app-id and version tags. The connectivity broadcast is sent sticky, after
 * AppStart.start, and the client's stored context must be the Application itself. The push
 * connection and the server are stopped in finally, even when the assertion fails.
 */
package com.baidu.dusecurity.push;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.ds.push.PushTestEnv;
import com.baidu.ds.push.server.StubPushServer;
import com.baidu.dusecurity.AppStart;
import com.baidu.dusecurity.module.ModuleTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** On a device with a network, the start registers with the push server, using the app's context. */
@RunWith(RobolectricTestRunner.class)
public class PushStartTest {

    @Test
    public void theStickyNetworkBroadcastAtStartRegistersWithTheAppContext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushTestEnv.setHost(StubPushServer.host());
        final StubPushServer server = new StubPushServer(PushTestEnv.port());
        server.start();
        PushTestEnv.forgetTags(app, "301");
        // The network type is set before the start, so the start sees a Wi-Fi device.
        ModuleTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        try {
            AppStart.start();
            // the system's sticky broadcast for the device's network, delivered to the receiver the start
            // registered (sent once the start has registered it: under Robolectric a sticky broadcast
            // reaches a receiver inside registerReceiver, before the push service's onCreate has returned)
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(PushTestEnv.await(20000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Both the app-id tag and the version tag must reach the server within 20 s.
                    return server.tags.contains("[APPID:301]") && server.tags.contains("ds:v3.0");
                }
            }));
            // This checks object identity: the client keeps the Application itself, not some other
            // context.
            assertSame(app, PushManager.INSTANCE.appContext);
        } finally {
            com.baidu.ds.push.connection.PushManager.INSTANCE.stop();
            server.stop();
        }
    }
}
