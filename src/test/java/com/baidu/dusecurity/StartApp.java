/*
 * A single Robolectric test that runs the whole app as a console walkthrough and asserts nothing;
 * its result is the printed output. A static block first installs a hosts file so the push host
 * name resolves to the push server's host. The test then starts the local servers and points the
 * app's settings at them, attaches a Wi-Fi network, and runs AppStart. After that it sends the
 * sticky connectivity broadcast and creates any activities the receivers started. It opens the
 * launcher activity, presses continue if shown, and opens the main screen. Finally it advances
 * time for the background jobs and prints what each server received.
 */
package com.baidu.dusecurity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.bair.BairTestEnv;
import com.baidu.bair.server.BairStubServer;
import com.baidu.ds.push.PushTestEnv;
import com.baidu.ds.push.server.StubPushServer;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.ModuleTestSupport;
import com.baidu.dusecurity.module.wifi.WifiTestSupport;
import com.baidu.security.scanserver.ScanServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import urlcheck.UrlCheckServer;
import wifisecurity.DnsStub;
import wifisecurity.ProbeServer;

/**
 * The start command: mvn -q test -Dtest=StartApp. Starts the stand-in servers the app calls and
 * points the app's settings at them, puts the device on a Wi-Fi network, starts the app behind its
 * signature check (AppStart), opens the launcher activity from the launcher intent, presses
 * "continue" and brings up the main screen, printing the texts each screen shows and what each
 * stand-in was asked.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static {
        // the network's name service, which answers the push host name with the push stand-in
        try {
            // Set during class loading, so the file is in place before anything in this JVM
            // resolves a name.
            File hosts = File.createTempFile("hosts", "");
            hosts.deleteOnExit();
            System.setProperty("jdk.net.hosts.file", hosts.getPath());
            FileWriter w = new FileWriter(hosts);
            // Only names in this file resolve, so localhost is listed alongside the push host
            // name.
            w.write("127.0.0.1 localhost\n" + StubPushServer.host() + " push-host.example\n");
            w.close();
        } catch (java.io.IOException e) {
            // The checked exception becomes an unchecked one, which makes the class fail to
            // initialise.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the stand-ins, each named by the app's own setting
        BairStubServer bair = BairTestEnv.startServer();
        ScanServerStub scan = ModuleTestSupport.startServer();
        StubPushServer push = new StubPushServer(PushTestEnv.port());
        push.start();
        UrlCheckServer urls = new UrlCheckServer();
        // commit() writes synchronously, so both hosts are saved before the start reads them.
        app.getSharedPreferences("urlcheck", 0).edit().putString("whitelist_host", urls.base())
                .putString("reputation_host", urls.base()).commit();
        DnsStub dns = new DnsStub();
        ProbeServer probes = new ProbeServer();
        WifiTestSupport.useStandIns(app, dns, probes);
        // The capability string marks the network as WPA2-PSK.
        WifiTestSupport.connect(app, "Home", "[WPA2-PSK-CCMP][ESS]");

        AppStart.start();
        // the device is on a Wi-Fi network: the system's sticky connectivity broadcast, delivered
        // once the start has registered its receivers (under Robolectric a sticky broadcast reaches a
        // receiver inside registerReceiver, before the push service's onCreate has returned)
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // the screens the system opens for the app's manifest receivers (the Wi-Fi check)
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("-- the system opens " + started.getComponent().getShortClassName());
            Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
                    started).create();
        }

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity guide = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        print(guide);
        View next = guide.findViewById(R.id.continue_btn);
        // isShown needs the view and every ancestor visible; a hidden button is left unpressed.
        if (next.isShown()) {
            System.out.println("-- pressing \"" + ((TextView) next).getText() + "\"");
            next.performClick();
        }
        // Advances the main looper's clock by 3 s, running posts delayed up to then.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent main = shadowOf(guide).getNextStartedActivity();
        Activity sliding = Robolectric.buildActivity(
                Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        print(sliding);
        System.out.println("== its drawer menu (closed)");
        print(sliding.findViewById(R.id.navigation_view), true);

        // the jobs the start began (the module update checks 5 s after its start)
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(500);
        }
        System.out.println("== what the stand-ins were asked");
        System.out.println("   service framework: services " + bair.services() + ", reports " + bair.reports().size());
        System.out.println("   scan server: requests " + scan.requests.size());
        System.out.println("   push server: handshakes " + push.handshakes.get() + ", tags " + push.tags);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), false);
    }

    /**
     * Depth-first in child order, printing non-empty TextView texts; with hidden false, invisible
     * subtrees are skipped, and with true the whole tree prints, as for the closed drawer.
     */
    private static void print(View view, boolean hidden) {
        if (!hidden && view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), hidden);
            }
        }
    }
}
