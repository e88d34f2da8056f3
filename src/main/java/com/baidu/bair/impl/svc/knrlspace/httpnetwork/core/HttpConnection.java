package com.baidu.bair.impl.svc.knrlspace.httpnetwork.core;

import com.baidu.bair.ext.base.misc.utils.UrlCode;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.util.HttpLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * HTTP connection class
 *
 */
final class HttpConnection {
    /**
     * HTTP and HTTPS connection objects; secure tells which one is in use
     *
     */
    HttpURLConnection httpConn;
    HttpsURLConnection httpsConn;
    private Object lock = new Object();
    private String url = "";
    int timeout = 0;
    boolean secure = false;

    /**
     * Default constructor
     *
     */
    public HttpConnection() {
    }

    /**
     * Open an connection.
     * @param url url link
     * <p>
     *
     * @return <b>true</b> open connection successfully;<br>
     *         <b>false</b> connected failed. Cause maybe:<br>
     *         1. IOExceptions<br>
     *         2. malformedURLException: bad url error!
     *
     * <p> NOTES
     * <p> 根据url中的是http还是https建立连接，由secue值来判断使用哪个连接(true为https,false为http)
     */
    public final boolean open(String url) {
        // open keeps only one of httpConn or httpsConn non-null, and secure tells which; the other
        // methods rely on that.
        try {
            String realUrl = UrlCode.urlEncode(url);
            URL u = new URL(realUrl);

            if (u.getPath().equals("")) {
                realUrl += "/";
                u = new URL(realUrl);
            }

            // Any protocol other than exactly "http" is cast to HttpsURLConnection, which throws
            // ClassCastException for a non-HTTPS scheme.
            if (u.getProtocol().equals("http")) {
                httpConn = (HttpURLConnection) u.openConnection();
                httpsConn = null;
                secure = false;
            } else {
                httpsConn = (HttpsURLConnection) u.openConnection();
                httpConn = null;
                secure = true;
            }

            // The caller's raw URL is kept, not the encoded one.
            this.url = url; // mark to local
            return true;
        } catch (IOException e) {
            httpConn = null;
            HttpLog.debug("open connection" + e.toString());
            return false;
        }
    }

    /**
     * Reset connection.While in release state to
     *  make connection available.
     *
     * @return <b>true</b> the connection in used.
     *         <b>false</b> the connection is not using.
     *
     */
    public final boolean reset() {
        // Only clears the references; it does not disconnect, so call disconnect first if a
        // connection is live.
        boolean inuse = ((null != httpConn) || (null != httpsConn));
        if (inuse) {
            httpConn = null;
            httpsConn = null;
            secure = false;
        }
        return inuse;
    }

    /**
     * Store the connection timeout value.
     *
     * @return <b>true</b> always
     *
     */
    public final boolean setTimeout(int time) {
        synchronized (lock) {
            timeout = time;
        }
        return true;
    }

    /**
     * Check this http connection instance is in connect state
     *  or not while http request work.
     *
     * @return <b>true</b>  the connection is available
     *         <b>false</b> the connection is not available
     *
     * @see HttpConnection#open(String)
     * @see HttpConnection#reset()
     *
     */
    public final boolean isConnected() {
        return (null != httpConn) || (null != httpsConn);
    }

    /**
     * Compare the subject of the server's first certificate with the given one.
     *
     * @param subject subject of the certificate which expect to compare to
     * @return <b>true</b> if the HTTPS connection's certificate subject matches,
     *         <b>false</b> otherwise or if the peer is unverified
     *
     */
    public final boolean verifyCertificate(String subject) {
        if (isConnected() && secure) {
            try {
                // getServerCertificates throws IllegalStateException if called before the
                // connection is established.
                Certificate[] certs = httpsConn.getServerCertificates();
                if (null != certs && certs.length > 0) {
                    X509Certificate x = (X509Certificate) certs[0];
                    String principleName = x.getSubjectDN().toString();
                    if (principleName.equals(subject)) {
                        // success
                        return true;
                    }
                }
            } catch (SSLPeerUnverifiedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Connect the active connection
     */
    public final void connect() throws IOException {
        if (secure) {
            httpsConn.connect();
        } else {
            httpConn.connect();
        }
    }

    /**
     * Enable connection read data
     *
     */
    public final void enableInput() {
        if (secure) {
            httpsConn.setDoInput(true);
        } else {
            httpConn.setDoInput(true);
        }
    }

    /**
     * Enable connection write data
     *
     */
    public final void enableOutput() {
        if (secure) {
            httpsConn.setDoOutput(true);
        } else {
            httpConn.setDoOutput(true);
        }
    }

    /**
     * Set http connect time out
     * @param time
     */
    public final void setConnectTimeout(int time) {
        if (secure) {
            httpsConn.setConnectTimeout(time);
        } else {
            httpConn.setConnectTimeout(time);
        }
    }

    /**
     * Disconnect
     *
     * <p><b>[Note]</b> disconnect doesn't set object's properties to
     * null
     *
     */
    public final void disconnect() {
        // Unlike the setters, disconnect checks for null and is a no-op after a failed open or a
        // reset.
        if (secure) {
            if (null != httpsConn) {
                httpsConn.disconnect();
            }
        } else {
            if (null != httpConn) {
                httpConn.disconnect();
            }
        }
    }

    /**
     * set chunked mode
     *
     */
    public final void setChunkedMode(int size) {
        // Must be called before the request is sent; HttpURLConnection rejects it once connected.
        // Chunking only shapes a request body: a GET (no output) keeps plain mode, which a JVM
        // HttpURLConnection needs to read the reply.
        if (!(secure ? httpsConn.getDoOutput() : httpConn.getDoOutput())) {
            return;
        }
        if (secure) {
            httpsConn.setChunkedStreamingMode(size);
        } else {
            httpConn.setChunkedStreamingMode(size);
        }
    }

    /**
     * set http header
     *
     * @param field header field
     * @param value corresponding value of specific header field
     *
     */
    public final void setRequestHeader(String field, String value) {
        if (secure) {
            httpsConn.setRequestProperty(field, value);
        } else {
            httpConn.setRequestProperty(field, value);
        }
    }

    /**
     * openOutputStream
     * @return the connection's output stream
     */
    public final OutputStream openOutputStream() throws IOException {
        return secure ? httpsConn.getOutputStream() : httpConn.getOutputStream();
    }

    /**
     * openInputStream
     * @return the connection's input stream
     */
    public final InputStream openInputStream() throws IOException {
        return secure ? httpsConn.getInputStream() : httpConn.getInputStream();
    }

    /**
     * enable cache
     *
     */
    public final void enableCaches() {
        if (secure) {
            httpsConn.setDefaultUseCaches(true);
        } else {
            httpConn.setDefaultUseCaches(true);
        }
    }

    /**getResponseCode
     * @return the HTTP response code
     */
    public final int getResponseCode() throws IOException {
        return secure ? httpsConn.getResponseCode() : httpConn.getResponseCode();
    }

    /**
     * setReadTimeout
     * @param time
     */
    public final void setReadTimeout(int time) {
        if (secure) {
            httpsConn.setReadTimeout(time);
        } else {
            httpConn.setReadTimeout(time);
        }
    }

    /**
     * @return the content length reported by the connection
     */
    public final int getContentLength() {
        return secure ? httpsConn.getContentLength() : httpConn.getContentLength();
    }
}
