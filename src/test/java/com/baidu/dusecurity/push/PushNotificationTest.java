/*
 * Runs the push client against a local StubPushServer. setUp points the client at the server's
 * host and port, forgets the stored tags for app id 301, and starts the app. tearDown stops the
 * connection before the server. One test follows the tags as the language changes. The other
 * delivers a message frame and checks that the notice shows it and opens the main screen.
 */
package com.baidu.dusecurity.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.ds.push.PushTestEnv;
import com.baidu.ds.push.server.PushFrame;
import com.baidu.ds.push.server.StubPushServer;
import com.baidu.dusecurity.AppStart;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private Application app;
    private StubPushServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The host is set before the server is built and the app starts, so the client connects to
        // this server.
        PushTestEnv.setHost(StubPushServer.host());
        server = new StubPushServer(PushTestEnv.port());
        server.start();
        // The stored tags for app id 301 are forgotten before AppStart.start, so each test starts
        // from the same tag state.
        PushTestEnv.forgetTags(app, "301");
        AppStart.start();
    }

    @After
    public void tearDown() throws Exception {
        // The connection is stopped before the server, and outside any assertion, so a failed test
        // does not leave it running into the next one.
        com.baidu.ds.push.connection.PushManager.INSTANCE.stop();
        server.stop();
    }

    private void awaitTag(final String tag) throws Exception {
        // The wait allows up to 20 s, since registration and subscription happen asynchronously
        // against the server.
        assertTrue(PushTestEnv.await(20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.tags.contains(tag);
            }
        }));
    }

    @Test
    public void choosingALanguageRegistersAndSubscribesTheVersionAndLanguageTags() throws Exception {
        AppSettings.saveLanguage(app, Locale.US);
        // Locale.US gives the tag "ds:language:en-". Only a tag with exactly this text ends the
        // wait.
        awaitTag("ds:language:en-");
        // A new language unsubscribes the old language tag and subscribes the new one.
        AppSettings.saveLanguage(app, new Locale("pt", "BR"));
        // pt_BR gives "ds:language:pt-br", with the country in lower case.
        awaitTag("ds:language:pt-br");
        assertTrue(PushTestEnv.await(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.tags.contains("ds:language:en-");
            }
        }));
        // The version and app-id tags remain after the language changes.
        assertTrue(server.tags.contains("ds:v3.0"));
        assertTrue(server.tags.contains("[APPID:301]"));
        // The subscribed language is remembered, so the next change unsubscribes it.
        assertTrue(PushTestEnv.await(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stored language becomes the new tag, which is what the next change will
                // unsubscribe.
                return "ds:language:pt-br".equals(PushConfigManager.getLanguage(app));
            }
        }));
    }

    @Test
    public void aPushedNotificationMessageIsShownAndOpensTheMainScreen() throws Exception {
        // The network coming up registers (and subscribes the tags).
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The version tag being present shows that registration finished before the message is
        // sent.
        awaitTag("ds:v3.0");
        // The message frame is addressed to app id 301, with a JSON body of type Notification that
        // carries the title and content to show.
        server.send(PushFrame.MESSAGE, "301",
                "{\"type\":\"Notification\",\"title\":\"Scan now\",\"content\":\"New threats found\"}");

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(PushTestEnv.await(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check uses the notification id the push client posts under.
                return shadowOf(nm).getNotification(268435458) != null;
            }
        }));
        Notification n = shadowOf(nm).getNotification(268435458);
        // The content view is inflated to read the title and text as a user would see them.
        View shown = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Scan now", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("New threats found", ((TextView) shown.findViewById(R.id.notification_text)).getText().toString());

        // Tapping it opens the main screen.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SlidingMenuActivity.class.getName(), opened.getComponent().getClassName());
    }
}
