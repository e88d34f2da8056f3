/*
 * Calls WifiSecurityChecker.check directly and asserts the code from pickChannel for each kind of
 * network. setUp points the checker's preferences at a local DNS stub, a probe server and a
 * temporary ARP file. It also sets the DHCP gateway that the ARP rows refer to. Each test then
 * changes one input (encryption, portal, DNS answer or ARP table) and checks the code that
 * results.
 */
package com.baidu.dusecurity.module.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.baidu.xsecurity.core.wifisecurity.WifiSecurityChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import wifisecurity.DnsStub;
import wifisecurity.ProbeServer;

/** The result codes the Wi-Fi check gives (WifiScanResult.pickChannel) for each kind of network. */
@RunWith(RobolectricTestRunner.class)
public class WifiCheckRulesTest {
    private Context context;
    private DnsStub dns;
    private ProbeServer probes;
    private WifiManager wifiManager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dns = new DnsStub();
        probes = new ProbeServer();
        // The DNS answer and the probe server's true address agree, so DNS starts out consistent.
        dns.answers.put("www.example.com", "192.0.2.10");
        probes.trueAddresses.put("www.example.com", "192.0.2.10");
        File arp = File.createTempFile("arp", ".txt");
        FileWriter writer = new FileWriter(arp);
        writer.write("IP address HW type Flags HW address Mask Device\n192.0.2.1 0x1 0x2 aa:bb:cc:dd:ee:01 * wlan0\n192.0.2.7 0x1 0x2 aa:bb:cc:dd:ee:07 * wlan0\n");
        writer.close();
        context.getSharedPreferences(WifiSecurityChecker.PREFS, 0).edit()
                .putString("dns_server", dns.address())
                .putString("reference_url", probes.base() + "/resolve")
                .putString("probe_url", probes.base() + "/generate_204")
                .putString("arp_table", arp.getPath()).commit();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x010200c0; // 192.0.2.1
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        // The checker singleton gets this test's context directly, since it may keep one from an
        // earlier test.
        WifiSecurityChecker.getInstance(context).context = context;
    }

    @After
    public void tearDown() {
        dns.close();
        probes.close();
    }

    private int check(String capabilities) {
        // The BSSID equals the gateway's ARP address in setUp's table, with level -50 and
        // frequency 2412.
        ScanResult scan = ShadowScanResult.newInstance("Home", "aa:bb:cc:dd:ee:01", capabilities, -50, 2412);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(scan));
        // The SSID is passed in quotes, as check expects, and the code comes from pickChannel on
        // the result.
        return WifiSecurityChecker.getInstance(context).check("\"Home\"").pickChannel();
    }

    @Test
    public void encryptionDecidesTheFirstCodes() {
        // Open network, no portal: 128. Once probes.portal is set, the same open network gives
        // 320. WEP gives 256.
        assertEquals(128, check("[ESS]"));
        probes.portal = "http://login.portal.test/";
        assertEquals(320, check("[ESS]"));
        assertEquals(256, check("[WEP][ESS]"));
    }

    @Test
    public void routerItemsOfAnEncryptedNetwork() throws Exception {
        // WPA2 with the DNS answer matching the true address and the default ARP table gives -1.
        assertEquals(-1, check("[WPA2-PSK-CCMP][ESS]"));
        dns.answers.put("www.example.com", "198.51.100.66");
        // A DNS answer that differs from the true address gives 4. With no answer at all, the code
        // is 8.
        assertEquals(4, check("[WPA2-PSK-CCMP][ESS]"));
        dns.answers.remove("www.example.com");
        assertEquals(8, check("[WPA2-PSK-CCMP][ESS]"));
        dns.answers.put("www.example.com", "192.0.2.10");
        File arp = File.createTempFile("arp", ".txt");
        FileWriter writer = new FileWriter(arp);
        writer.write("IP address HW type Flags HW address Mask Device\n192.0.2.1 0x1 0x2 aa:bb:cc:dd:ee:07 * wlan0\n192.0.2.7 0x1 0x2 aa:bb:cc:dd:ee:07 * wlan0\n");
        writer.close();
        context.getSharedPreferences(WifiSecurityChecker.PREFS, 0).edit().putString("arp_table", arp.getPath()).commit();
        assertEquals(2, check("[WPA2-PSK-CCMP][ESS]"));
    }
}
