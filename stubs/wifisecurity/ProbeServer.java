// Stands in for the outside hosts the Wi-Fi check probes: the reference resolver
// ("reference_url", answers GET /resolve?name=<host> with the true address as plain text) and the
// captive-portal probe ("probe_url", GET /generate_204 answers 204, or a 302 to the portal when
// one is set). Serves on 127.0.0.1 only.
package wifisecurity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProbeServer implements AutoCloseable {
    public final Map<String, String> trueAddresses = new ConcurrentHashMap<>();
    public volatile String portal;
    private final HttpServer server;

    public ProbeServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/resolve", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String name = query == null ? "" : query.replaceFirst("^name=", "");
            String ip = trueAddresses.get(name);
            byte[] body = (ip == null ? "" : ip).getBytes("UTF-8");
            exchange.sendResponseHeaders(ip == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.createContext("/generate_204", exchange -> {
            if (portal != null) {
                exchange.getResponseHeaders().add("Location", portal);
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.sendResponseHeaders(204, -1);
            }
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
