// Stands in for the URL guard's two services: the whitelist ("whitelist_host" + /whitelist, one
// domain per line) and the reputation service ("reputation_host" + /urlquery, POST of the raw URL,
// answers {"result":[{"main":<verdict>}]} from the verdicts it holds, 1 = safe by default).
// Serves on 127.0.0.1 only.
package urlcheck;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UrlCheckServer implements AutoCloseable {
    public final List<String> whitelist = new CopyOnWriteArrayList<>();
    public final Map<String, Integer> verdicts = new ConcurrentHashMap<>();
    public final List<String> queried = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public UrlCheckServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/whitelist", exchange -> {
            byte[] body = String.join("\n", whitelist).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.createContext("/urlquery", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            String url = out.toString("UTF-8");
            queried.add(url);
            byte[] body = ("{\"result\":[{\"main\":" + verdicts.getOrDefault(url, 1) + "}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
