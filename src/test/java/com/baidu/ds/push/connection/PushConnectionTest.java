package com.baidu.ds.push.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.ds.push.GlobalPushService;
import com.baidu.ds.push.PushTestEnv;
import com.baidu.ds.push.server.PushFrame;
import com.baidu.ds.push.server.StubPushServer;
import com.baidu.ds.push.store.TagStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {
    private Application app;
    private StubPushServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PushTestEnv.stopConnection();
        PushTestEnv.setHost(StubPushServer.host());
        server = new StubPushServer(PushTestEnv.port());
    }

    @After
    public void tearDown() throws Exception {
        PushManager.INSTANCE.stop();
        server.stop();
    }

    private Callable<Boolean> handshakes(final StubPushServer s, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return s.handshakes.get() >= n;
            }
        };
    }

    @Test
    public void reconnectsWhenTheServerComesBack() throws Exception {
        server.start();
        PushManager.INSTANCE.start(app);
        assertTrue(PushTestEnv.await(15000, handshakes(server, 1)));

        server.stop();
        server = new StubPushServer(PushTestEnv.port());
        server.start();
        assertTrue(PushTestEnv.await(10000, handshakes(server, 1)));
    }

    @Test
    public void threeFailedConnectsTurnTheLoopOffUntilTheNetworkReturns() throws Exception {
        // No server: connect fails at once, twice after 3 s, then the loop stops.
        Robolectric.buildService(GlobalPushService.class).create();
        Thread.sleep(8000);
        server.start();
        Thread.sleep(4000);
        assertEquals(0, server.handshakes.get());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(PushTestEnv.await(15000, handshakes(server, 1)));
    }

    @Test
    public void aReplyRestoresTheHeartbeatCreditAndACreditAtTheLimitClosesTheLink() throws Exception {
        server.start();
        PushManager.INSTANCE.start(app);
        assertTrue(PushTestEnv.await(15000, handshakes(server, 1)));

        PushManager.INSTANCE.missedHeartbeats = 6;
        final short id = server.send(PushFrame.MESSAGE, "nobody", "{}");
        assertTrue(PushTestEnv.await(3000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.acks.contains(id);
            }
        }));
        assertEquals(10, PushManager.INSTANCE.missedHeartbeats);

        // The first heartbeat tick comes 15 s after the handshake: at the limit it closes
        // instead of pinging, and the loop connects again.
        PushManager.INSTANCE.missedHeartbeats = PushManager.HEARTBEAT_MISS_LIMIT;
        assertTrue(PushTestEnv.await(25000, handshakes(server, 2)));
        assertEquals(0, server.pings.get());
    }

    /** Starts the stand-in and the connection, and waits until the connection is pushing. */
    private void startPushing() throws Exception {
        server.start();
        PushManager.INSTANCE.start(app);
        assertTrue(PushTestEnv.await(15000, handshakes(server, 1)));
        assertTrue(PushTestEnv.await(3000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(PushManager.INSTANCE, "state") == ConnectionState.PUSHING;
            }
        }));
    }

    @Test
    public void sequenceIdsWrapFrom32767ToOne() throws Exception {
        startPushing();

        ReflectionHelpers.setField(PushManager.INSTANCE, "sequenceId", Short.valueOf((short) 32767));
        assertEquals(ResultCodes.RESULT_OK, PushManager.INSTANCE.bindTags("7", new String[] {" News "}).get());
        assertEquals(ResultCodes.RESULT_OK, PushManager.INSTANCE.bindTags("7", new String[] {"sport"}).get());

        assertEquals(32767, (int) server.subscribeSeqs.get(0));
        assertEquals(1, (int) server.subscribeSeqs.get(1));
        assertTrue(server.tags.contains("news"));
        assertTrue(server.tags.contains("[APPID:7]"));
    }

    @Test
    public void aSubscribeTheServerDoesNotConfirmFailsAndStoresNoTag() throws Exception {
        server.confirmSubscribes = false;
        startPushing();

        // No reply within 15 s: the bind fails and stores no tag, so a later bind sends it again.
        assertEquals(ResultCodes.RESULT_SEND_FAILED, PushManager.INSTANCE.bindTags("8", new String[] {"quiet"}).get());
        TagStore tagStore = ReflectionHelpers.getField(PushManager.INSTANCE, "tagStore");
        assertFalse(tagStore.hasTag("8", "quiet"));
    }
}
