/*
 * Builds one WifiScanResult for the named network from the capabilities in the last scan list. An
 * open network gets only the redirect probe, WEP stops after the encryption test, and any other
 * network goes on to the ARP table and DNS comparisons. Every endpoint has a built-in default that
 * a preference can replace. Network calls use 3-second timeouts, so check blocks and must stay off
 * the main thread. A failing item sets its own failed flag instead of throwing.
 */
package com.baidu.xsecurity.core.wifisecurity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.baidu.dusecurity.module.wifi.model.WifiScanResult;
import com.baidu.dusecurity.module.wifi.routerconfig.RouterItemCheckResult;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;

/**
 * Checks the connected Wi-Fi network: encryption from the scan result's capabilities, then the
 * router items (2 ARP/DMZ, 4 DNS answer differs from the reference, 8 DNS gives no answer for a
 * name the reference knows) and, on an open network, the captive-portal redirect probe.
 * The servers it asks are read from the prefs file "wifisecurity": "dns_server" (host:port, the
 * network's DHCP DNS on port 53 when unset), "reference_url", "probe_url" and "arp_table".
 */
public final class WifiSecurityChecker {
    public static final String PREFS = "wifisecurity";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile WifiSecurityChecker instance;
    public Context context;

    public interface WifiCheckCallback {
        void onResult(int ret, String ssid);
    }

    private WifiSecurityChecker(Context context) {
        // The application context is kept so that the singleton never holds on to a caller's
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static WifiSecurityChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiSecurityChecker.class) {
                if (instance == null) {
                    instance = new WifiSecurityChecker(context);
                }
            }
        }
        return instance;
    }

    public WifiScanResult check(String ssid) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiScanResult result = new WifiScanResult();
        result.scanTime = System.currentTimeMillis();
        result.connected = true;
        // Besides null for an unseen network, "" comes back for a network seen without
        // capabilities, and "" matches none of the markers, so that network counts as open.
        String caps = findCapabilities(wifiManager, ssid);
        // An unseen network is taken as encrypted, so no open-network alert is raised without proof.
        result.encrypted = caps == null || caps.contains("WEP") || caps.contains("WPA") || caps.contains("RSN") || caps.contains("EAP") || caps.contains("SAE");
        if (!result.encrypted) {
            // open network: capabilities keeps the portal's redirect target, null if none
            result.capabilities = probeRedirect(prefs.getString("probe_url", "http://portal.example/generate_204"));
            return result;
        }
        // WEP counts as encrypted but too weak to check the router behind it (result 256).
        if (caps != null && !caps.contains("WPA") && !caps.contains("RSN") && !caps.contains("EAP") && !caps.contains("SAE")) {
            return result;
        }
        // checkArp and checkDns both accept a null DhcpInfo; it then gives no gateway and no DHCP
        // DNS server.
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        result.routerResults.put(2, checkArp(prefs.getString("arp_table", "/proc/net/arp"), dhcp));
        checkDns(prefs, dhcp, result);
        result.routerChecked = true;
        return result;
    }

    /**
     * Returns the capabilities of the first scan result with this SSID. Quotes around the SSID are
     * stripped, so "\"Home\"" is compared as Home. The length test keeps a lone quote from being
     * cut with an invalid range.
     */
    private static String findCapabilities(WifiManager wifiManager, String ssid) {
        String name = ssid;
        if (name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        List<ScanResult> scans = null;
        try {
            scans = wifiManager.getScanResults();
        } catch (Exception e) {
            // Any failure reading the scan list leaves scans null, so the network counts as
            // unseen.
            DebugLog.error();
        }
        if (scans != null) {
            for (ScanResult scan : scans) {
                if (scan.SSID != null && scan.SSID.equals(name)) {
                    return scan.capabilities == null ? "" : scan.capabilities;
                }
            }
        }
        return null;
    }

    private static String probeRedirect(String probeUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(probeUrl).openConnection();
            // Redirects are not followed, so a captive portal's 3xx reply is seen here rather than
            // the page it points to.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            int code = connection.getResponseCode();
            if (code >= 300 && code < 400) {
                String location = connection.getHeaderField("Location");
                // A redirect without a Location header still returns "", which keeps a redirecting
                // network apart from one that answers normally.
                return location == null ? "" : location;
            }
        } catch (Exception e) {
            DebugLog.debug();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Null for any answer outside 3xx or for a failed request, so an unreachable probe looks
        // like no portal.
        return null;
    }

    // passed when the gateway's hardware address also answers for another address (ARP spoofing)
    private static RouterItemCheckResult checkArp(String table, DhcpInfo dhcp) {
        RouterItemCheckResult item = new RouterItemCheckResult();
        // The gateway int is turned into dotted text so it matches the table's first column.
        String gateway = dhcp == null ? null : intToIp(dhcp.gateway);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(table));
            java.util.Map<String, String> macs = new java.util.HashMap<String, String>();
            // The first line holds the column headings and is skipped.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                // In /proc/net/arp the IP address is column 0 and the hardware address column 3;
                // rows whose hardware address is all zeros are left out.
                String[] cols = line.trim().split("\\s+");
                if (cols.length >= 4 && !"00:00:00:00:00:00".equals(cols[3])) {
                    macs.put(cols[0], cols[3]);
                }
            }
            reader.close();
            String gatewayMac = gateway == null ? null : macs.get(gateway);
            if (gatewayMac != null) {
                for (java.util.Map.Entry<String, String> entry : macs.entrySet()) {
                    if (!entry.getKey().equals(gateway) && gatewayMac.equalsIgnoreCase(entry.getValue())) {
                        item.passed = true;
                    }
                }
            }
        } catch (Exception e) {
            // An unreadable table, such as a missing file, marks the item failed.
            item.failed = true;
        }
        return item;
    }

    private void checkDns(SharedPreferences prefs, DhcpInfo dhcp, WifiScanResult result) {
        // Both items are in routerResults before any early return, so keys 4 and 8 are always
        // present once the router checks run.
        RouterItemCheckResult wrong = new RouterItemCheckResult();
        RouterItemCheckResult missing = new RouterItemCheckResult();
        result.routerResults.put(4, wrong);
        result.routerResults.put(8, missing);
        String server = prefs.getString("dns_server", null);
        if (server == null) {
            server = dhcp == null || dhcp.dns1 == 0 ? null : intToIp(dhcp.dns1) + ":53";
        }
        String name = prefs.getString("probe_name", "www.example.com");
        // The reference answer is the body fetched with the name appended as ?name=, and it is
        // compared trimmed against the dotted text that queryA returns.
        String expected = fetch(prefs.getString("reference_url", "https://dns.example/resolve") + "?name=" + name);
        // Without a server, or without a non-blank reference answer, neither item can be judged,
        // so both are marked failed.
        if (server == null || expected == null || expected.trim().isEmpty()) {
            wrong.failed = true;
            missing.failed = true;
            return;
        }
        // lastIndexOf splits the host from the port; a value without a colon makes substring
        // throw, and the catch below turns that into failed items.
        int colon = server.lastIndexOf(':');
        String answer;
        try {
            answer = queryA(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)), name);
        } catch (Exception e) {
            wrong.failed = true;
            missing.failed = true;
            return;
        }
        if (answer == null) {
            missing.passed = true;
        } else if (!expected.trim().equals(answer)) {
            wrong.passed = true;
        }
    }

    /**
     * Returns the whole body as UTF-8 text, or null when connecting or reading fails;
     * getInputStream also throws for error statuses, which makes those null as well.
     */
    private static String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            DebugLog.debug();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // one DNS A query over UDP; the first A answer as dotted text, null when none
    static String queryA(String host, int port, String name) throws Exception {
        ByteArrayOutputStream query = new ByteArrayOutputStream();
        query.write(new byte[]{0x12, 0x34, 0x01, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
        for (String label : name.split("\\.")) {
            query.write(label.length());
            query.write(label.getBytes("US-ASCII"));
        }
        query.write(new byte[]{0x00, 0x00, 0x01, 0x00, 0x01});
        byte[] request = query.toByteArray();
        // The socket is closed in finally; when no reply arrives within 3 seconds receive throws,
        // and checkDns treats that as failure.
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(3000);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), port));
            byte[] buf = new byte[512];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            // The answer count is read big-endian from bytes 6 and 7 of the reply.
            int answers = ((buf[6] & 0xff) << 8) | (buf[7] & 0xff);
            // Parsing starts right after the question, which assumes the reply repeats the
            // question with the same length as the request.
            int pos = request.length;
            // Stops after the stated number of answers, or once fewer than 12 received bytes
            // remain after pos.
            for (int i = 0; i < answers && pos + 12 <= packet.getLength(); i++) {
                // A first byte with both top bits set is a two-byte compression pointer; otherwise
                // skipName measures the full name.
                pos += (buf[pos] & 0xc0) == 0xc0 ? 2 : skipName(buf, pos);
                int type = ((buf[pos] & 0xff) << 8) | (buf[pos + 1] & 0xff);
                // After the name come type (2 bytes), class (2) and TTL (4), so the data length
                // sits at offset 8.
                int length = ((buf[pos + 8] & 0xff) << 8) | (buf[pos + 9] & 0xff);
                pos += 10;
                // Type 1 with four data bytes is an IPv4 address record, returned as dotted text.
                if (type == 1 && length == 4) {
                    return (buf[pos] & 0xff) + "." + (buf[pos + 1] & 0xff) + "." + (buf[pos + 2] & 0xff) + "." + (buf[pos + 3] & 0xff);
                }
                // Any other record, such as an alias, is skipped by its data length.
                pos += length;
            }
            return null;
        } finally {
            socket.close();
        }
    }

    /**
     * Returns the byte length of an uncompressed name including its closing zero, so 3 www 0
     * measures 5.
     */
    private static int skipName(byte[] buf, int pos) {
        int start = pos;
        while (buf[pos] != 0) {
            pos += (buf[pos] & 0xff) + 1;
        }
        return pos + 1 - start;
    }

    /**
     * The int holds the first octet in its low byte, so 0x0101A8C0 gives 192.168.1.1.
     */
    private static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
