/*
 * Test helpers for Wi-Fi. They point WifiSecurityChecker at a DNS stub and a probe server through
 * its preferences. They reset singletons that keep an Application, make the Robolectric device
 * look connected to an SSID with given capabilities, and read the text of notice 100. useStandIns
 * calls freshSingletons itself, so tests that use it need not.
 */
package com.baidu.dusecurity.module.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.xsecurity.core.wifisecurity.WifiSecurityChecker;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import wifisecurity.DnsStub;
import wifisecurity.ProbeServer;

/** Connects the Robolectric device to a Wi-Fi network and points the check at the stand-ins. */
public final class WifiTestSupport {
    public static void useStandIns(Context context, DnsStub dns, ProbeServer probes) throws Exception {
        freshSingletons();
        dns.answers.put("www.example.com", "192.0.2.10");
        probes.trueAddresses.put("www.example.com", "192.0.2.10");
        context.getSharedPreferences(WifiSecurityChecker.PREFS, 0).edit()
                .putString("dns_server", dns.address())
                .putString("reference_url", probes.base() + "/resolve")
                .putString("probe_url", probes.base() + "/generate_204")
                .putString("arp_table", "/nonexistent").commit();
        // The singleton's context is set directly so it uses this test's context.
        WifiSecurityChecker.getInstance(context).context = context;
    }

    /** Singletons keep the Application of an earlier test: start each test with new ones. */
    static void freshSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{com.baidu.dusecurity.module.wifi.controller.WifiController.class,
                com.baidu.dusecurity.module.wifi.controller.AppContextHolder.class}) {
            // getDeclaredField throws NoSuchFieldException if a class has no field named instance,
            // and the test fails.
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            // A null target works because instance is static, so the next getInstance call runs
            // with the field cleared.
            field.set(null, null);
        }
    }

    public static void connect(Context context, String ssid, String capabilities) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is Wi-Fi and connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is stored as given; callers pass it unquoted.
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        // The scan list is replaced too, so the connected SSID is also the one in range with these
        // capabilities.
        scan(context, ssid, capabilities);
    }

    static void scan(Context context, String ssid, String capabilities) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Each call replaces the whole list with one result: fixed BSSID aa:bb:cc:dd:ee:01, level
        // -50, frequency 2412.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, "aa:bb:cc:dd:ee:01", capabilities, -50, 2412)));
    }

    /** Waits for the Wi-Fi notice (id 100) and returns its content text, null if none came. */
    static String waitForNotice(Context context, long millis) throws Exception {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each round idles the main looper, then looks for notice 100, then sleeps 25 ms of real
        // time. With millis = 8000, that is up to about 320 rounds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(nm).getNotification(100);
            if (n != null) {
                // The RemoteViews is inflated into a throwaway FrameLayout so the shown text can
                // be read from notification_text.
                View view = n.contentView.apply(context, new FrameLayout(context));
                return ((TextView) view.findViewById(com.baidu.dusecurity.hydrogen.R.id.notification_text)).getText().toString();
            }
            Thread.sleep(25);
        }
        return null;
    }
}
