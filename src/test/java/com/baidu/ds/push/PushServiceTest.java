/*
 * End-to-end tests of app registration through the dispatch-layer PushManager against a local
 * StubPushServer under Robolectric. setUp does several things in order: it stops any connection
 * loop left by an earlier test, and it writes the stub's host into the client's host cache. It
 * then starts the stub on the client's own port, clears stored tags for app id "301", serves
 * GlobalPushService to bindService, and waits until the connection loop has completed a handshake.
 * Each test registers through the shared callback, which records every outcome as a string in
 * results or a message in messages. The tests poll these lists with PushTestEnv.await.
 */
package com.baidu.ds.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.ds.push.dispatch.PushCallback;
import com.baidu.ds.push.dispatch.PushManager;
import com.baidu.ds.push.dispatch.ResultCode;
import com.baidu.ds.push.message.DispatchMessage;
import com.baidu.ds.push.server.PushFrame;
import com.baidu.ds.push.server.StubPushServer;
import com.baidu.ds.push.store.TagStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private Application app;
    private StubPushServer server;
    /**
     * Copy-on-write lists, because callbacks can arrive on other threads while the test thread
     * polls contains(); the "result", "unbind" and "register" prefixes let one list keep the call
     * kinds apart.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();
    private final List<DispatchMessage> messages = new CopyOnWriteArrayList<DispatchMessage>();

    private final PushCallback callback = new PushCallback() {
        @Override
        public void onResult(int errorCode, String[] tags) {
            results.add("result " + errorCode);
        }

        @Override
        public void onUnbindResult(int errorCode, String[] tags) {
            results.add("unbind " + errorCode);
        }

        @Override
        public void onMessage(DispatchMessage message) {
            messages.add(message);
        }

        @Override
        public void onBinderDied() {
        }

        // Registration outcomes arrive here rather than in onResult, which is why register() waits
        // for "register " followed by the success code.
        @Override
        public void onError(int errorCode) {
            results.add("register " + errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before the new server starts, so a loop from an earlier test cannot connect to it
        // and inflate the handshake count.
        PushTestEnv.stopConnection();
        PushTestEnv.setHost(StubPushServer.host());
        server = new StubPushServer(PushTestEnv.port());
        server.start();
        // Stored tags outlive a test in this JVM; without this, the TagStore assertion could pass
        // on a tag saved by an earlier run.
        PushTestEnv.forgetTags(app, "301");
        PushTestEnv.serveGlobalPushService(app);
        assertTrue(PushTestEnv.await(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.handshakes.get() > 0;
            }
        }));
    }

    @After
    public void tearDown() throws Exception {
        // Fully qualified because the imported PushManager is the dispatch one; this stops the
        // connection loop before its server goes away.
        com.baidu.ds.push.connection.PushManager.INSTANCE.stop();
        server.stop();
    }

    private void register() throws Exception {
        PushManager.INSTANCE.register(app, "301", callback);
        assertTrue(PushTestEnv.await(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.contains("register " + ResultCode.SUCCESS);
            }
        }));
    }

    @Test
    public void registeredAppSubscribesItsTags() throws Exception {
        register();
        PushManager.INSTANCE.setTags(new String[] {"ds:v3.0", "ds:language:en-us"});

        assertTrue(PushTestEnv.await(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.contains("result " + ResultCode.SUCCESS);
            }
        }));
        // The server sees the tags exactly as passed, plus an "[APPID:301]" tag naming the
        // registered app id.
        assertTrue(server.tags.contains("ds:v3.0"));
        assertTrue(server.tags.contains("ds:language:en-us"));
        assertTrue(server.tags.contains("[APPID:301]"));
        // The tag is also persisted locally under the app id, not only sent.
        assertTrue(new TagStore(app).hasTag("301", "ds:v3.0"));
    }

    @Test
    public void serverMessageReachesTheRegisteredAppAndIsAcked() throws Exception {
        register();
        // send returns the frame id, which the client is expected to echo back in its ack.
        final short id = server.send(PushFrame.MESSAGE, "301", "{\"type\":\"Notification\"}");

        assertTrue(PushTestEnv.await(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.size() > 0;
            }
        }));
        // A server MESSAGE frame reaches the app as TYPE_CUSTOM, with its payload bytes unchanged.
        assertEquals(DispatchMessage.TYPE_CUSTOM, messages.get(0).type);
        assertEquals("{\"type\":\"Notification\"}", new String(messages.get(0).data));
        assertTrue(PushTestEnv.await(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.acks.contains(id);
            }
        }));
    }
}
