/*
 * Exercises the Wi-Fi check as a connection would trigger it. The test sets the device's
 * connection, sends the connectivity broadcast, creates the activity that the broadcast started,
 * and reads the notice. Each test gets a fresh DNS stub and probe server, and the check is pointed
 * at them. A repeat of the same SSID must give no notice, and the close broadcast must remove one.
 */
package com.baidu.dusecurity.module.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wifisecurity.DnsStub;
import wifisecurity.ProbeServer;

/** Connecting to a network checks it once and shows the notice; the settings switch clears it. */
@RunWith(RobolectricTestRunner.class)
public class WifiCheckJobTest {
    private Application app;
    private DnsStub dns;
    private ProbeServer probes;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        dns = new DnsStub();
        probes = new ProbeServer();
        // This clears the wifi singletons and makes the DNS answer agree with the probe server's
        // true address. Until a test changes the DNS answers, a network passes the DNS item.
        WifiTestSupport.useStandIns(app, dns, probes);
    }

    @After
    public void tearDown() {
        dns.close();
        probes.close();
    }

    /**
     * Notices are cancelled first because waitForNotice returns as soon as notice 100 exists,
     * which would otherwise be an earlier connection's.
     */
    private String connectAndWait(String ssid, String capabilities, long wait) throws Exception {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        WifiTestSupport.connect(app, ssid, capabilities);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the connectivity receiver on the main looper, and that receiver starts an
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started activities without launching them, so the test creates the
        // recorded activity by hand from its intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(WifiIntentActivity.class, started).create();
        return WifiTestSupport.waitForNotice(app, wait);
    }

    @Test
    public void openNetworkGivesTheNoticeOnceAndTheSwitchClearsIt() throws Exception {
        assertEquals(app.getString(R.string.wifi_notification_online), connectAndWait("Cafe", "[ESS]", 8000));
        // the same network again within three minutes is not checked again
        assertNull(connectAndWait("Cafe", "[ESS]", 1000));

        // Library is a new SSID, so it is checked. Its notice is not asserted here; it only has to
        // exist for the close broadcast to clear.
        connectAndWait("Library", "[ESS]", 8000);
        app.sendBroadcast(new Intent("com.baidu.dusecurity.wifi.CLOSE_WIFI_CHECK"));
        // After the close broadcast, no notice may appear within 500 ms.
        assertNull(WifiTestSupport.waitForNotice(app, 500));
    }

    @Test
    public void encryptedNetworkIsSafeUnlessItsDnsLies() throws Exception {
        assertEquals(app.getString(R.string.wifi_notification_safe), connectAndWait("Home", "[WPA2-PSK-CCMP][ESS]", 8000));
        // The DNS now answers with an address that differs from the probe server's true one, so
        // the next network's notice is the DNS text.
        dns.answers.put("www.example.com", "198.51.100.66");
        assertEquals(app.getString(R.string.wifi_dialog_dns_text), connectAndWait("Office", "[WPA2-PSK-CCMP][ESS]", 8000));
    }
}
