/*
 * Lifecycle states of the push connection, as moved through by PushManager.
 */
package com.baidu.ds.push.connection;

/**
 * 当前长链接状态
 */
public enum ConnectionState {

	CONNECTING, CONNECTED, HANDSHAKEING, PUSHING, CLOSED, TURN_OFF;

}
