package com.baidu.ds.push.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the push server (which can't be had): a TCP server on a loopback address that
 * speaks the PushFrame framing. It answers handshake, ping, subscribe and unsubscribe, records
 * the subscribed tags and the acknowledged message ids, and sends messages to subscribed
 * clients. Started by the tests; the app finds it through its cached host list (iplist).
 */
public final class StubPushServer {
    private final int port;
    private ServerSocket serverSocket;
    private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
    private final List<DataOutputStream> outs = new CopyOnWriteArrayList<DataOutputStream>();
    public final Set<String> tags = new CopyOnWriteArraySet<String>();
    public final List<Short> acks = new CopyOnWriteArrayList<Short>();
    public final List<Short> subscribeSeqs = new CopyOnWriteArrayList<Short>();
    public final AtomicInteger handshakes = new AtomicInteger();
    public final AtomicInteger pings = new AtomicInteger();
    /** False: subscribes are recorded but not confirmed. */
    public volatile boolean confirmSubscribes = true;
    private final AtomicInteger nextMessageId = new AtomicInteger(100);

    public StubPushServer(int port) {
        this.port = port;
    }

    /**
     * A loopback address picked at random once per run, so that runs in parallel on one machine
     * (all on the app's fixed port) don't meet.
     */
    private static final InetAddress ADDRESS = pickLoopback();

    private static InetAddress pickLoopback() {
        byte[] a = InetAddress.getLoopbackAddress().getAddress();
        Random r = new Random();
        if (a.length == 4) {
            a[1] = (byte) r.nextInt(256);
            a[2] = (byte) r.nextInt(256);
            a[3] = (byte) (1 + r.nextInt(254));
        }
        try {
            return InetAddress.getByAddress(a);
        } catch (java.net.UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    /** The address clients should be given (written to the app's cached host list). */
    public static String host() {
        return ADDRESS.getHostAddress();
    }

    public synchronized void start() throws IOException {
        // The port may still be held for a moment by the connections of a server just stopped.
        for (int attempt = 0; ; attempt++) {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            try {
                serverSocket.bind(new InetSocketAddress(ADDRESS, port));
                break;
            } catch (java.net.BindException e) {
                serverSocket.close();
                if (attempt == 100) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        final ServerSocket ss = serverSocket;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        serve(ss.accept());
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stub-push-accept");
        t.setDaemon(true);
        t.start();
    }

    private void serve(final Socket socket) throws IOException {
        sockets.add(socket);
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        PushFrame f = PushFrame.read(in);
                        switch (f.type) {
                            case PushFrame.HANDSHAKE:
                                handshakes.incrementAndGet();
                                outs.add(out);
                                new PushFrame(PushFrame.HANDSHAKE_ACK, f.seq, "", null).write(out);
                                break;
                            case PushFrame.PING:
                                pings.incrementAndGet();
                                new PushFrame(PushFrame.PING_ACK, f.seq, "", null).write(out);
                                break;
                            case PushFrame.SUBSCRIBE:
                                tags.addAll(split(f.payload));
                                subscribeSeqs.add(f.seq);
                                if (confirmSubscribes) {
                                    new PushFrame(PushFrame.SUBSCRIBE_ACK, f.seq, "", null).write(out);
                                }
                                break;
                            case PushFrame.UNSUBSCRIBE:
                                tags.removeAll(split(f.payload));
                                new PushFrame(PushFrame.UNSUBSCRIBE_ACK, f.seq, "", null).write(out);
                                break;
                            case PushFrame.MSG_ACK:
                                acks.add(f.seq);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (IOException e) {
                    outs.remove(out);
                    sockets.remove(socket);
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "stub-push-conn");
        t.setDaemon(true);
        t.start();
    }

    private static List<String> split(byte[] payload) {
        return new ArrayList<String>(Arrays.asList(new String(payload, StandardCharsets.UTF_8).split("\n")));
    }

    /**
     * Sends a message (type MESSAGE or NOTIFICATION) for the given app to every connected client
     * and returns its message id.
     */
    public short send(int type, String appId, String body) throws IOException {
        short id = (short) nextMessageId.incrementAndGet();
        for (DataOutputStream out : outs) {
            new PushFrame(type, id, appId, body.getBytes(StandardCharsets.UTF_8)).write(out);
        }
        return id;
    }

    public int clients() {
        return outs.size();
    }

    public synchronized void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
        for (Socket s : sockets) {
            s.close();
        }
        sockets.clear();
        outs.clear();
    }
}
