/*
 * Mutable description of one HTTP request handed to the network service: URL, body, headers,
 * params, upload and download paths, callbacks, timing, and optional keystores for two-way TLS.
 * Most setters return this so calls can be chained. The keystore, retry, timing, tag, auto and
 * memory setters return void and must be called as separate statements. Getters return the stored
 * objects themselves, so changes a caller makes to the returned header or param map affect this
 * request.
 */
package com.baidu.bair.ext.svc.httpnetwork;

import android.util.Pair;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HttpRequest {

    private KeyStore privateCertificates;// 双向认证证书互认
    private KeyStore privateKeys;// 双向认证私钥
    // 以上为https双向认证

    private String keyStorePassword;
    private long mForceTimeout = 0; // 强制超时 ms
    /**
     * Each instance gets a random UUID tag by default, so requests stay distinct unless setTag
     * overrides it.
     */
    private String mTag = UUID.randomUUID().toString(); // 请求的唯一标识，不传生成默认唯一标识
    private String mUrl; // 请求的url
    private int mTryCount;// 重试次数
    private String mUploadFilePath; // 上传的文件路径
    private String mDownloadFilePath; // 下载文件的本地存储路径

    /**
     * first: strBody; second: mediatype
     */
    private Pair mStringBody; // 上传的string数据
    private byte[] mBytesBody; // 上传的byte数据
    private HashMap mHeaders = new HashMap(); // 请求头，默认可以不填
    private HashMap mParams = new HashMap(); // 请求对应的参数 ，默认可以不填
    /**
     * Default mask value; setExecutingNetType replaces it whole rather than combining bits.
     */
    private int mExecutingNetType = 4094;// 指定某些网络下允许执行该请求

    private boolean mOverwrite = false; // 下载到本地的文件如果已经存在，是否覆盖
    private ICallBack mCallBack; // 请求的结果回调
    private IProgressCallBack mProgress; // 上传/下载的 进度回调
    /**
     * Defaults to construction time in milliseconds; setCreateTime can overwrite it.
     */
    private long createTime = System.currentTimeMillis();
    ;
    private long delayTime = 0;
    private boolean mAuto = false;
    private long limitMemSize = 0;
    private boolean bDataToMem = false;
    private String subjectStr;

    public HttpRequest() {
		mAuto = false;
		limitMemSize = 0;
		bDataToMem = false;
		mOverwrite = false;
		// The default forced timeout is one day, 24*60*60*1000 = 86,400,000 ms, replacing the 0
		// from the field initializer.
		mForceTimeout = 24 * 60 * 60 * 1000;
    }

    public HttpRequest setUrl(String url) {
		mUrl = url;
		return this;
    }

    /**
     * A null body is ignored, leaving any earlier string body in place. The media type is stored
     * as the pair's second element, for example MediaType.JSON.
     */
    public HttpRequest setStringBody(String strBody, String mediatype) {
		if (strBody != null) {
		    mStringBody = new Pair(strBody, mediatype);
		}
		return this;
    }

    public HttpRequest setBytesBody(byte[] bytesBody) {
	mBytesBody = bytesBody;
	return this;
    }

    public HttpRequest setDownLoadFilePath(String path) {
	mDownloadFilePath = path;
	return this;
    }

    public HttpRequest setUploadFilePath(String path) {
	mUploadFilePath = path;
	return this;
    }

    /**
     * Replaces the whole map. Passing null makes later setHeader calls throw a
     * NullPointerException.
     */
    public HttpRequest setHeaders(HashMap header) {
	this.mHeaders = header;
	return this;
    }

    public HttpRequest setHeader(String key, String value) {
	mHeaders.put(key, value);
	return this;
    }

    /**
     * Replaces the whole map, so with null a later setParam call throws a NullPointerException.
     */
    public HttpRequest setParams(HashMap params) {
	this.mParams = params;
	return this;
    }

    public HttpRequest setParam(String key, String value) {
	mParams.put(key, value);
	return this;
    }

    public HttpRequest setExecutingNetType(int type) {
	mExecutingNetType = type;
	return this;
    }

    public HttpRequest setCallBack(ICallBack callback) {
	this.mCallBack = callback;
	return this;
    }

    public HttpRequest setProgressCallBack(IProgressCallBack progress) {
	mProgress = progress;
	return this;
    }

    /**
     * Zero or negative values are ignored, so the one-day default or the last positive value
     * stays.
     */
    public HttpRequest setForceTimeout(long timeout) {
		if (timeout > 0) {
		    mForceTimeout = timeout;
		}
		return this;
    }

    public HttpRequest setOverwrite(boolean ovwrtflag) {
		mOverwrite = ovwrtflag;
		return this;
    }

    /**
     * The password is stored next to the private-key keystore and returned by getKeyStorePassword.
     */
    public void setPrivateKeys(KeyStore keys, String passwd) {
		this.privateKeys = keys;
		this.keyStorePassword = passwd;
    }

    public void setPrivateCertificates(KeyStore certs) {
		this.privateCertificates = certs;
    }

    public void setAuto(boolean mAuto) {
		this.mAuto = mAuto;
    }

    public void setTryCount(int mTryCount) {
		this.mTryCount = mTryCount;
    }

    public void setDelayTime(long delayTime) {
		this.delayTime = delayTime;
    }

    public void setCreateTime(long createTime) {
		this.createTime = createTime;
    }

    public void setTag(String mTag) {
		this.mTag = mTag;
    }

    public void setbDataToMem(boolean bDataToMem) {
		this.bDataToMem = bDataToMem;
    }

    public void setLimitMemSize(long limitMemSize) {
	this.limitMemSize = limitMemSize;
    }

    public String getTag() {
	return mTag;
    }

    public String getUrl() {
	return mUrl;
    }

    public String getDownLoadFilePath() {
	return mDownloadFilePath;
    }

    public String getUploadFilePath() {
	return mUploadFilePath;
    }

    public Pair getStringBody() {
	return mStringBody;
    }

    public byte[] getBytesBody() {
	return mBytesBody;
    }

    public Map getParams() {
	return mParams;
    }

    public Map getHeaders() {
	return mHeaders;
    }

    public int getExecutingNetType() {
	return mExecutingNetType;
    }

    public ICallBack getCallBack() {
	return mCallBack;
    }

    public IProgressCallBack getProgressCallback() {
	return mProgress;
    }

    public long getForceTimeout() {
	return mForceTimeout;
    }

    public boolean getOverwrite() {
	return mOverwrite;
    }

    public KeyStore getPrivateKeys() {
	return privateKeys;
    }

    public KeyStore getPrivateCertificates() {
	return privateCertificates;
    }

    public String getKeyStorePassword() {
	return keyStorePassword;
    }

    public boolean getAuto() {
	return mAuto;
    }

    public int getTryCount() {
	return mTryCount;
    }

    public long getCreateTime() {
	return createTime;
    }

    public long getDelayTime() {
	return delayTime;
    }

    public long getLimitMemSize() {
	return limitMemSize;
    }

    public boolean isbDataToMem() {
	return bDataToMem;
    }

    /**
     * media type
     */
    public static class MediaType {
	/**
	 * Content-type strings for setStringBody, each carrying a UTF-8 charset parameter.
	 */
	public static final String OCTET_STREAM = "application/octet-stream; charset=utf-8";
	public static final String HTML = "text/html; charset=utf-8";
	public static final String PLAIN = "text/plain; charset=utf-8";
	public static final String XML = "text/xml; charset=utf-8";
	public static final String MARKDOWN = "text/x-markdown; charset=utf-8";
	public static final String JSON = "text/json; charset=utf-8";
    }

    public void setSubjectStr(String subjectStr) {
		this.subjectStr = subjectStr;
    }

    public String getSubjectStr() {
	return subjectStr;
    }

}
