package com.baidu.bair.server;

import com.baidu.bair.impl.report.data.ReportBuilder;
import com.baidu.bair.impl.report.data.codec.ByteCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the service framework's server (AppRuntime.getServiceUrl()), which can't be had.
 * A loopback HTTP server started by the run or test that needs it:
 * <ul>
 * <li>POST /bair: a frame as the client sends it (ByteCodec(gzip(len, 0, header JSON, body))).
 * Header key "14" names the service: "2" cloud control (answers the values it holds), "4" module
 * update (answers the modules it holds newer than the version the client sends, served under
 * /files/), "3" data report (kept, decoded).
 * RPC replies are ByteCodec(gzip(JSON)).</li>
 * <li>GET /files/&lt;name&gt;: the module files and other downloads it holds.</li>
 * </ul>
 * Point the app at it with the preference "service_url" of "bair_settings" = {@link #serviceUrl()}.
 */
public final class BairStubServer {

    /** A report as the server decoded it. */
    public static final class Report {
        public final JSONObject header;
        public final String body;

        Report(JSONObject header, String body) {
            this.header = header;
            this.body = body;
        }
    }

    private static final class Module {
        int fileId;
        int version;
        String updatePath;
        String name;
    }

    private HttpServer server;
    private final Map<Integer, Map<String, String>> cloudValues = new LinkedHashMap<Integer, Map<String, String>>();
    private int cloudVersion = 1;
    private final Map<String, List<Module>> modules = new LinkedHashMap<String, List<Module>>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private final List<Report> reports = new CopyOnWriteArrayList<Report>();
    private final List<String> services = new CopyOnWriteArrayList<String>();

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bair", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleService(ex);
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleFile(ex);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public String serviceUrl() {
        return baseUrl() + "/bair";
    }

    /** Offers a cloud-control value (op 1 = set) under command cmdid; raises the config version. */
    public synchronized void putCloudValue(int cmdid, String key, String value) {
        Map<String, String> values = cloudValues.get(cmdid);
        if (values == null) {
            values = new LinkedHashMap<String, String>();
            cloudValues.put(cmdid, values);
        }
        values.put(key, value);
        cloudVersion++;
    }

    /** Offers a module file to the app with this soft id, under its update path. */
    public synchronized void addModule(String softid, int fileId, int version, String updatePath, String name, byte[] content) {
        Module m = new Module();
        m.fileId = fileId;
        m.version = version;
        m.updatePath = updatePath;
        m.name = name;
        List<Module> list = modules.get(softid);
        if (list == null) {
            list = new ArrayList<Module>();
            modules.put(softid, list);
        }
        list.add(m);
        files.put(name, content);
    }

    /** Serves a plain file under /files/name. */
    public synchronized void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    public List<Report> reports() {
        return new ArrayList<Report>(reports);
    }

    /** Service ids ("14") of the requests received, in order. */
    public List<String> services() {
        return new ArrayList<String>(services);
    }

    private void handleFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] content;
        synchronized (this) {
            content = files.get(name);
        }
        if (content == null) {
            reply(ex, 404, new byte[0]);
        } else {
            reply(ex, 200, content);
        }
    }

    private void handleService(HttpExchange ex) throws IOException {
        try {
            byte[] frame = ReportBuilder.unpackPayload(readAll(ex.getRequestBody()));
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
            in.readInt();
            in.readShort();
            byte[] header = new byte[in.readInt()];
            in.readFully(header);
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            JSONObject head = new JSONObject(new String(header, "UTF-8"));
            String service = String.valueOf(head.optInt("14"));
            services.add(service);
            String text = new String(body, "UTF-8");
            if ("2".equals(service)) {
                reply(ex, 200, encode(cloudControl(new JSONObject(text))));
            } else if ("4".equals(service)) {
                reply(ex, 200, encode(moduleUpdate(String.valueOf(head.optInt("13")), new JSONObject(text).optInt("s"))));
            } else {
                reports.add(new Report(head, text));
                reply(ex, 200, encode(new JSONObject().put("e", 0)));
            }
        } catch (Exception e) {
            reply(ex, 400, new byte[0]);
        }
    }

    private synchronized JSONObject cloudControl(JSONObject request) throws Exception {
        JSONArray results = new JSONArray();
        JSONArray asked = request.getJSONArray("l");
        for (int i = 0; i < asked.length(); i++) {
            JSONObject q = asked.getJSONObject(i);
            int cmd = q.getInt("t");
            Map<String, String> values = cloudValues.get(cmd);
            JSONObject r = new JSONObject().put("e", 0).put("t", cmd);
            if (values == null || q.optInt("s") >= cloudVersion) {
                r.put("s", 0);
            } else {
                JSONArray l = new JSONArray();
                for (Map.Entry<String, String> v : values.entrySet()) {
                    l.put(new JSONObject().put("k", v.getKey()).put("v", v.getValue()).put("h", 1));
                }
                r.put("s", cloudVersion).put("tid", cloudVersion).put("l", l);
            }
            results.put(r);
        }
        return new JSONObject().put("r", results);
    }

    /** Offers the modules whose version is newer than the one the client holds ("s"). */
    private synchronized JSONObject moduleUpdate(String softid, int held) throws Exception {
        List<Module> list = modules.get(softid);
        JSONObject r = new JSONObject().put("e", 0);
        if (list == null || list.isEmpty()) {
            return new JSONObject().put("r", r.put("s", 0));
        }
        JSONArray h = new JSONArray();
        for (Module m : list) {
            if (m.version <= held) {
                continue;
            }
            byte[] content = files.get(m.name);
            JSONObject c = new JSONObject()
                    .put("f", m.fileId).put("v", String.valueOf(m.version)).put("sz", content.length)
                    .put("ut", 1).put("h", md5Hex(content))
                    .put("t", android.util.Base64.encodeToString(m.updatePath.getBytes("UTF-8"), android.util.Base64.NO_WRAP))
                    .put("u", URLEncoder.encode(baseUrl() + "/files/" + m.name, "UTF-8"))
                    .put("nt", 4094).put("et", 0).put("d", 1);
            h.put(new JSONObject().put("v", m.version).put("c", new JSONArray().put(c)));
        }
        if (h.length() == 0) {
            return new JSONObject().put("r", r.put("s", 0));
        }
        return new JSONObject().put("r", r.put("s", 1).put("tid", 1).put("h", h));
    }

    private static byte[] encode(JSONObject json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bytes);
        gz.write(json.toString().getBytes("UTF-8"));
        gz.close();
        return ByteCodec.encode(bytes.toByteArray());
    }

    private static String md5Hex(byte[] data) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
