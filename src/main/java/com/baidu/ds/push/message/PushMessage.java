/*
 * Plain mutable holder filled in by the native client. Fields have no checks and may stay null;
 * the type name and toString turn a null type into "null".
 */
package com.baidu.ds.push.message;

/**
 * A packet received from the push server, as handed up by the native client (client_recv_msg).
 */
public class PushMessage {

    /**
     * Packet types the client receives; RECV_FAILED is set by the client itself when nothing could
     * be read.
     */
    public enum MessageType {
        HANDSHAKE_ACK, PING_ACK, SUBSCRIBE_ACK, UNSUBSCRIBE_ACK, MESSAGE, NOTIFICATION, RECV_FAILED
    }

    public MessageType type;

    /** sequence id of the request answered, or of the message to acknowledge */
    public short sequenceid;

    /** app the message is meant for ("*" for every app) */
    public String appid;

    public byte[] payload;

    public PushMessage() {
    }

    public String getTypeName() {
        return type == null ? "null" : type.name();
    }

    @Override
    public String toString() {
        // Example: type MESSAGE, sequenceid 7 and appid "*" give "MESSAGE#7@*"; a fresh object
        // gives "null#0@null".
        return getTypeName() + "#" + sequenceid + "@" + appid;
    }
}
