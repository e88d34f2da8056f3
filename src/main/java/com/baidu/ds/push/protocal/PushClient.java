/*
 * Gives Java callers a front end to a native push-protocol client from the "push" library. Each
 * call passes the CPtr handle in clientPtr to a native function, and a native return of 1 becomes
 * true. connect must run first, because it creates the handle from the app key and opens the link
 * on the fixed port. handshake, ping, subscribe, unsubscribe and ackMessage then send over that
 * handle, and receiveMessage reads what comes back. All public calls except receiveMessage are
 * synchronized on the client, so sends and reconnects do not overlap, while a blocking read can
 * run beside them.
 */
package com.baidu.ds.push.protocal;

import com.baidu.ds.push.message.PushMessage;

public class PushClient {
	private final static String TAG = PushClient.class.getSimpleName();

	private static final long TCP_CONNECTION_TIMEOUT = 15;		// tcp connect timeout
	private static final long PORT = 8081;
	
	static {
		// The library loads when the class is initialized, before any native method can be called;
		// a missing library fails here instead of at the first call.
		System.loadLibrary("push");
	}
	
	private CPtr clientPtr;
	private String appKey;
	
	public PushClient(String key) {
		appKey = key;
	}
	
	public synchronized final boolean connect(String url) {
		boolean result = false;
		do {	
			if (url == null) {
				break;
			}
			// Destroying the previous native client before creating a new one means repeated
			// connect calls keep only one native client alive per PushClient.
			if (clientPtr != null) {
				client_destroy(this.clientPtr);
				clientPtr = null;
			}
			// A new handle is stored even when the connect that follows fails, so the next connect
			// or finalize still frees it.
			clientPtr = client_new(appKey);
			if (client_connect(clientPtr, url, PORT, TCP_CONNECTION_TIMEOUT) != 1) {
				break;
			} else {
				result = true;
				break;
			}
		} while (true);
		
		return result;
	}
	
	public synchronized final boolean handshake() {
		boolean result = false;
		do {	
			// The ack is read in the same synchronized call, so no other send can slip in between
			// the handshake and its reply.
			if (client_send_handshake(this.clientPtr) == 1) { // success handshake
				PushMessage ack = receiveMessage();
				// A failed read arrives as a RECV_FAILED message, not as null, so it also lands in
				// this mismatch branch.
				if (ack.type != PushMessage.MessageType.HANDSHAKE_ACK) {
					String errLog = "handshake ack should be received but recv " + ack.getTypeName();
					// The handle is swapped for a fresh client that was never connected, so
					// callers must call connect again before sending anything.
					client_destroy(this.clientPtr);
					clientPtr = client_new(appKey);
					break;
				} else {	// handshake ack received successfully
					result = true;
					break;
				}
			} else {	//handshake send failed
				break;
			}
		} while (true);	
	
		return result;
	}
	
	public synchronized final boolean ping() {
		return (client_send_ping(this.clientPtr) == 1);
	}
	
	public synchronized final boolean subscribe(short seq, String params[]) {
		boolean result = false;
		do {
			// A null or empty parameter array returns false without reaching native code; the same
			// rule holds in unsubscribe.
			if (params == null || params.length == 0) {
				break;
			}
			String log = "send subscribe "+ params.toString();
			if (client_send_sub(this.clientPtr, seq, params) != 1) {
				break;
			} else {
				result = true;	//subscribe succeeded
				break;
			}
		} while (true);
		
		return result;
	}
	
	public synchronized final boolean unsubscribe(short seq, String params[]) {
		boolean result = false;
		do {
			if (params == null || params.length == 0) {
				break;
			}
			String log = "send unsubscribe "+ params.toString();
			if (client_send_unsub(this.clientPtr, seq, params) != 1) {
				break;
			} else {
				result = true;	//unsubscribe succeeded
				break;
			}
		} while (true);
		
		return result;
	}
	
	public synchronized final boolean ackMessage(short messageId) {
		return (client_send_msg_ack(this.clientPtr, messageId) == 1);
	}
	
	/**
	 * Not synchronized, so a blocking native read does not hold the lock that the send methods
	 * need. A null result is turned into a RECV_FAILED message, so callers never receive null.
	 */
	public final PushMessage receiveMessage() {
		PushMessage msg = client_recv_msg(this.clientPtr);
		if (msg == null) { //recv failed, used by client
			msg = new PushMessage();
			msg.type = PushMessage.MessageType.RECV_FAILED;
		}
		msg.toString();
		return msg;
	}
	
	public synchronized final boolean close() {
		return (client_close(clientPtr) == 1);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// The native client is released when this object is finalized, after the superclass
		// finalizer has run.
		client_destroy(clientPtr);
	}
	
	//native methods
	private native CPtr client_new(String appKey);
	private native int client_connect(CPtr ptr, String host, long port, long timeout);
	private native int client_send_handshake(CPtr ptr);
	private native int client_send_ping(CPtr ptr);
	private native int client_send_sub(CPtr ptr, short seq, String params[]);
	private native int client_send_unsub(CPtr ptr, short seq, String params[]);
	private native PushMessage client_recv_msg(CPtr ptr);
	private native int client_send_msg_ack(CPtr ptr, short msgId);
	private native int client_close(CPtr ptr);
	private native void client_destroy(CPtr ptr);
	
}
