/*
 * Runs one HTTP request on a worker thread and reports the outcome through the request's callback.
 * run() checks the network type and the force timeout. It then has prepareConnection open the
 * connection, apply TLS material and headers, and choose a request kind, and hands off to
 * sendBody, downloadFile or uploadFile. Those methods record the outcome in the shared result and
 * its what code. Afterwards run() uses result.what and state to decide whether to retry after a
 * network change, a policy block or a retryable error; otherwise finish() delivers the callback
 * once and records statistics. The transfer loops re-read state on every buffer, so setting it
 * away from 1 from another thread stops a transfer between reads.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.core;

import android.content.Context;

import com.baidu.bair.ext.base.misc.filesystem.PathUtils;
import com.baidu.bair.ext.svc.httpnetwork.HttpMessage;
import com.baidu.bair.ext.svc.httpnetwork.HttpRequest;
import com.baidu.bair.ext.svc.httpnetwork.ICallBack;
import com.baidu.bair.impl.common.sync.DelayTimer;
import com.baidu.bair.impl.svc.knrlspace.ServiceFramework;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.util.HttpLog;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.util.StatsCollector;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.record.ConfigHolder;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.record.DownloadRecord;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors.NetTypeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * setConnection must be given a non-null connection before run(), because run(), prepareConnection
 * and the transfer methods all use connection without a null check, including in the finally block
 * of run().
 */
final class RequestTask implements Runnable
{
    /**
     * 等待连接锁
     */
    private Object connectionLock = new Object();

    /**
     * 状态锁
     */
    private Object stateLock = new Object();

    /**
     * 连接
     */
    HttpConnection connection;

    /**
     * 请求
     */
    HttpRequest request;

    /**
     * 任务状态（1 表示执行中）
     */
    int state;

    /**
     * 请求结果
     */
    HttpMessage result;

    /**
     * 请求类型：1 POST，2 下载，3 上传
     */
    private int requestType = 0;

    /**
     * 延时等待
     */
    private DelayTimer delayTimer;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 请求完成状态
     */
    private boolean cancelled;

    /**
     * 响应开始时间
     */
    private long responseTime;

    /**
     * Counts retries taken for result code 8 and is compared against request.getTryCount(). It
     * lives on the task rather than in run(), so the limit spans every run of the same task.
     */
    private int retryCount = 0;
    /**
     * Set before onStart is called, so a task that is run again for a retry notifies the start at
     * most once.
     */
    private boolean startNotified = false;

    // 性能统计使用
    private long createTime;
    /**
     * Set in finish(). On success, the gap between responseTime and this value is turned into a
     * duration bucket for statistics.
     */
    private long finishTime;

    /**
     * 构造函数
     *
     * @param request 请求
     * @param context 应用上下文环境
     */
    public RequestTask(HttpRequest request, Context context)
    {
        // Each task owns its own timer, used by the network-change waits in run() and cancelled by
        // release().
        delayTimer = new DelayTimer();
        cancelled = false;

        this.context = context;
        this.request = request;
        this.state = 0;
        // The result starts with what 0, so a task that never completes a transfer is reported as
        // a failure by finish().
        this.result = new HttpMessage();
        this.result.what = 0;
        // The request tag is copied into the result so callbacks can tell which task a message
        // belongs to.
        this.result.taskTag = request.getTag();
        this.createTime = System.currentTimeMillis();
    }

    /**
     * 释放资源
     */
    void release()
    {
        // Stops the timer used for the waits in run(), then disconnects only when a connection is
        // attached and still connected.
        delayTimer.cancel();
        if (null != connection && connection.isConnected())
        {
            connection.disconnect();
        }
    }

    /**
     * 设置状态
     *
     * @param state 状态
     */
    public void setState(int state)
    {

        // Writes go through stateLock. The transfer loops and the checks in run() and finish()
        // read the field directly.
        synchronized (stateLock)
        {
            this.state = state;
        }
    }

    /**
     * 设置连接
     *
     * @param connection 连接
     * @return 成功 true, 失败 false
     */
    public boolean setConnection(HttpConnection connection)
    {
        // A null argument is rejected before the lock is taken, so any connection already attached
        // stays in place.
        if (null == connection)
        {
            return false;
        }
        synchronized (connectionLock)
        {
            this.connection = connection;
        }
        return true;
    }

    /**
     * 取消连接
     *
     * @return 成功 true, 失败 false
     */
    public boolean detachConnection()
    {
        // Detaching is allowed only when a connection exists and the task is not executing (state
        // 1). Otherwise false is returned and the connection is kept.
        if ((null != connection) && (1 != this.state))
        {
            synchronized (connectionLock)
            {
                connection = null;
            }
            return true;
        }
        return false;
    }

    /**
     * 准备连接
     *
     * @param request 请求
     * @return 成功 true, 失败 false
     */
    private boolean prepareConnection(HttpRequest request)
    {
        // The URL is opened first; if the connection reports it is not connected, the method fails
        // with what 0 before requestType is chosen or any header is set.
        connection.open(request.getUrl());
        if (!connection.isConnected())
        {
            this.result.what = 0;
            return false;
        }

        // TLS setup applies only to secure connections: an optional client key store and an
        // optional trusted-certificate store may replace the defaults.
        if (connection.secure)
        {
            HttpConnection conn = connection;
            KeyStore p12Key = request.getPrivateKeys();
            String pswd = request.getKeyStorePassword();
            KeyStore serverCert = request.getPrivateCertificates();

            if (conn.secure)
            {
                KeyManagerFactory keyManagerFactory = null;

                // The key manager factory is created only when the request supplies a private key
                // store. A failed lookup is logged and leaves the factory null.
                if (null != p12Key)
                {
                    try
                    {
                        keyManagerFactory = KeyManagerFactory.getInstance("X509");
                    }
                    catch (NoSuchAlgorithmException e)
                    {
                        HttpLog.error("No the algorithm " + e.toString());
                    }

                    if (null != keyManagerFactory)
                    {
                        try
                        {
                            // When private keys are supplied, getKeyStorePassword must be
                            // non-null, since it is converted to a char array here.
                            keyManagerFactory.init(p12Key, pswd.toCharArray());
                        }
                        catch (KeyStoreException e)
                        {
                            HttpLog.error("keys error " + e.toString());
                        }
                        catch (UnrecoverableKeyException e)
                        {
                            HttpLog.error("keys error " + e.toString());
                        }
                        catch (NoSuchAlgorithmException e)
                        {
                            HttpLog.error("No the algorithm " + e.toString());
                        }
                    }

                }

                TrustManagerFactory trustManagerFactory = null;
                // Same pattern for server trust: a trust manager factory exists only when the
                // request carries a certificate store.
                if (null != serverCert)
                {
                    try
                    {
                        trustManagerFactory = TrustManagerFactory.getInstance("X509");
                    }
                    catch (NoSuchAlgorithmException e)
                    {
                        HttpLog.error("No the algorithm " + e.toString());
                    }

                    if (null != trustManagerFactory)
                    {
                        try
                        {
                            trustManagerFactory.init(serverCert);
                        }
                        catch (KeyStoreException e)
                        {
                            HttpLog.error("Certificate error " + e.toString());
                        }
                    }

                }

                // A custom TLS context is built only if at least one factory was created. Passing
                // null for the other side makes SSLContext.init fall back to the installed default
                // managers.
                if (null != keyManagerFactory || null != trustManagerFactory)
                {
                    SSLContext ssl = null;
                    try
                    {
                        ssl = SSLContext.getInstance("TLS");
                    }
                    catch (NoSuchAlgorithmException e)
                    {
                        HttpLog.error("No the algorithm " + e.toString());
                        ssl = null;
                    }

                    if (null != ssl)
                    {
                        try
                        {
                            // Example: with only a certificate store, key managers are null and
                            // trust managers come from the store, so the platform's default client
                            // keys are used alongside the custom trust.
                            ssl.init((keyManagerFactory != null ? keyManagerFactory.getKeyManagers() : null),
                                    (trustManagerFactory != null ? trustManagerFactory.getTrustManagers() : null), null);
                        }
                        catch (KeyManagementException e)
                        {
                            HttpLog.error("keymanager execption " + e.toString());
                            ssl = null;
                        }
                    }

                    // If getting or initializing the context failed, ssl is null here and the
                    // HTTPS connection keeps its default socket factory.
                    if (null != ssl)
                    {
                        conn.httpsConn.setSSLSocketFactory(ssl.getSocketFactory());
                    }

                }
            }

        }
        // These checks run in order and the later match wins: an upload path overrides a download
        // path, which overrides a byte body. Example: a request with both a body and a download
        // path gets type 2 and is sent as a GET. On a fresh task with none of the three set,
        // requestType stays 0 and the default branch below fails the request.
        if (null != request.getBytesBody())
        {
            requestType = 1;
        }
        if (null != request.getDownLoadFilePath())
        {
            requestType = 2;
        }
        if (null != request.getUploadFilePath())
        {
            requestType = 3;
        }

        // Timeouts come from the shared HttpConfig and are applied on every prepare, including
        // prepares for retries.
        connection.setConnectTimeout(HttpConfig.getInstance().getConnectionTimeout());
        connection.setReadTimeout(HttpConfig.getInstance().getConnectionReadTimeout());
        connection.setRequestHeader("User-agent", "bairsvc");

        // 用户自定义请求头
        if (null != request.getHeaders())
        {
            // Caller headers are applied after the default agent header. getHeaders is cast
            // unchecked to a String-to-String map, so its entries must be strings.
            for (Map.Entry<String, String> entry : ((Map<String, String>) request.getHeaders()).entrySet())
            {
                connection.setRequestHeader(entry.getKey(), entry.getValue());
            }
        }

        String requestMethod;
        switch (requestType)
        {
            case 1:
                requestMethod = "POST";
                connection.enableOutput();
                connection.enableInput();
                connection.setRequestHeader("accept", "*/*");
                connection.setRequestHeader("connection", "keep-Alive");
                // Content-Length is the exact body size. Example: a 1024-byte body sends "1024",
                // and sendBody must then write exactly those bytes.
                Integer datalen = request.getBytesBody().length;
                connection.setRequestHeader("Content-type", "application/octet-stream");
                connection.setRequestHeader("Content-Length", datalen.toString());
                break;
            case 2:
                // A download is a plain GET with input enabled. Chunk size comes from HttpConfig.
                requestMethod = "GET";
                connection.enableInput();
                connection.enableCaches();
                connection.setChunkedMode(HttpConfig.getInstance().getChunkSize());
                break;
            case 3:
                // An upload gets only connection and charset headers here; uploadFile sets
                // Content-Type and Content-Length once it knows the boundary and the file size.
                requestMethod = "POST";
                connection.enableOutput();
                connection.enableInput();
                connection.setRequestHeader("Connection", "keep-Alive");
                connection.setRequestHeader("Charset", "UTF-8");
                break;
            default:
                HttpLog.debug("please set request type");
                this.result.what = 0;
                this.result.message = "invalid params";
                return false;
        }

        // The method is set on whichever underlying connection matches the secure flag. A
        // ProtocolException resets the connection and fails with what 0.
        try
        {
            HttpConnection conn = connection;
            if (conn.secure)
            {
                conn.httpsConn.setRequestMethod(requestMethod);
            }
            else
            {
                conn.httpConn.setRequestMethod(requestMethod);
            }
        }
        catch (ProtocolException e)
        {
            HttpLog.debug("set method error" + e.toString());
            this.result.what = 0;
            connection.reset();
            return false;
        }
        return true;
    }

    /**
     * Downloads into a temporary file, resuming from a saved DownloadRecord when the partial file
     * still matches, then moves the file to the requested path or keeps the bytes in memory. On
     * failure result.what is set and false is returned. Interrupted or failed transfers save a
     * record so a later attempt can resume. run() ignores the return value and reads only result.
     */
    private boolean downloadFile(HttpRequest request)
    {
        byte[] buf = new byte[HttpConfig.getInstance().getReadBufSize()];
        int len;
        long currentRead = 0;
        String filePath = null;
        File file;
        InputStream inputStream = null;
        FileOutputStream f = null;
        ProgressTracker progressTracker = new ProgressTracker(request.getProgressCallback());
        long lastModified = 0;
        DownloadRecord destRecord;
        // 数据是否直接读入内存
        boolean bInSql = false;
        long contentLength;
        ConfigHolder configHolder = null;

        try
        {
            configHolder = RequestDispatcher.getConfig();
            // Resume records are keyed by the request URL, so two requests for the same URL share
            // one partial file.
            destRecord = configHolder.findRecord(request.getUrl());

            if (null == destRecord)
            {
                // A new download gets a random UUID name under the framework's download directory,
                // so concurrent downloads do not share a temporary file.
                filePath = ServiceFramework.InstanceHolder.get().getDownloadDir() + "/" + UUID.randomUUID().toString();
            }
            else
            {
                filePath = destRecord.path;
            }

            file = new File(filePath);

            if (null != destRecord)
            {
                // A record is used only if the file on disk is exactly the recorded size. Example:
                // record size 4096 and file length 4096 → append from 4096. File length 3000 →
                // truncate, start at 0 and drop the record.
                if ((file.length() == destRecord.size) && file.exists())
                {
                    currentRead = destRecord.size;
                    f = new FileOutputStream(file, true);
                }
                else
                {
                    currentRead = 0;
                    f = new FileOutputStream(file);
                    destRecord = null;
                }
            }
            else
            {
                currentRead = 0;
                f = new FileOutputStream(file);
            }

            // Only a surviving record asks for a byte range. Example: size 4096 gives
            // "bytes=4096-".
            if (null != destRecord)
            {

                // range判断
                String rangeStr = "bytes=" + Long.toString(destRecord.size) + "-";

                connection.setRequestHeader("Range", rangeStr);
            }

            // When a subject string is given, the connection is made early so the server
            // certificate can be checked before any response is read.
            if (connection.secure && request.getSubjectStr() != null)
            {
                connection.connect();
                if (!connection.verifyCertificate(request.getSubjectStr()))
                {
                    HttpLog.debug("verify subject error");
                    result.what = 0;
                    return false;
                }
            }

            responseTime = System.currentTimeMillis();
            // responseTime marks the start of the response phase and is used for the duration
            // bucket in finish(). Status 400 and above fails with what 32.
            int responseCode = connection.getResponseCode();
            connection.getContentLength();
            if (responseCode >= 400)
            {
                HttpLog.debug("responseCode" + responseCode);
                this.result.what = 32;
                return false;
            }
            // Last-Modified is read from whichever connection type is in use and stored with any
            // record saved later.
            if (connection.secure)
            {
                lastModified = connection.httpsConn.getLastModified();
            }
            else
            {
                lastModified = connection.httpConn.getLastModified();
            }
            // If the server file changed since the partial download, resuming would join two
            // different versions. The connection is therefore rebuilt without a Range header and
            // the file is truncated. The rebuild repeats the download setup from prepareConnection
            // and reuses the previous socket factory, so changes to that setup must be made in
            // both places.
            if ((null != destRecord) && (lastModified != destRecord.lastModified))
            {
                // 服务端文件已变化，重新完整下载
                SSLSocketFactory sslFactory = connection.secure ? connection.httpsConn.getSSLSocketFactory() : null;
                connection.disconnect();
                connection.reset();

                connection.open(request.getUrl());
                if (connection.secure && null != sslFactory)
                {
                    connection.httpsConn.setSSLSocketFactory(sslFactory);
                }
                connection.setConnectTimeout(HttpConfig.getInstance().getConnectionTimeout());
                connection.setReadTimeout(HttpConfig.getInstance().getConnectionReadTimeout());
                connection.enableInput();
                connection.enableCaches();
                connection.setRequestHeader("User-agent", "bairsvc");
                connection.setChunkedMode(HttpConfig.getInstance().getChunkSize());
                if (null != request.getHeaders())
                {
                    for (Map.Entry<String, String> entry : ((Map<String, String>) request.getHeaders()).entrySet())
                    {
                        connection.setRequestHeader(entry.getKey(), entry.getValue());
                    }
                }
                if (connection.secure && request.getSubjectStr() != null)
                {
                    connection.connect();
                    if (!connection.verifyCertificate(request.getSubjectStr()))
                    {
                        HttpLog.debug("verify subject error");
                        result.what = 0;
                        return false;
                    }
                }

                // Restart from zero: the append stream is closed and the file is reopened in
                // truncate mode.
                currentRead = 0;
                f.close();
                f = new FileOutputStream(file);
            }

            // The status is read again. After a rebuild it comes from the new request; otherwise
            // it is the same response as above.
            responseCode = connection.getResponseCode();
            contentLength = connection.getContentLength();
            if (responseCode >= 400)
            {
                HttpLog.debug("responseCode" + responseCode);
                this.result.what = 32;
                return false;
            }
            // A known length becomes the full file size. Example: resume at 4096 with
            // Content-Length 6000 gives 10096. An unknown length (-1) stays -1.
            if (contentLength > -1)
            {
                contentLength = contentLength + currentRead;
            }
            PathUtils.checkFilePath(request.getDownLoadFilePath());
            // Any status other than 206 means the server sent the whole file, so the offset is
            // reset, the total becomes this response's length, and the file is truncated again.
            if (HttpURLConnection.HTTP_PARTIAL != responseCode)
            {
                contentLength = connection.getContentLength();
                currentRead = 0;
                f.close();
                f = new FileOutputStream(file);
            }
            // Progress starts at the resume offset, so callers see the bytes already on disk as
            // done.
            progressTracker.start(currentRead, contentLength);

            inputStream = new BufferedInputStream(connection.openInputStream());

            // Memory mode needs the caller's flag, a content length under getLimitMemSize (an
            // unknown length of -1 also passes), and that limit under the configured cap, which
            // defaults to 5000 when the config is negative. Example: limit 4000 with config -1 →
            // 4000 < 5000, so the body is read into result.bytes. The config key must exist,
            // because the value is unboxed.
            if (request.isbDataToMem() && (contentLength < request.getLimitMemSize()))
            {
                long limitMemSize = request.getLimitMemSize();
                int maxToMemSize = (Integer) HttpConfig.getInstance().values.get("httpnetwork_max_to_mem_size");
                if (limitMemSize < (maxToMemSize < 0 ? 5000 : maxToMemSize))
                {
                    bInSql = true;
                    this.result.bytes = readAll(inputStream);
                }
            }

            if (!bInSql)
            {
                // Reads until end of stream or until another thread moves state off 1. Zero-length
                // reads are skipped without counting.
                while (1 == this.state)
                {
                    len = inputStream.read(buf, 0, buf.length);
                    if (len < 0)
                    {
                        break;
                    }

                    if (len > 0)
                    {
                        // Each buffer is flushed right away, so the file length on disk tracks
                        // currentRead, which a saved resume record relies on.
                        f.write(buf, 0, len);
                        f.flush();
                        currentRead = currentRead + len;
                        // Progress updates are made under the same lock finish() uses to set
                        // cancelled, so no progress is reported after the final callback.
                        synchronized (this)
                        {
                            if (!cancelled)
                            {
                                progressTracker.setCurrentBytes(currentRead);
                            }
                        }
                    }
                }

                // The length check applies only to a transfer that is still running and has a
                // known length. A short read is code 16, which run() treats as a possible network
                // interruption.
                if (1 == this.state && -1 != contentLength)
                {
                    if (currentRead != contentLength)
                    {
                        HttpLog.debug("recv length error: real: " + currentRead + " expected: " + contentLength);
                        this.result.what = 16;
                        this.result.message = "recv data not complete";
                        return false;
                    }
                }
            }

            if (1 == this.state)
            {

                if (!bInSql)
                {
                    // Choosing or clearing the destination path is serialized across tasks by
                    // locking RequestDispatcher.class, so two downloads cannot pick the same path
                    // at once.
                    synchronized (RequestDispatcher.class)
                    {
                        // 判断是否需要覆盖
                        String legalFilePath;
                        // Without overwrite, PathUtils chooses the destination from the requested
                        // path. With overwrite, an existing file must be deleted. If deletion
                        // fails, a resume record is saved and the request fails with what 64,
                        // keeping the downloaded temp file.
                        if (!request.getOverwrite())
                        {
                            legalFilePath = PathUtils.getLegalFilePath(request.getDownLoadFilePath());
                        }
                        else
                        {
                            legalFilePath = request.getDownLoadFilePath();
                            File legalFile = new File(legalFilePath);
                            if (legalFile.exists() && !legalFile.delete())
                            {
                                HttpLog.debug("The file exists and can't be remove");
                                configHolder.saveRecord(request.getUrl(), currentRead, filePath, "null", lastModified);
                                this.result.what = 64;
                                this.result.message = "Local file IO exception occured: { the file" + request.getDownLoadFilePath() + " is busy!}";
                                return false;
                            }
                        }

                        // The output stream is closed and cleared before the move so the finally
                        // block does not close it again.
                        f.close();
                        f = null;
                        PathUtils.tryMoveFile(file, legalFilePath);
                        HttpLog.debug("download file success " + legalFilePath);
                        this.result.what = 1;
                        this.result.message = "byte contents";
                    }
                }
                else
                {
                    // In memory mode the temporary file is only a placeholder, so it is deleted
                    // and the result is flagged as holding the bytes.
                    file.delete();
                    HttpLog.debug("download file success and data is put in mem ");
                    this.result.what = 1;
                    this.result.bToMem = true;
                }
            }
            else
            {
                // 任务未完成，记录断点以便续传
                if (!bInSql)
                {
                    // The loop stopped because state left 1, so the offset reached so far is saved
                    // for a later resume.
                    configHolder.saveRecord(request.getUrl(), currentRead, filePath, "null", lastModified);
                }
            }
        }
        catch (IOException e)
        {
            // A record is saved only if a temporary path was chosen and the data was going to a
            // file. The exception is then turned into a result code by IoErrorMapper.
            if ((null != filePath) && !bInSql)
            {
                configHolder.saveRecord(request.getUrl(), currentRead, filePath, "null", lastModified);
            }
            IoErrorMapper.mapException(e, this.result);
            return false;
        }
        finally
        {
            // Runs on every exit, including the early returns: it stops progress reporting, closes
            // both streams and disconnects and resets the connection.
            HttpLog.debug("close connection");

            progressTracker.stop();
            try
            {
                if (null != inputStream)
                {
                    inputStream.close();
                }

                if (null != f)
                {
                    f.close();
                }
            }
            catch (IOException e)
            {
                HttpLog.debug(e.toString());
            }

            connection.disconnect();
            connection.reset();
            HttpLog.debug("request is handled success");
        }

        return true;
    }

    /**
     * Posts the byte body in one write. Only status 200 reads the response into result.bytes with
     * what 1; any other status gives what 32. The outcome is carried in result.
     */
    private boolean sendBody(HttpRequest request)
    {
        boolean ok = true;
        InputStream is = null;
        OutputStream os = null;

        try
        {
            // As in the other transfers, the certificate subject is checked before any body bytes
            // are written.
            if (connection.secure && request.getSubjectStr() != null)
            {
                connection.connect();
                if (!connection.verifyCertificate(request.getSubjectStr()))
                {
                    HttpLog.debug("verify subject error");
                    result.what = 0;
                    return false;
                }
            }

            os = new BufferedOutputStream(connection.openOutputStream());
            // send body
            os.write(request.getBytesBody());
            os.flush();
            // responseTime is taken after the body is sent, so the duration bucket measures the
            // response phase only.
            responseTime = System.currentTimeMillis();
            int responseCode = connection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode)
            {
                is = new BufferedInputStream(connection.openInputStream());
                this.result.bytes = readAll(is);
                HttpLog.debug("Send data success");
                this.result.what = 1;
            }
            else
            {
                HttpLog.debug("Send data failed! Responce Code :" + responseCode);
                this.result.what = 32;
                is = null;
            }
        }
        catch (IOException e)
        {
            ok = true;
            IoErrorMapper.mapException(e, this.result);
        }
        finally
        {
            try
            {
                if (null != os)
                {
                    os.close();
                }

                if (null != is)
                {
                    is.close();
                }

            }
            catch (IOException e)
            {
                HttpLog.debug(e.toString());
            }

            // The connection is always disconnected and reset, so run() must prepare it again
            // before any retry.
            connection.disconnect();
            connection.reset();
        }
        return ok;
    }

    /**
     * Streams one file as a single multipart form part named "file", reporting progress while it
     * writes. Content-Length is computed up front, so the bytes written must match it exactly.
     * Result codes go into result, and false is returned only for an IOException.
     */
    private boolean uploadFile(HttpRequest request)
    {
        boolean ok = true;
        InputStream is = null;
        OutputStream os = null;
        FileInputStream fileIs = null;
        // The configured write buffer is kept only within 2048..1048576 bytes. Example: 1024 falls
        // back to 8192. The config key must exist, because the value is unboxed.
        int bufferSize = (Integer) HttpConfig.getInstance().values.get("httpnetwork_write_buf_size");
        if (bufferSize < 2048 || bufferSize > 1048576)
        {
            bufferSize = 8192;
        }

        byte[] buf = new byte[bufferSize];
        int read = 0;
        File uploadFileObject = new File(request.getUploadFilePath());
        long totalRead = 0;
        final String BOUNDARY = "----WebKitFormBoundary5QQPSty5lkuBVTKc";
        StringBuilder sb = new StringBuilder();
        StringBuilder sbEnd = new StringBuilder();
        ProgressTracker progressTracker = new ProgressTracker(request.getProgressCallback());
        try
        {
            // A missing file fails with what 64 before any header is set or any connection is
            // made.
            if (uploadFileObject.exists())
            {
                fileIs = new FileInputStream(uploadFileObject);

            }
            else
            {
                HttpLog.debug("The file don't exist!");
                this.result.what = 64;
                this.result.message = " file don't exist";
                return false;
            }

            // The boundary is a fixed string that is reused in the part header and the closing
            // trailer.
            connection.setRequestHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            // 请求正文信息
            // 第一部分：
            sb.append("--");
            sb.append(BOUNDARY);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"file\";");// form-data是HTTP协议中，标识上传文件采用的一种表单提交方式
            // filename是file标签中的文件的名字
            sb.append("filename=\"");
            sb.append(uploadFileObject.getName());
            sb.append("\"\r\n");
            sb.append("Content-Type: application/octet-stream\r\n\r\n");

            // 第二部分
            sbEnd.append("\r\n");
            sbEnd.append("--");
            sbEnd.append(BOUNDARY);
            sbEnd.append("--");
            sbEnd.append("\r\n");

            // 总长度：文件长度 + 分隔符长度
            long contentLength = 0l;
            // Total length = file bytes + encoded header bytes + trailer characters. The trailer
            // is pure ASCII, so it is 46 bytes. Example: file "a.bin" of 1000 bytes has a 146-byte
            // header, so Content-Length is 1192.
            contentLength = uploadFileObject.length();
            contentLength += sb.toString().getBytes().length;
            contentLength += sbEnd.length();

            connection.setRequestHeader("Content-Length", String.valueOf(contentLength));

            if (connection.secure && request.getSubjectStr() != null)
            {
                connection.connect();
                if (!connection.verifyCertificate(request.getSubjectStr()))
                {
                    HttpLog.debug("verify subject error");
                    result.what = 0;
                    return false;
                }
            }

            // The output stream is opened only after the optional certificate check.
            os = new BufferedOutputStream(connection.openOutputStream());

            responseTime = System.currentTimeMillis();
            os.write(sb.toString().getBytes());
            os.flush();

            // 向HTTP输出流中写数据
            progressTracker.start(0, uploadFileObject.length());
            // Stops at end of file or as soon as state leaves 1. Each chunk is flushed and counted
            // for progress under the same lock finish() uses.
            while (1 == this.state && (read = fileIs.read(buf, 0, buf.length)) > 0)
            {
                os.write(buf, 0, read);
                os.flush();
                totalRead = totalRead + read;
                synchronized (this)
                {
                    if (!cancelled)
                    {
                        progressTracker.setCurrentBytes(totalRead);
                    }
                }
            }

            // 结束部分
            if (1 == this.state)
            {
                // The trailer and the response are handled only if the loop ran to the end. A
                // stopped upload leaves result.what unchanged.
                os.write(sbEnd.toString().getBytes());
                os.flush();
                os.close();

                is = new BufferedInputStream(connection.openInputStream());
                // The response body is stored before the status is checked, so result.bytes holds
                // the server reply on both the success and the 32 path.
                this.result.bytes = readAll(is);

                int responseCode = connection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == responseCode)
                {
                    HttpLog.debug("Upload file success");
                    this.result.what = 1;
                }
                else
                {
                    HttpLog.debug("Upload file failed");
                    this.result.what = 32;
                }
            }

        }
        catch (IOException e)
        {
            ok = false;
            IoErrorMapper.mapException(e, this.result);
        }
        finally
        {
            // Closes the file first and then both network streams; close errors are logged only.
            // The connection is then reset for any later prepare.
            try
            {
                if (null != fileIs)
                {
                    fileIs.close();
                }

                if (null != os)
                {
                    os.close();
                }

                if (null != is)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                HttpLog.debug(e.toString());
            }

            progressTracker.stop();
            connection.disconnect();
            connection.reset();
        }
        return ok;
    }

    /**
     * Reads until end of stream, a read of zero or less, or state leaving 1. Each read allocates a
     * buffer of the exact new total and copies the old data in. Example: reads of 8192 then 100
     * produce buffers of 8192 then 8292. If nothing is read, null is returned.
     */
    private byte[] readAll(InputStream is) throws IOException
    {
        ByteBuffer last = null;
        ByteBuffer current = null;

        byte[] tmp = new byte[HttpConfig.getInstance().getReadBufSize()];
        byte[] b = null;
        int c;
        int size = 0;
        while (1 == this.state)
        {
            if ((c = is.read(tmp, 0, tmp.length)) <= 0)
            {
                break;
            }

            int newLimit = size + c;
            current = ByteBuffer.allocate(newLimit);
            if (null != last)
            {
                current.put(last.array());
            }
            current.put(tmp, 0, c);
            last = current;
            size = newLimit;
        }
        return (null == current) ? b : current.array();
    }

    /**
     * Each call bumps counter "300" with the given state, plus one counter chosen by requestType
     * and one chosen by the executing network type, all with the same state string.
     */
    private void reportStat(String state)
    {
        StatsCollector.getInstance().increment("300", state);
        switch (requestType)
        {
            case 1:
                StatsCollector.getInstance().increment("600", state);
                break;

            case 2:
                StatsCollector.getInstance().increment("400", state);
                break;

            case 3:
                StatsCollector.getInstance().increment("500", state);
                break;
        }

        // Only executing network types 2 and 4092 have their own counter; any other value adds
        // nothing here.
        switch (request.getExecutingNetType())
        {
            case 2:
                StatsCollector.getInstance().increment("700", state);
                break;
            case 4092:
                StatsCollector.getInstance().increment("800", state);
                break;
            default:
                break;
        }
    }

    /**
     * Delivers the outcome at most once. The first call sets cancelled under this lock and later
     * calls return at once. The same flag also stops the transfer loops from reporting further
     * progress.
     */
    public final void finish()
    {
        String stateForDuration = null;
        synchronized (this)
        {
            if (cancelled)
            {
                return;
            }
            cancelled = true;
        }

        finishTime = System.currentTimeMillis();
        // An empty state string is counted on every delivered finish, before the outcome is known.
        reportStat("");

        ICallBack callback = request.getCallBack();
        HttpLog.debug("callback" + request.getTag());
        // State 3 wins over any result: the result is rewritten as a user cancel and onCancel is
        // called instead of onComplete or onFailure.
        if (3 == state)
        {
            this.result.what = 2;
            this.result.message = "cancel by user";
            if (null != callback)
            {
                callback.onCancel(this.result);
            }
            setState(2);
            reportStat("15");
        }
        else
        {
            // State 6 rewrites the result as out of date before the callback switch, so it is
            // reported through onFailure.
            if (6 == state)
            {
                this.result.what = 128;
                this.result.message = "The request is out of date";
            }

            if (null != callback)
            {
                // Code 1 goes to onComplete and the listed failure codes go to onFailure, each
                // ending in state 2. Any other code is rewritten to 0 with a generic message and
                // ends in state 5. That rewrite happens only when a callback exists.
                switch (this.result.what)
                {
                    case 1:
                        callback.onComplete(this.result);
                        setState(2);
                        break;
                    case 0:
                    case 4:
                    case 8:
                    case 16:
                    case 32:
                    case 64:
                    case 128:
                        callback.onFailure(this.result);
                        setState(2);
                        break;
                    default:
                        this.result.what = 0;
                        this.result.message = "unkown exception";
                        callback.onFailure(this.result);
                        setState(5);
                        break;
                }
            }
            else
            {
                HttpLog.debug("callback is null");
            }

            // Statistics: "1" for success, "2" for failure, plus a second key. For success it is a
            // duration bucket from responseTime to finishTime; for codes 8, 16, 32 and 128 it is a
            // fixed key. A code not listed here adds nothing.
            String category = null;
            switch (this.result.what)
            {
                case 0:
                case 4:
                case 64:
                    category = "2";
                    break;
                case 1:
                    category = "1";
                    stateForDuration = StatsCollector.getInstance().durationBucket(responseTime, finishTime);
                    break;
                case 8:
                    category = "2";
                    stateForDuration = "11";
                    break;
                case 16:
                    category = "2";
                    stateForDuration = "13";
                    break;
                case 32:
                    category = "2";
                    stateForDuration = "14";
                    break;
                case 128:
                    category = "2";
                    stateForDuration = "12";
                    break;
                default:
                    break;
            }

            if (null != category)
            {
                reportStat(category);
            }
            if (null != stateForDuration)
            {
                reportStat(stateForDuration);
            }
        }
    }

    @Override
    public final void run()
    {
        // The network type is sampled once at the start and compared later to detect a change
        // during the transfer.
        int currentNetType = NetTypeUtil.getNetType(context);
        boolean bNeedRetry = false;

        // Only a fresh task (state 0) is checked against the allowed network types, using a
        // bitwise AND. Example: allowed 3 and current 2 → 3 & 2 = 2, so state becomes 1. If the
        // check fails, what is 4 and state stays 0. For any other state the transfer below runs
        // only if state is already 1.
        if (this.state == 0)
        {
            if ((this.request.getExecutingNetType() & currentNetType) != 0)
            {
                setState(1);
            }
            else
            {
                this.result.what = 4;
            }
        }

        // Expiry is checked after the network test and overrides it. Example: created at time t
        // with a force timeout of 30000 ms, any run after t + 30000 sets code 128 and state 2, so
        // no transfer starts.
        if (System.currentTimeMillis() > (this.request.getCreateTime() + this.request.getForceTimeout()))
        {
            this.result.what = 128;
            this.result.message = "The request is out of date";
            setState(2);
        }

        try
        {
            if (1 == state)
            {
                // onStart is wrapped on its own, so an exception thrown by the caller's callback
                // is logged and the transfer still runs.
                try
                {
                    ICallBack callback = this.request.getCallBack();
                    if (null != callback && !startNotified)
                    {
                        startNotified = true;
                        callback.onStart();
                    }
                }
                catch (Exception e)
                {
                    HttpLog.error("onStart exception" + e.toString());
                }

                // The transfer methods' return values are not used; only result.what and state
                // drive the retry and finish logic below.
                if (prepareConnection(this.request))
                {
                    HttpRequest tmpRequest = this.request;
                    switch (requestType)
                    {
                        case 1:
                            sendBody(tmpRequest);
                            break;

                        case 2:
                            downloadFile(tmpRequest);
                            break;

                        case 3:
                            uploadFile(tmpRequest);
                            break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any unchecked exception from prepare or transfer is logged. The result keeps
            // whatever code it had, which is 0 if nothing was set.
            HttpLog.error("unhandle exception" + e.toString());
        }

        try
        {
            // An incomplete receive (16) on a task that is neither cancelled (3) nor expired (6)
            // triggers a wait, then a check for a network change. The first wait uses the
            // configured value within 100..60000 ms, else 3000.
            if (16 == result.what && 3 != state && 6 != state)
            {
                HttpLog.debug("net interrupt, wait to identify...");
                // The config key must exist, because the value is unboxed.
                int stopByNetInterrupt = (Integer) HttpConfig.getInstance().values.get("httpnetwork_net_change_wait_time");
                delayTimer.waitFor(stopByNetInterrupt < 100 || stopByNetInterrupt > 60000 ? 3000 : stopByNetInterrupt);

                if ((NetTypeUtil.getNetType(context) != currentNetType)
                        && 3 != state
                        && 6 != state)
                {
                    HttpLog.debug("net change, wait to identify... ");
                    int retryTimeDelay = (Integer) HttpConfig.getInstance().values.get("httpnetwork_net_shake_delay_time");
                    // After a change, a second settle wait uses the configured value within
                    // 1000..120000 ms, else 5000. A retry with state 4 happens only if the network
                    // after that wait is allowed for the request.
                    delayTimer.waitFor(retryTimeDelay < 1000 || retryTimeDelay > 120000 ? 5000 : retryTimeDelay);

                    if (3 != state
                            && 6 != state)
                    {
                        bNeedRetry = false;
                        HttpLog.debug("network chanage");
                        if ((NetTypeUtil.getNetType(context) & this.request.getExecutingNetType()) != 0)
                        {
                            setState(4);
                            reportStat("16");
                            bNeedRetry = true;
                        }
                    }
                }
                else
                {
                    HttpLog.debug("net interrupt but network isn't chanaged");
                }
            }

            // 接收中断且网络已变化但未重试，按网络策略处理
            boolean netChangedWithoutRetry = (16 == this.result.what) && !bNeedRetry
                    && (NetTypeUtil.getNetType(context) != currentNetType)
                    && 3 != state
                    && 6 != state
                    && 4 != state;

            // A policy block (4), or a network change that led to no retry, retries with state 7
            // when the request allows automatic handling. Otherwise the result is set to a policy
            // cancel and the task finishes.
            if ((4 == this.result.what &&
                    3 != state
                    && 6 != state
                    && 4 != state) || netChangedWithoutRetry)
            {
                if (this.request.getAuto())
                {
                    bNeedRetry = true;
                    setState(7);
                    reportStat("17");
                }
                else
                {
                    this.result.what = 4;
                    this.result.message = "canceled because AccessPolicy don't permissed";
                    bNeedRetry = false;
                }
            }

            // Retryable errors (8) are retried while retryCount is below getTryCount. Example: a
            // try count of 2 allows two retries with state 8, then the third failure finishes.
            // Tasks already in states 3, 6 or 4 are excluded.
            if ((8 == this.result.what) && 3 != state
                    && 6 != state
                    && 4 != state)
            {
                if (retryCount < this.request.getTryCount())
                {
                    retryCount++;
                    bNeedRetry = true;
                    setState(8);
                    reportStat("18");
                }
                else
                {
                    bNeedRetry = false;
                }
            }

            // Only the no-retry path calls finish(), and callback exceptions are caught there. A
            // retry records an empty stat and leaves the callback for a later run.
            if (!bNeedRetry)
            {
                try
                {
                    finish();
                }
                catch (Exception e)
                {
                    HttpLog.error("callback exception " + e.toString());
                }
            }
            else
            {
                reportStat("");
            }
        }
        finally
        {
            // Runs after every run, retry or not: pending statistics are reported and a timeout of
            // 2 is set on the connection, so connection must be non-null here.
            StatsCollector.getInstance().report();
            connection.setTimeout(2);
        }
    }

}
