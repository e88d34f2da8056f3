/*
 * Static helpers that put the push stack into a known state for Robolectric tests, which share one
 * JVM and so keep static and on-disk state between tests. They read the client's port by
 * reflection, seed the cached host list, empty stored tags, and register a real GlobalPushService
 * binder for bindService. They also tear down a connection loop left running by reflecting into
 * the connection singleton. await ties it together: tests call it after triggering work, and it
 * keeps draining the main looper so callbacks posted there actually run while background threads
 * progress.
 */
package com.baidu.ds.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.baidu.ds.push.protocal.PushClient;
import com.baidu.ds.push.store.TagStore;
import com.baidu.ds.push.util.PushFiles;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;

/** Test-side helpers: the push host setting and waiting for the background threads. */
public final class PushTestEnv {

    private PushTestEnv() {
    }

    /** The port the app's PushClient connects to (its own constant). */
    public static int port() {
        // The constant is declared as a long, hence the cast and narrowing; reading it by
        // reflection keeps tests on whatever port the client uses.
        return ((Long) ReflectionHelpers.getStaticField(PushClient.class, "PORT")).intValue();
    }

    /** Writes the app's cached host list (iplist), which IpResolver falls back to. */
    public static void setHost(String host) throws IOException {
        FileWriter w = new FileWriter(PushFiles.ipCacheFile());
        // One host per line, terminated with CRLF; the file is overwritten, so only this host
        // remains.
        w.write(host + "\r\n");
        w.close();
    }

    /** A fresh install: push.db holds no tags for the app (it outlives a test in this JVM). */
    public static void forgetTags(Application app, String appId) {
        TagStore store = new TagStore(app);
        // Removing exactly the tags the store currently holds leaves it empty for this app id;
        // other app ids are untouched.
        store.removeTags(appId, store.getTags(appId));
    }

    /**
     * Stands in for the system: creates and starts the manifest's GlobalPushService and lets it
     * answer the app's bindService.
     */
    public static void serveGlobalPushService(Application app) {
        Intent intent = new Intent(GlobalPushService.class.getName());
        GlobalPushService service = Robolectric.buildService(GlobalPushService.class, intent)
                .create().startCommand(0, 1).get();
        // With this set, onServiceConnected is invoked inside bindService instead of being posted
        // to the looper.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GlobalPushService.class),
                service.onBind(intent));
    }

    /** A new process has no push connection: stops the loop an earlier test left running. */
    public static void stopConnection() {
        com.baidu.ds.push.connection.PushManager connection = com.baidu.ds.push.connection.PushManager.INSTANCE;
        java.util.concurrent.Future loop = ReflectionHelpers.getField(connection, "connectTask");
        java.util.concurrent.ThreadPoolExecutor tasks = ReflectionHelpers.getField(connection, "executor");
        // Up to 100 rounds of 50 ms (about 5 s) while the executor still has active threads; it is
        // skipped entirely when no loop was ever started, and an interrupt ends the wait early.
        for (int i = 0; i < 100 && loop != null && tasks.getActiveCount() > 0; i++) {
            connection.stop();
            loop.cancel(true);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Cleared even if threads were still active, so the singleton no longer holds the old
        // loop's Future.
        ReflectionHelpers.setField(connection, "connectTask", null);
    }

    /** Waits up to timeoutMs for the condition, running the main looper meanwhile. */
    public static boolean await(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper only run when the test thread drains it, so it
            // is idled on every round.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still counts.
        return condition.call();
    }
}
