package com.baidu.ds.push.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in for the wire framing of the missing native library libpush (and of the push server
 * that speaks it). One frame: type (byte), sequence id (short), app id (UTF), payload length (int),
 * payload bytes. Subscribe/unsubscribe payloads are the tags joined by '\n'.
 */
public final class PushFrame {
    // client to server
    public static final int HANDSHAKE = 1;
    public static final int PING = 2;
    public static final int SUBSCRIBE = 3;
    public static final int UNSUBSCRIBE = 4;
    public static final int MSG_ACK = 5;
    // server to client
    public static final int HANDSHAKE_ACK = 11;
    public static final int PING_ACK = 12;
    public static final int SUBSCRIBE_ACK = 13;
    public static final int UNSUBSCRIBE_ACK = 14;
    public static final int MESSAGE = 15;
    public static final int NOTIFICATION = 16;

    public int type;
    public short seq;
    public String appId = "";
    public byte[] payload = new byte[0];

    public PushFrame(int type, short seq, String appId, byte[] payload) {
        this.type = type;
        this.seq = seq;
        this.appId = appId == null ? "" : appId;
        this.payload = payload == null ? new byte[0] : payload;
    }

    public void write(DataOutputStream out) throws IOException {
        synchronized (out) {
            out.writeByte(type);
            out.writeShort(seq);
            out.writeUTF(appId);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
    }

    public static PushFrame read(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        short seq = in.readShort();
        String appId = in.readUTF();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return new PushFrame(type, seq, appId, payload);
    }
}
