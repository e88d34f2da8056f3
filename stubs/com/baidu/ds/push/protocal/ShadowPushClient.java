package com.baidu.ds.push.protocal;

import com.baidu.ds.push.message.PushMessage;
import com.baidu.ds.push.server.PushFrame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native library libpush (System.loadLibrary("push")), which is not in the tree:
 * a Robolectric shadow of PushClient, enabled for every run and test in robolectric.properties,
 * that gives the ten native methods Java bodies over java.net.Socket using the PushFrame framing.
 * The Java class PushClient stays as written.
 */
@Implements(PushClient.class)
public class ShadowPushClient {

    private static final AtomicLong nextPeer = new AtomicLong(1);
    private static final Map<Long, Conn> conns = new ConcurrentHashMap<Long, Conn>();

    private static final class Conn {
        final String appKey;
        Socket socket;
        DataInputStream in;
        DataOutputStream out;

        Conn(String appKey) {
            this.appKey = appKey;
        }
    }

    /** Replaces the class initializer, which loads the missing native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private static Conn conn(CPtr ptr) {
        return ptr == null ? null : conns.get((Long) ReflectionHelpers.getField(ptr, "peer"));
    }

    private static int send(CPtr ptr, int type, short seq, String[] params) {
        Conn c = conn(ptr);
        if (c == null || c.out == null) {
            return 0;
        }
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                body.append(i == 0 ? "" : "\n").append(params[i]);
            }
        }
        try {
            new PushFrame(type, seq, c.appKey, body.toString().getBytes(StandardCharsets.UTF_8)).write(c.out);
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected CPtr client_new(String appKey) {
        long peer = nextPeer.getAndIncrement();
        conns.put(peer, new Conn(appKey));
        CPtr ptr = ReflectionHelpers.callConstructor(CPtr.class);
        ReflectionHelpers.setField(ptr, "peer", peer);
        return ptr;
    }

    @Implementation
    protected int client_connect(CPtr ptr, String host, long port, long timeout) {
        Conn c = conn(ptr);
        if (c == null) {
            return 0;
        }
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, (int) port), (int) (timeout * 1000));
            c.socket = s;
            c.in = new DataInputStream(s.getInputStream());
            c.out = new DataOutputStream(s.getOutputStream());
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected int client_send_handshake(CPtr ptr) {
        return send(ptr, PushFrame.HANDSHAKE, (short) 0, null);
    }

    @Implementation
    protected int client_send_ping(CPtr ptr) {
        return send(ptr, PushFrame.PING, (short) 0, null);
    }

    @Implementation
    protected int client_send_sub(CPtr ptr, short seq, String[] params) {
        return send(ptr, PushFrame.SUBSCRIBE, seq, params);
    }

    @Implementation
    protected int client_send_unsub(CPtr ptr, short seq, String[] params) {
        return send(ptr, PushFrame.UNSUBSCRIBE, seq, params);
    }

    @Implementation
    protected PushMessage client_recv_msg(CPtr ptr) {
        Conn c = conn(ptr);
        if (c == null || c.in == null) {
            return null;
        }
        try {
            PushFrame f = PushFrame.read(c.in);
            PushMessage msg = new PushMessage();
            switch (f.type) {
                case PushFrame.HANDSHAKE_ACK: msg.type = PushMessage.MessageType.HANDSHAKE_ACK; break;
                case PushFrame.PING_ACK: msg.type = PushMessage.MessageType.PING_ACK; break;
                case PushFrame.SUBSCRIBE_ACK: msg.type = PushMessage.MessageType.SUBSCRIBE_ACK; break;
                case PushFrame.UNSUBSCRIBE_ACK: msg.type = PushMessage.MessageType.UNSUBSCRIBE_ACK; break;
                case PushFrame.MESSAGE: msg.type = PushMessage.MessageType.MESSAGE; break;
                case PushFrame.NOTIFICATION: msg.type = PushMessage.MessageType.NOTIFICATION; break;
                default: msg.type = PushMessage.MessageType.RECV_FAILED; break;
            }
            msg.sequenceid = f.seq;
            msg.appid = f.appId;
            msg.payload = f.payload;
            return msg;
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected int client_send_msg_ack(CPtr ptr, short msgId) {
        return send(ptr, PushFrame.MSG_ACK, msgId, null);
    }

    @Implementation
    protected int client_close(CPtr ptr) {
        Conn c = conn(ptr);
        if (c == null || c.socket == null) {
            return 0;
        }
        try {
            c.socket.close();
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected void client_destroy(CPtr ptr) {
        client_close(ptr);
        if (ptr != null) {
            conns.remove((Long) ReflectionHelpers.getField(ptr, "peer"));
        }
    }
}
