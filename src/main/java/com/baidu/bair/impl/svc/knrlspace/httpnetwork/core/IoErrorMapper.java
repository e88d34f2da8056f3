/*
 * Sets the what code and message of an HttpMessage from the kind of IOException: 16 for socket or
 * unknown-host errors, 8 for socket timeouts, 64 for anything else.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.core;

import com.baidu.bair.ext.svc.httpnetwork.HttpMessage;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

final class IoErrorMapper {

    public static void mapException(IOException e, HttpMessage message) {
        if (e instanceof SocketException || e instanceof UnknownHostException) {
            message.what = 16;
            message.message = "Error occured while processing request:{ " + e.getMessage() + " }";
        } else if (e instanceof SocketTimeoutException) {
            message.what = 8;
            message.message = "Time out: { " + e.getMessage() + " }";
        } else {
            message.what = 64;
            message.message = "Local file IO exception occured: { " + e.getMessage() + " }";
        }
    }

}
