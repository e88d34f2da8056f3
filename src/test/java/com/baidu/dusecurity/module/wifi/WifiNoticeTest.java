/*
 * Covers the Wi-Fi notice from two sides. First, a check requested through the main-process
 * service's binder brings notice 100, and tapping it leads through WifiIntentActivity to the
 * system Wi-Fi settings. Second, WifiCheckResultCallback turns each result code into its notice
 * text.
 */
package com.baidu.dusecurity.module.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.wifi.controller.AppContextHolder;
import com.baidu.dusecurity.module.wifi.controller.WifiCheckResultCallback;
import com.baidu.dusecurity.processseshost.IMainProcessService;
import com.baidu.dusecurity.processseshost.MainProcessService;
import com.baidu.xsecurity.common.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wifisecurity.DnsStub;
import wifisecurity.ProbeServer;

/** A check asked of the main-process service shows the notice; tapping it opens Wi-Fi settings. */
@RunWith(RobolectricTestRunner.class)
public class WifiNoticeTest {

    @Test
    public void checkOnRequestThenChangeNetworkFromTheNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DnsStub dns = new DnsStub();
        ProbeServer probes = new ProbeServer();
        WifiTestSupport.useStandIns(app, dns, probes);
        // a network in range, not the one connected to
        WifiTestSupport.scan(app, "Airport", "[ESS]");

        // The service is created in process and its binder called directly, so handleCommand runs
        // without any IPC.
        MainProcessService service = Robolectric.buildService(MainProcessService.class).create().get();
        IMainProcessService binder = (IMainProcessService) service.onBind(new Intent());
        // The argument is the quoted SSID of the scanned network, which is not the connected one.
        binder.handleCommand("check_wifi", "\"Airport\"");
        assertEquals(app.getString(R.string.wifi_notification_online), WifiTestSupport.waitForNotice(app, 8000));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This takes the intent saved inside the notice's PendingIntent, which is what a tap would
        // deliver.
        Intent tap = shadowOf(shadowOf(nm).getNotification(100).contentIntent).getSavedIntent();
        WifiIntentActivity trampoline = Robolectric.buildActivity(WifiIntentActivity.class, tap).create().get();
        // WifiIntentActivity started the system Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Once tapped, no notice may remain within 300 ms.
        assertNull(WifiTestSupport.waitForNotice(app, 300));
        dns.close();
        probes.close();
    }

    @Test
    public void resultCodesGiveTheirNotices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // The singletons are cleared before AppContextHolder.getInstance, so the holder is built
        // with this test's Application.
        WifiTestSupport.freshSingletons();
        WifiCheckResultCallback callback = new WifiCheckResultCallback(AppContextHolder.getInstance(app), 0);
        // codes and texts are parallel arrays: codes[i] must bring texts[i]. For example, 4 and 8
        // both give the DNS text.
        int[] codes = {-1, 2, 4, 8, 128, 256, 320};
        int[] texts = {R.string.wifi_notification_safe, R.string.wifi_dialog_dmz_text, R.string.wifi_dialog_dns_text,
                R.string.wifi_dialog_dns_text, R.string.wifi_notification_online, R.string.wifi_notification_encryption,
                R.string.wifi_notification_redirect};
        for (int i = 0; i < codes.length; i++) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            callback.onResult(codes[i], "\"Net\"");
            assertEquals(app.getString(texts[i]), WifiTestSupport.waitForNotice(app, 2000));
        }
    }
}
