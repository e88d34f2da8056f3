/*
 * Sends a string as an HTTP POST body and returns the response body as a string. post opens the
 * connection through NetworkUtils, so a system proxy is used on mobile data. It sets fixed 2 s
 * connect and 3 s read timeouts and writes the body in the given encoding. readResponse then
 * unwraps gzip or deflate content and reads all of it. The finally block releases the output
 * stream and the connection whether or not the call succeeds.
 */
package com.baidu.xsecurity.common.util.network;

import android.content.Context;

import com.baidu.xsecurity.common.util.file.FileUtils;
import com.baidu.xsecurity.common.util.file.StreamUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class HttpPoster {

    private boolean postFinished = false;
    private int connectTimeout = 2000;
    private int readTimeout = 3000;

    public final String post(Context context, String url, String data, String encoding) throws IOException {
        HttpURLConnection conn = NetworkUtils.openConnection(context, url);

        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        // 设置请求头Charset参数
        conn.setRequestProperty("Charset", encoding);

        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(conn.getOutputStream());
            // encoding must name a charset; an unknown name throws UnsupportedEncodingException,
            // an IOException that is rethrown unchanged.
            dos.write(data.getBytes(encoding));
            dos.flush();
            return readResponse(conn);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception, such as a runtime error from the connection, is wrapped so
            // callers only need to handle IOException.
            throw new IOException(e.toString());
        } finally {
            FileUtils.closeQuietly(dos);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readResponse(HttpURLConnection conn) throws IOException {
        final String contentEncoding = conn.getContentEncoding();
        InputStream is = null;
        // An IllegalStateException from some connection states is swallowed here, so the null
        // check below turns it into an IOException.
        try {
            is = conn.getInputStream();
        } catch (IllegalStateException e) {
        }
        if (is == null) {
            throw new IOException("HttpURLConnection.getInputStream() returned null");
        }
        // Matched by substring, so "x-gzip" also selects gzip; gzip is checked before deflate.
        if (contentEncoding != null && contentEncoding.contains("gzip")) {
            is = new GZIPInputStream(is);
        } else if (contentEncoding != null && contentEncoding.contains("deflate")) {
            is = new InflaterInputStream(is);
        }
        try {
            byte[] result = StreamUtils.readAllBytes(is);
            // Decoded with the platform default charset, not the request encoding.
            return new String(result);
        } finally {
            FileUtils.closeQuietly(is);
        }
    }
}
