// Stands in for the DNS server of the router a phone is connected to (the server the Wi-Fi check
// asks through its "dns_server" setting). Answers A queries on 127.0.0.1 from the map it holds;
// a name it doesn't hold gets an answer with no records.
package wifisecurity;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DnsStub implements AutoCloseable {
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    private final DatagramSocket socket;

    public DnsStub() throws Exception {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "dns-stub");
        thread.setDaemon(true);
        thread.start();
    }

    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    private void serve() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                StringBuilder name = new StringBuilder();
                int pos = 12;
                while (buf[pos] != 0) {
                    int len = buf[pos] & 0xff;
                    if (name.length() > 0) {
                        name.append('.');
                    }
                    name.append(new String(buf, pos + 1, len, "US-ASCII"));
                    pos += len + 1;
                }
                int questionEnd = pos + 5;
                String ip = answers.get(name.toString());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(buf[0]);
                out.write(buf[1]);
                // Every reply sets response code 0, so a name missing from the map reads as
                // existing but with no A records, whereas a standard DNS server answers a name
                // that does not exist with NXDOMAIN.
                out.write(new byte[]{(byte) 0x81, (byte) 0x80, 0, 1, 0, (byte) (ip == null ? 0 : 1), 0, 0, 0, 0});
                out.write(buf, 12, questionEnd - 12);
                if (ip != null) {
                    // The answer is always type A, class IN, with a fixed 60-second TTL, whatever
                    // record type the question asked for; a standard server answers an AAAA query
                    // with AAAA records or none.
                    out.write(new byte[]{(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4});
                    for (String part : ip.split("\\.")) {
                        out.write(Integer.parseInt(part));
                    }
                }
                byte[] reply = out.toByteArray();
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (Exception e) {
                // closed or a malformed query: keep serving until closed
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
