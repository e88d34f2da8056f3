package com.baidu.security.scanserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the cloud scan server (loopback HTTP): v3/security/scan answers verdicts for the
 * file MD5s it holds, v1/security/upgrade offers its virus library (downloaded as lib/virus.zip),
 * v1/security/report/speed accepts reports. Bodies are Blowfish (ECB/PKCS5, app secret) in Base64,
 * as the client's BlowfishNativeUtil writes and reads them.
 * v1/security/wanted/list names the MD5s it wants as samples and wanted/verify answers from them
 * (their "data" Blowfish-keyed by the device id); wanted/upload takes a sample and records its MD5.
 */
public final class ScanServerStub {
    private final HttpServer server;
    private final String secret;
    private final Map<String, JSONObject> verdicts = new HashMap<String, JSONObject>();
    private final JSONArray viruses = new JSONArray();
    private String libVersion;
    private String libName;
    private byte[] library;
    public boolean badLibraryMd5;
    /** When set, the library zip holds this folder's entry and the library inside the folder. */
    public String libraryFolder;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> wanted = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());

    public ScanServerStub(int port, String secret) throws Exception {
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public ScanServerStub start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The server knows the file with this MD5 as the named virus (level/rating 4 malicious). */
    public void addVerdict(String md5, int level, String virusName, String... risks) throws Exception {
        verdicts.put(md5, new JSONObject().put("apk_md5", md5).put("level", String.valueOf(level))
                .put("names", new JSONArray().put(virusName)));
        viruses.put(new JSONObject().put("name", virusName).put("description", virusName)
                .put("rating", String.valueOf(level)).put("risk", new JSONArray(risks)).put("privacy", new JSONArray()));
    }

    /** The server asks for the file with this MD5 as a sample. */
    public void addWanted(String md5) {
        wanted.add(md5);
    }

    public void setLibrary(String version, String name, byte[] json) {
        libVersion = version;
        libName = name;
        library = json;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(path);
            byte[] body = readAll(ex.getRequestBody());
            byte[] answer;
            if (path.endsWith("/v3/security/scan")) {
                JSONObject request = new JSONObject(decrypt(body));
                JSONObject param = new JSONObject(request.getString("param"));
                JSONArray data = new JSONArray();
                for (java.util.Iterator<String> it = param.keys(); it.hasNext(); ) {
                    JSONArray apps = param.getJSONArray(it.next());
                    for (int i = 0; i < apps.length(); i++) {
                        JSONObject verdict = verdicts.get(apps.getJSONArray(i).getString(1));
                        if (verdict != null) {
                            data.put(verdict);
                        }
                    }
                }
                answer = encrypt(new JSONObject().put("response", new JSONObject().put("data", data).put("viruses", viruses)).toString());
            } else if (path.endsWith("/v1/security/upgrade") && library != null) {
                String md5 = md5(library);
                JSONObject upgrade = new JSONObject().put("vid", libVersion).put("dt_v", "1").put("name", libName)
                        .put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/lib/virus.zip")
                        .put("md5", badLibraryMd5 ? md5(new byte[1]) : md5)
                        .put("ch_setting", new JSONObject().put("cloud_scan_type", 1).put("avscanfilter", 7).put("network_type", 0));
                answer = encrypt(upgrade.toString());
            } else if (path.endsWith("/lib/virus.zip") && library != null) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                ZipOutputStream zos = new ZipOutputStream(zip);
                if (libraryFolder != null) {
                    zos.putNextEntry(new ZipEntry(libraryFolder + "/"));
                }
                zos.putNextEntry(new ZipEntry(libraryFolder == null ? "virus_lib" : libraryFolder + "/virus_lib"));
                zos.write(library);
                zos.close();
                answer = zip.toByteArray();
            } else if (path.endsWith("/v1/security/wanted/list") || path.endsWith("/v1/security/wanted/verify")) {
                Map<String, String> form = new HashMap<String, String>();
                for (String pair : new String(body, "UTF-8").split("&")) {
                    form.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                String deviceId = form.get("device_id");
                JSONArray data = new JSONArray();
                if (path.endsWith("/list")) {
                    for (String md5 : wanted) {
                        data.put(new JSONObject().put("name", md5).put("verify", true).put("size_limit", String.valueOf(10 * 1024 * 1024)));
                    }
                } else {
                    JSONArray asked = new JSONArray(crypt(Cipher.DECRYPT_MODE, deviceId, form.get("wanted_list")));
                    for (int i = 0; i < asked.length(); i++) {
                        data.put(new JSONObject().put("name", asked.getJSONObject(i).getString("name"))
                                .put("verify", wanted.contains(asked.getJSONObject(i).getString("apk_md5"))));
                    }
                }
                answer = new JSONObject().put("data", crypt(Cipher.ENCRYPT_MODE, deviceId, data.toString())).toString().getBytes("UTF-8");
            } else if (path.endsWith("/v1/security/wanted/upload")) {
                uploads.add(md5(body));
                answer = "{\"errno\":0}".getBytes("UTF-8");
            } else if (path.endsWith("/v1/security/report/speed")) {
                answer = "{\"errno\":0}".getBytes("UTF-8");
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.sendResponseHeaders(200, answer.length);
            OutputStream os = ex.getResponseBody();
            os.write(answer);
            os.close();
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
            ex.close();
        }
    }

    private static byte[] readAll(InputStream is) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(secret.getBytes("UTF-8"), "Blowfish"));
        return cipher;
    }

    private String decrypt(byte[] body) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(new String(body, "UTF-8").trim())), "UTF-8");
    }

    private byte[] encrypt(String text) throws Exception {
        return Base64.getEncoder().encode(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")));
    }

    /** Blowfish keyed by the device id, in Base64: the wanted routes' "data" and "wanted_list". */
    private static String crypt(int mode, String deviceId, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(deviceId.getBytes("UTF-8"), "Blowfish"));
        return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")))
                : new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
