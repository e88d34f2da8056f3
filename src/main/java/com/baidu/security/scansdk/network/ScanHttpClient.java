/*
 * Sends HTTP POST and GET requests for the scanner and returns the body as a string, writes it to
 * a file, or uploads a file. Each public request calls initParameters to store the method and URL,
 * and openConnection then builds a configured HttpURLConnection with proxy, timeouts and headers.
 * sendRequest writes the body, requires status 200 and records in gzipEncoded whether the reply is
 * gzip-encoded; the reading step consults that flag afterwards. Cancellation goes through the
 * static CommonConst.CANCEL flag: cancel() sets it and disconnects the current connection, and
 * checkCancelled or the error path in sendRequest turns it into an InterruptedException and clears
 * it. url, requestMethod, connection and gzipEncoded are instance fields, so each request's state
 * holds only until the next request on the same instance starts.
 */
package com.baidu.security.scansdk.network;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.security.samplewanted.common.LoggerUtils;
import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.common.DeviceUtil;
import com.baidu.security.scansdk.common.GZipUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Headers are rebuilt from the Context on every request, so the Context passed in must stay usable
 * for the client's whole lifetime.
 */
public class ScanHttpClient {

    private String url;
    private Context context;
    private HttpURLConnection connection;
    /**
     * A 1 KB chunk buffer shared by readStreamBytes and writeStreamToFile. Each loop copies its
     * contents out at once, so no data in it outlives one iteration.
     */
    byte[] readBuffer = new byte[1024];
    byte[] buffer = new byte[8192];
    private Handler handler;
    private String requestMethod;
    /**
     * 120 * 1000 ms is two minutes. The setters only affect connections opened after they are
     * called, because openConnection reads these fields.
     */
    private int connectTimeout = 120 * 1000;
    private int readTimeout = 120 * 1000;
    /**
     * Set by sendRequest or uploadFile from the Content-Encoding header and read by
     * readResponseString and downloadToFile, so it describes only the most recent response.
     */
    private boolean gzipEncoded = false;

    public ScanHttpClient(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }

    /**
     * Sets the connect timeout.
     * 
     * @param timeout in milliseconds
     */
    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    /**
     * Sets the read timeout.
     * 
     * @param timeout in milliseconds
     */
    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    /**
     * Must run before openConnection, which throws IllegalArgumentException if the method or URL
     * is empty.
     */
    private void initParameters(String method, String value) {
        requestMethod = method;
        this.url = value;

        LoggerUtils.i("avscan", "initParameters urlStr : " + value);
    }

    private HttpURLConnection openConnection() throws IOException {
        if (TextUtils.isEmpty(requestMethod) || TextUtils.isEmpty(this.url)) {
            throw new IllegalArgumentException();
        }

        // Any other method, such as "PUT", is replaced by POST.
        if (!requestMethod.equals("POST") && !requestMethod.equals("GET")) {
            requestMethod = "POST";
        }

        URL url = new URL(this.url);
        boolean isNetConnected = false;
        int port = -1;
        String proxyHost = null;
        // Proxy settings are read only when Wi-Fi is unavailable. On Wi-Fi, isNetConnected stays
        // false and the connection is always direct.
        if (!CommonConst.isWifiAvailable(context)) {
            // From API 13 the proxy comes from the http.proxyHost and http.proxyPort system
            // properties; earlier releases use android.net.Proxy.
            if (Build.VERSION.SDK_INT >= 13) {//Build.VERSION_CODES.HONEYCOMB_MR2
                proxyHost = System.getProperties().getProperty("http.proxyHost");
                String portStr = System.getProperties().getProperty("http.proxyPort");
                if (!TextUtils.isEmpty(portStr)) {
                    // An unparsable port such as "abc" leaves port at -1, which fails the port > 0
                    // test below and forces a direct connection.
                    try {
                        port = Integer.parseInt(portStr);
                    } catch (Exception e) {
                    }
                }
            } else {
                proxyHost = Proxy.getHost(context);
                port = Proxy.getPort(context);
            }
            isNetConnected = true;
        }
        HttpURLConnection connection = null;
        // A host with port 8080 goes through an HTTP proxy, while a null host or a port of -1
        // connects directly.
        if (isNetConnected && proxyHost != null && port > 0) {
            // createUnresolved does no name lookup here; the host is handed to the proxy as given.
            InetSocketAddress addr = InetSocketAddress.createUnresolved(proxyHost,
                    port);
            connection = (HttpURLConnection) url.openConnection(new java.net.Proxy(
                    java.net.Proxy.Type.HTTP, addr));
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        connection.setRequestMethod(requestMethod);
        connection.setDoInput(true);
        if ("POST".equals(requestMethod)) {
            // Only POST enables output, so a GET request never has a body written.
            connection.setDoOutput(true);
        }
        connection.setInstanceFollowRedirects(true);

        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);

        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        String versionName = "";
        String deviceID = DeviceUtil.getDeviceID(context);
        // If the package lookup fails, versionName stays empty and the User-Agent ends in the
        // package name followed by "/".
        try {
            versionName = pm.getPackageInfo(pkgName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The User-Agent has the form "<sdk version>;<package>/<version name>".
        connection.setRequestProperty("User-Agent", CommonConst.getSDKVersion(context) + 
                ";" + pkgName + "/" + versionName);
        connection.setRequestProperty("x-device-id", deviceID);
        connection.setRequestProperty("Pragma", "no-cache");
        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        // Because gzip is requested, sendRequest must check Content-Encoding and callers
        // decompress the body themselves.
        connection.setRequestProperty("Accept-Encoding", "gzip");
        // For a default locale of en_US this sends "en-US".
        connection.setRequestProperty("Accept-Language", Locale.getDefault()
                .getLanguage() + "-" + Locale.getDefault().getCountry());
        return connection;
    }

    /**
     * Stores the new connection in the field before any network I/O, so cancel() can disconnect it
     * in the middle of the request.
     */
    private InputStream sendRequest(String requestContent)
            throws NetworkErrorException, IOException, InterruptedException {
        HttpURLConnection connection = openConnection();
        this.connection = connection;

        try {
            InputStream responseInputStream = null;
            // A null body means GET: nothing is written and only the response is read.
            if (requestContent == null) {
                int responseCode = connection.getResponseCode();
                // Any status other than 200 becomes a NetworkErrorException whose message is the
                // numeric code, for example "404".
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new NetworkErrorException(
                            String.valueOf(responseCode));
                }
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    gzipEncoded = true;
                } else {
                    gzipEncoded = false;
                }
                responseInputStream = connection.getInputStream();
            } else {
                BufferedOutputStream bos = new BufferedOutputStream(
                        connection.getOutputStream());
                // getBytes() encodes the body with the platform default charset.
                bos.write(requestContent.getBytes());
                bos.flush();
                bos.close();
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new NetworkErrorException(
                            String.valueOf(responseCode));
                }
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    gzipEncoded = true;
                } else {
                    gzipEncoded = false;
                }
                responseInputStream = connection.getInputStream();
            }
            return responseInputStream;
        } catch (IOException e) {
            e.printStackTrace();
            if (CommonConst.CANCEL) {
                CommonConst.CANCEL = false;
                throw new InterruptedException();
            } else {
                throw new IOException();
            }
        }
    }

    /**
     * Same flow as the String overload, but the bytes are written as given, with no charset
     * encoding.
     */
    private InputStream sendRequest(byte[] requestContent)
            throws NetworkErrorException, IOException, InterruptedException {
        HttpURLConnection connection = openConnection();
        this.connection = connection;

        try {
            InputStream responseInputStream = null;
            if (requestContent == null) {
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new NetworkErrorException(
                            String.valueOf(responseCode));
                }
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    gzipEncoded = true;
                } else {
                    gzipEncoded = false;
                }
                responseInputStream = connection.getInputStream();
            } else {
                BufferedOutputStream bos = new BufferedOutputStream(
                        connection.getOutputStream());
                bos.write(requestContent);
                bos.flush();
                bos.close();
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new NetworkErrorException(
                            String.valueOf(responseCode));
                }
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    gzipEncoded = true;
                } else {
                    gzipEncoded = false;
                }
                responseInputStream = connection.getInputStream();
            }
            return responseInputStream;
        } catch (IOException e) {
            e.printStackTrace();
            if (CommonConst.CANCEL) {
                CommonConst.CANCEL = false;
                throw new InterruptedException();
            } else {
                throw new IOException();
            }
        }
    }

    /**
     * Reads the whole body into memory, then inflates it if the preceding request set gzipEncoded.
     * Every failure, including a bad gzip stream or a cancellation caught during reading, surfaces
     * as a plain IOException.
     */
    private String readResponseString(InputStream responseIs) throws IOException {
        if (responseIs == null) {
            throw new IOException();
        }

        try {
            byte[] durRet = readStreamBytes(responseIs);
            if (durRet == null) {
                throw new IOException();
            }

            if (gzipEncoded) {
                durRet = GZipUtil.decompress(durRet);
            }

            if (durRet == null) {
                throw new IOException();
            }
            // Decoded with the platform default charset.
            return new String(durRet);
        } catch (Exception e) {
            throw new IOException();
        }
    }

    /**
     * Checks for cancellation before setup, before sending and between sending and reading, so a
     * cancel() landing in any of those gaps ends the call with InterruptedException. The finally
     * block closes the stream and disconnects even on exceptions.
     */
    public String postString(String url, String postData)
            throws NetworkErrorException, IOException, InterruptedException {
        checkCancelled();
        initParameters("POST", url);

        checkCancelled();
        InputStream responseIs = null;
        try {
            responseIs = sendRequest(postData);
            checkCancelled();
            return readResponseString(responseIs);
        } finally {
            if (responseIs != null) {
                 responseIs.close();
            }
            // Copied to a local so the null check and the disconnect use the same reference even
            // if cancel() clears the field meanwhile. Clearing the field afterwards keeps a later
            // cancel() from touching a finished connection.
            HttpURLConnection connection = this.connection;
            if (connection != null) {
                connection.disconnect();
                this.connection = null;
            }
        }
    }

    /**
     * Identical to postString except that the body is sent as raw bytes.
     */
    public String postBytes(String url, byte[] postData)
            throws NetworkErrorException, IOException, InterruptedException {
        checkCancelled();
        initParameters("POST", url);

        checkCancelled();
        InputStream responseIs = null;
        try {
            responseIs = sendRequest(postData);
            checkCancelled();
            return readResponseString(responseIs);
        } finally {
            if (responseIs != null) {
                responseIs.close();
            }
            HttpURLConnection connection = this.connection;
            if (connection != null) {
                connection.disconnect();
                this.connection = null;
            }
        }
    }

    /**
     * Checks the cancel flag after every chunk of up to 1024 bytes, so cancellation takes effect
     * at the next read rather than only at the end.
     */
    private byte[] readStreamBytes(InputStream responseInputStream)
            throws IOException, InterruptedException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len;
        while ((len = responseInputStream.read(readBuffer)) != -1) {
            checkCancelled();
            out.write(readBuffer, 0, len);
        }
        checkCancelled();
        byte[] durRet = out.toByteArray();
        out.close();
        return durRet;
    }

    /**
     * The lock is shared only with other cancel() calls, since the request methods do not
     * synchronize; setting the flag and disconnecting are what stop a running request.
     */
    public synchronized void cancel() {
        try {
            // The flag is set before disconnecting, so the IOException the disconnect causes in
            // sendRequest is recognised as a cancellation.
            CommonConst.CANCEL = true;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the flag by resetting it before throwing, so one cancel() stops at most one check.
     * The flag lives in CommonConst and is shared by every client instance, so the first check to
     * see it, in whichever instance, consumes it.
     */
    private void checkCancelled() throws InterruptedException {
        if (CommonConst.CANCEL) {
            CommonConst.CANCEL = false;
            throw new InterruptedException();
        }
    }

    /**
     * Downloads the response into a file; uses GET when there is no post data.
     */
    public boolean downloadToFile(String url, String postData, File saveFile) {
        // Returns false instead of throwing, both for bad arguments and for every failure,
        // including cancellation and non-200 responses.
        if (TextUtils.isEmpty(url) || saveFile == null) {
            return false;
        }

        boolean ret = false;
        InputStream responseIs = null;
        try {
            // Null or empty postData selects GET. The cast picks the String overload of
            // sendRequest.
            if (TextUtils.isEmpty(postData)) {
                initParameters("GET", url);
                responseIs = sendRequest((String) null);
            } else {
                initParameters("POST", url);
                responseIs = sendRequest(postData);
            }
            // Here gzip is decoded while streaming into the file, not in memory as in
            // readResponseString.
            if (gzipEncoded) {
                responseIs = new GZIPInputStream(responseIs);
            }

            // No checkCancelled call happens on this path, so cancellation only shows up through a
            // failing read or the sendRequest error path.
            ret = writeStreamToFile(responseIs, saveFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (responseIs != null) {
                    responseIs.close();
                }
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns true only after the whole stream has been copied. An I/O error during the copy
     * returns false and can leave a partly written file. Flushing after each chunk pushes data to
     * disk as it arrives.
     */
    private boolean writeStreamToFile(InputStream responseIs, File saveFile) {
        boolean ret = false;
        if (responseIs != null) {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(saveFile));

                int len = 0;
                while ((len = responseIs.read(readBuffer)) != -1) {
                    bos.write(readBuffer, 0, len);
                    bos.flush();
                }
                bos.flush();
                bos.close();
                ret = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Sends the raw file bytes as the POST body over a connection held only in a local variable,
     * so cancel() cannot disconnect an upload and the CANCEL flag is not checked. Any exception up
     * to and including the status read returns false.
     */
    public boolean uploadFile(String url, String path) {
        boolean ret = true;
        DataOutputStream ds = null;
        InputStream responseIs = null;
        FileInputStream fis = null;
        HttpURLConnection http = null;
        try {
            // 服务器的域名
            initParameters("POST", url);
            http = openConnection();
            ds = new DataOutputStream(http.getOutputStream());
            // 要上传的文件
            fis = new FileInputStream(path);

            byte[] buffer = new byte[1024];
            int count = 0;
            // 读取文件
            while ((count = fis.read(buffer)) != -1) {
                ds.write(buffer, 0, count);
            }

            ds.flush();

            // getResponseCode completes the request, and the second call below returns the code
            // already stored.
            ret = http.getResponseCode() == 200;
            // a failure while logging the response does not change the result
            try {
                LoggerUtils.i("avscan", "getResponseCode : " + http.getResponseCode());

                if (ret) {
                    responseIs = http.getInputStream();
                    if ("gzip".equalsIgnoreCase(http.getContentEncoding())) {
                        // gzipEncoded has to be set here because this path bypasses sendRequest,
                        // and readResponseString reads the flag.
                        gzipEncoded = true;
                    } else {
                        gzipEncoded = false;
                    }

                    LoggerUtils.i("avscan", "getResponseCode : " + readResponseString(responseIs));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        } finally {
            // All four resources are null-checked because the failure may happen before any of
            // them was opened.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (responseIs != null) {
                    responseIs.close();
                }
                if (ds != null) {
                    ds.close();
                }
                if (http != null) {
                    http.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
