/*
 * Wraps a ScanHttpClient that is built from the same Context and Handler, and gives subclasses
 * posting, timeout settings, cancellation and a way to push integer messages to that Handler.
 * Requests come in as a two-element array holding a URL and a body, the same shape that
 * ScanProtocol's builders return.
 */
package com.baidu.security.scansdk.network.engine;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.security.samplewanted.common.LoggerUtils;
import com.baidu.security.scansdk.network.ScanHttpClient;

import java.io.IOException;

public class BaseEngine {
    public ScanHttpClient client;
    public Context context;

    /**
     * May be null, in which case sendMessage drops every message.
     */
    private Handler handler;

    public BaseEngine(final Context context1, final Handler handler) {
        client = new ScanHttpClient(context1, handler);

        context = context1;

        this.handler = handler;
    }

    public void release() {
        // Cancels whatever the shared client has in flight, so this engine's pending posts are
        // abandoned.
        client.cancel();
    }

    public void setTimeout(final int timeout) {
        client.setConnectTimeout(timeout);
    }

    public void setRetries(final int retries) {
        // The value is handed to the client's read timeout setter; no retry count is stored
        // anywhere in this class.
        client.setReadTimeout(retries);
    }

    public String postForm(final String[] request) throws NetworkErrorException, IOException, InterruptedException {
        // Index 0 must be the URL and index 1 the body. Any other length is rejected before
        // anything is logged or sent.
        if (request == null || request.length != 2) {
            throw new IllegalArgumentException();
        }
        LoggerUtils.i("BaseEngine", "postToServerForm request[0] : " + request[0] + " ; request[1] : " + request[1]);
        return client.postString(request[0], request[1]);
    }

    protected String postBytes(String url, byte[] content) throws NetworkErrorException, IOException, InterruptedException {
        if (url == null) {
            throw new IllegalArgumentException();
        }
        return client.postBytes(url, content);
    }

    protected void sendMessage(int what, int arg) {
        // With no handler the call does nothing. Otherwise what and arg1 carry the two values and
        // arg2 keeps the new Message's default of zero.
        if (handler != null) {
            Message message = new Message();
            message.what = what;
            message.arg1 = arg;
            handler.sendMessage(message);
        }
    }

    // message type 1 carries the progress value
    protected void sendProgress(int percent) {
        sendMessage(1, percent);
    }
}
