/*
 * Builds signed request URLs and encrypted bodies for the cloud scan, virus-name, upgrade, report
 * and bde endpoints. Most builders take an app key and secret from CommonConst and a timestamp in
 * epoch seconds. They sign the MD5 of appkey + timestamp + the parameters as alphabetically
 * ordered key=value pairs with no separators + secret, and put appkey, timestamp, sign and ecd=1
 * in the URL. The body is JSON encrypted with the secret and returned next to the URL as a
 * two-element array. The server domain is read lazily from an asset file into static fields that
 * every instance shares.
 */
package com.baidu.security.scansdk.network.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.baidu.security.acs.AcsNative;
import com.baidu.security.samplewanted.common.LoggerUtils;
import com.baidu.security.scansdk.common.BaseInfoHelper;
import com.baidu.security.scansdk.common.BlowfishNativeUtil;
import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.common.DeviceUtil;
import com.baidu.security.scansdk.common.GZipUtil;
import com.baidu.security.scansdk.common.MD5Util;
import com.baidu.security.scansdk.common.NetworkUtils;
import com.baidu.security.scansdk.common.ReportUtil;
import com.baidu.security.scansdk.common.SHA1Util;
import com.baidu.security.scansdk.config.ScanConfig;
import com.baidu.security.scansdk.model.AppInfo;
import com.baidu.security.scansdk.pref.LocalConfigStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanProtocol {

    /**
     * Static, so a loaded domain is shared by all instances. Null means not loaded, or that the
     * load failed, and every later getter call tries the load again.
     */
    private static String cachedDomain = null;
    private static String cachedSpeedDomain = null;
    private Context context;

    private ScanProtocol(Context context) {
        this.context = context;
        // The global debug flag is copied from ScanConfig each time an instance is created.
        CommonConst.DEBUG = ScanConfig.debugMode;
    }

    /**
     * Every call returns a fresh instance. The synchronized modifier only serializes construction;
     * the domain cache is what instances actually share.
     */
    public synchronized static ScanProtocol getInstance(Context context) {
        return new ScanProtocol(context);
    }

    /**
     * 获取云查域名
     */
    public String getCloudDomain() {
        // If the asset has no domain_all key, getProperty gives null, so the fallback below is
        // returned and the next call reads the file again.
        if (null == cachedDomain) {
            loadDomainConfig();
        }

        // 默认兜底值
        return null == cachedDomain ? "http://scanserver.example/" : cachedDomain;
    }

    /**
     * 获取测速域名
     */
    private String getSpeedReportUrl() {
        if (null == cachedSpeedDomain) {
            loadDomainConfig();
        }
        if (null == cachedSpeedDomain) {
            return "http://scanserver.example/v1/security/report/speed";
        }
        return cachedSpeedDomain + "v1/security/report/speed";
    }

    /**
     * 从assets中读取domain配置文件
     */
    private void loadDomainConfig() {
        InputStream is = null;
        Properties propertie = new Properties();

        try {
            // When the SDK is enabled the asset value also overwrites ScanConfig.serverUrl, and
            // the speed domain reuses it. Otherwise both domains are fixed to the test host
            // without reading any file.
            if (ScanConfig.sdkEnabled) {
                // 读取配置文件
                is = context.getAssets().open("av_network.cfg");
                propertie.load(is);
                cachedDomain = ScanConfig.serverUrl = propertie.getProperty("domain_all");
                cachedSpeedDomain = ScanConfig.serverUrl;

            } else {
                cachedDomain = "http://testserver.example:8080/";
                cachedSpeedDomain = "http://testserver.example:8080/";
            }

        } catch (Exception e) {
            // Any failure, such as a missing asset, is only printed, and the caches keep their
            // previous values.
            e.printStackTrace();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 构建请求参数
     */
    public String[] buildScanRequest(final List appList, int scanType) throws UnsupportedEncodingException, JSONException {
        // Epoch seconds. The same string goes into both the signature and the URL, so the two
        // always agree.
        final String timestamp = String.valueOf(new Date().getTime() / 1000);
        final String appkey = CommonConst.getAppKey(context);
        final String appsecret = CommonConst.getAppSecret(context);

        // Without both credentials nothing can be signed or encrypted, so the method throws before
        // doing any work.
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(appsecret)) {
            throw new IllegalArgumentException();
        }

        // 按发包机制存储appinfo
        JSONObject paramObj = new JSONObject();
        final Map<String, List<AppInfo>> packageMap = new HashMap<String, List<AppInfo>>();

        // Groups apps by signing-certificate SHA1. APK entries get their SHA1 recomputed from
        // apkPath, and a null SHA1 becomes "", so unsigned or non-APK items all share the "" key.
        for (int i = 0; i < appList.size(); i++) {
            AppInfo info = (AppInfo) appList.get(i);

            if (AppInfo.TYPE_APK.equals(info.type)) {
                info.sigSHA1 = SHA1Util.getSigSHA1(new AcsNative(context), info.apkPath);
            }

            if (null == info.sigSHA1) {
                info.sigSHA1 = "";
            }

            if (info.sigSHA1 != null) {
                List<AppInfo> sigsha1List = packageMap.get(info.sigSHA1);

                if (null == sigsha1List) {
                    List<AppInfo> appInfoList = new ArrayList<AppInfo>();
                    appInfoList.add(info);
                    packageMap.put(info.sigSHA1, appInfoList);

                } else {
                    sigsha1List.add(info);
                }
            }
        }

        Iterator<String> iter = packageMap.keySet().iterator();

        while (iter.hasNext()) {
            String sigsha1Key = iter.next();
            List<AppInfo> appInfoList = packageMap.get(sigsha1Key);

            // 包的动态数组
            JSONArray appInfoArray = new JSONArray();

            for (AppInfo info : appInfoList) {
                JSONArray appInfo = new JSONArray();

                // 校验必要参数
                if (!TextUtils.isEmpty(info.appPackName) && !TextUtils.isEmpty(info.md5)) {
                    appInfo.put(info.appPackName);
                    appInfo.put(info.md5);

                    // File entries get "" in the version and subType positions, so every row keeps
                    // five slots: package name, MD5, version, type, subType.
                    if (info.type == AppInfo.TYPE_FILE) {
                        appInfo.put("");

                    } else {
                        appInfo.put("" + info.apkVersion);
                    }

                    appInfo.put(info.type);

                    if (info.type == AppInfo.TYPE_FILE) {
                        appInfo.put("");

                    } else {
                        appInfo.put(info.subType);
                    }

                    appInfoArray.put(appInfo);
                }
            }

            // A length is never negative, so every group is added, including empty ones.
            if (appInfoArray.length() >= 0) {
                paramObj.put(sigsha1Key, appInfoArray);
            }
        }

        // 组装
        StringBuilder sign = new StringBuilder();
        sign.append(appkey);
        sign.append(timestamp);

        final String[] request = new String[2];
        JSONObject postJson = new JSONObject();

        String sortParam;
        // With a non-zero scanType, avscantype comes first in both the signed string and the body.
        // With 0 it is left out of both. For example, appkey "k", timestamp "100", scanType 2 and
        // an empty param give "k100avscantype=2ecd=1param={}" followed by the secret.
        if (scanType != 0) {
            sortParam = "avscantype=" + scanType
                    + "ecd=1"
                    + "param=" + paramObj.toString();
            postJson.put("avscantype", scanType);
        } else {
            sortParam = "ecd=1"
                    + "param=" + paramObj.toString();
        }
        LoggerUtils.v("avscan", paramObj.toString());
        // param is stored as a JSON string inside the outer object, not as a nested object, and
        // that is the same text that was signed.
        postJson.put("param", paramObj.toString());
        sign.append(sortParam);
        sign.append(appsecret);
        final String urlSign = MD5Util.getMD5(sign.toString());
        LoggerUtils.v("avscan", postJson.toString());
        request[0] = getCloudDomain() + "v3/security/scan"
                + "?" + "appkey" + "=" + appkey
                + "&" + "timestamp" + "=" + timestamp
                + "&" + "sign" + "=" + urlSign
                + "&" + "ecd" + "=1";
        // The JSON is encrypted with the app secret, and the resulting bytes are decoded as UTF-8
        // to form the request body.
        request[1] = new String(BlowfishNativeUtil.encryptByWrap(appsecret, postJson.toString().getBytes()), "utf-8");

        return request;
    }

    /**
     * 获取病毒详细信息
     */
    public String[] buildNamesRequest(List names) throws UnsupportedEncodingException, JSONException {
        final String timestamp = String.valueOf(new Date().getTime() / 1000);
        final String appkey = CommonConst.getAppKey(context);
        final String appsecret = CommonConst.getAppSecret(context);

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(appsecret)) {
            throw new IllegalArgumentException();
        }

        // The signed text and the body both use the array's toString form, so "names" carries
        // identical text in each.
        JSONArray nameArray = new JSONArray();
        for (int i = 0; i < names.size(); i++) {
            nameArray.put(names.get(i));
        }

        StringBuilder sign = new StringBuilder();
        sign.append(appkey);
        sign.append(timestamp);
        // Only ecd and names are signed. For example, names ["a"] give "ecd=1names=[\"a\"]"
        // between the timestamp and the secret.
        String sortParam = "ecd=1"
                + "names=" + nameArray.toString();

        sign.append(sortParam);
        sign.append(appsecret);

        String urlSign = MD5Util.getMD5(sign.toString());
        String[] request = new String[2];
        request[0] = getCloudDomain() + "v1/security/viruses"
                + "?" + "appkey" + "=" + appkey
                + "&" + "timestamp" + "=" + timestamp
                + "&" + "sign" + "=" + urlSign
                + "&" + "ecd" + "=1";

        JSONObject postJson = new JSONObject();
        postJson.put("names", nameArray.toString());

        request[1] = new String(BlowfishNativeUtil.encryptByWrap(appsecret, postJson.toString().getBytes()), "utf-8");

        return request;
    }

    /**
     * 构造获取云查数据库升级包的请求
     */
    public String[] buildUpgradeRequest(String version, boolean isAutoUpgradeAndAutoSilentInstall) throws UnsupportedEncodingException, JSONException {
        final String timestamp = String.valueOf(new Date().getTime() / 1000);
        final String appkey = CommonConst.getAppKey(context);
        final String appsecret = CommonConst.getAppSecret(context);

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(appsecret)) {
            throw new IllegalArgumentException();
        }

        // Bit mask built from installed packages: a package whose name's MD5 equals one of the
        // fixed hashes sets bit 1, 4, 2 or 8. For example, matches for the first and last branches
        // give 1 | 8 = 9. If the package list cannot be read, the mask stays 0.
        int completeProd = 0;
        try {
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                String pkName = packageInfo.packageName;
                String md5Name = MD5Util.getMD5(pkName);

                if ("26ce1140c7177b1f2190c55740e872ea".equals(md5Name) ||
                        "08f75f49a19449334453d03c22f9dc1f".equals(md5Name)) {

                    completeProd = completeProd | 1;
                    LoggerUtils.i("", "appendExtraParams PACKAGE_NAME_360 ; completeProd : " + completeProd);

                } else if ("754a69a85b0eb2523b775aa23c7d3ad3".equals(md5Name)) {
                    completeProd = completeProd | 4;
                    LoggerUtils.i("", "appendExtraParams PACKAGE_NAME_360_JIKE ; completeProd : " + completeProd);

                } else if ("6c67d9d1d86054c480c9f26845721c63".equals(md5Name)) {
                    completeProd = completeProd | 2;
                    LoggerUtils.i("", "appendExtraParams PACKAGE_NAME_TENCENT ; completeProd : " + completeProd);

                } else if ("46e1bf2e23820308985670b1922da1bb".equals(md5Name)) {
                    completeProd = completeProd | 8;
                    LoggerUtils.i("", "appendExtraParams PACKAGE_NAME_LIEBAO ; completeProd : " + completeProd);

                }
            }
        } catch (Exception e) {
            LoggerUtils.v("avscan", "mContext.getPackageManager().getInstalledPackages(0) has exception");
            if (ScanConfig.debugMode) e.printStackTrace();
        }

        // Keys are in alphabetical order with no separators. For example, auto true, no matches
        // and version "7" give "auto=1compducts=0ecd=1engine=5.4.0type=3vid=7", and the device
        // fields are appended after that.
        String sortParam = "auto" + "=" + (isAutoUpgradeAndAutoSilentInstall ? "1" : "0")
                + "compducts" + "=" + completeProd
                + "ecd" + "=1"
                + "engine" + "=" + "5.4.0"
                + "type" + "=" + "3"
                + "vid" + "=" + version;

        // Device fields start with "x", so appending them keeps the whole signed string in
        // alphabetical key order.
        sortParam = appendDeviceInfoToQuery(context, sortParam);

        LoggerUtils.i("avscan", " SIGN : " + appkey + timestamp + sortParam);
        String md5 = MD5Util.getMD5(appkey + timestamp + sortParam + appsecret);
        // engine and type are in the URL and the signature but not in the encrypted body, while
        // auto, compducts and vid are in the body and the signature.
        final String url = getCloudDomain() + "v1/security/upgrade"
                + "?" + "appkey" + "=" + appkey
                + "&" + "timestamp" + "=" + timestamp
                + "&" + "sign" + "=" + md5
                + "&" + "ecd" + "=1"
                + "&" + "type" + "=" + "3"
                + "&" + "engine" + "=" + "5.4.0";

        String[] param = new String[2];
        param[0] = url;
        JSONObject urlParam = new JSONObject();
        urlParam.put("auto", isAutoUpgradeAndAutoSilentInstall ? 1 : 0);
        urlParam.put("compducts", completeProd);
        urlParam.put("vid", version);
        LoggerUtils.i("avscan", "appendExtraParams urlParam : " + urlParam.toString());

        // appendDeviceInfo applies the same emptiness checks in the same key order as
        // appendDeviceInfoToQuery, so the JSON body names the same device fields that were signed.
        String ret = appendDeviceInfo(context, urlParam);
        LoggerUtils.i("avscan", "urlparam : " + ret);
        param[1] = new String(BlowfishNativeUtil.encryptByWrap(appsecret, ret.getBytes()), "utf-8");

        return param;
    }

    /**
     * 组装用以上报测速数据的URL
     */
    public String buildSignedReportUrl(JSONArray json, String key, String secret) {
        // Epoch seconds, used both in the signature and as the URL timestamp.
        long timestamp = System.currentTimeMillis() / 1000;

        StringBuilder builder = new StringBuilder();
        String signValue = "";

        try {
            // The JSON array text is the signed content. If signing throws an encoding exception,
            // the sign parameter is sent empty.
            signValue = ReportUtil.getSign(key, secret, json.toString(), timestamp);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        String msgId = ReportUtil.getMsgId();
        // Only the URL is returned. The matching body is produced separately, for example by
        // encryptJsonReport.
        builder.append(getSpeedReportUrl()).append("?");
        builder.append("appkey").append("=").append(key);
        builder.append("&").append("timestamp").append("=").append(timestamp);
        builder.append("&").append("sign").append("=").append(signValue);
        builder.append("&").append("msg_id").append("=").append(msgId);

        return builder.toString();
    }

    /***
     * gzip压缩并blowfish加密
     *
     * @return 压缩并加密的byte[]
     */
    public byte[] encryptJsonReport(String key, JSONArray json) {
        String source = json.toString();
        byte[] compressed = null;

        try {
            // The JSON text is gzip-compressed as UTF-8 and then encrypted with the given key. A
            // compression exception is only printed, and the null result is still passed on to
            // encrypt.
            compressed = GZipUtil.compress(source.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] encrypted = BlowfishNativeUtil.encrypt(key, compressed);

        return encrypted;
    }

    /**
     * Same gzip-then-encrypt pipeline as encryptJsonReport, but it takes a plain string instead of
     * a JSON array.
     */
    public byte[] encryptStringReport(String key, String content) {
        byte[] compressed = null;
        try {
            compressed = GZipUtil.compress(content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] encrypted = BlowfishNativeUtil.encrypt(key, compressed);
        return encrypted;
    }

    public String buildReportUrl(String timestamp) {
        // 当前时间戳
        long current = System.currentTimeMillis() / 1000;
        String key = CommonConst.getAppKey(context);
        String secret = CommonConst.getAppSecret(context);
        StringBuilder builder = new StringBuilder();
        String signValue = "";
        try {
            // The argument string sits in the content position of the signature, while the URL
            // timestamp is the current time computed above.
            signValue = ReportUtil.getSign(key, secret, timestamp, current);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        String msgId = ReportUtil.getMsgId();
        builder.append(getSpeedReportUrl()).append("?");
        builder.append("appkey").append("=").append(key);
        builder.append("&").append("timestamp").append("=").append(current);
        builder.append("&").append("sign").append("=").append(signValue);
        builder.append("&").append("msg_id").append("=").append(msgId);

        return builder.toString();
    }

    /**
     * Fills the given object, or a new one if it is null, with device and app fields, skipping any
     * that are empty. Each value is fetched once for the check and again for the put. An exception
     * stops the filling, but fields already added remain, and the JSON text is still returned.
     */
    public static String appendDeviceInfo(Context ctx, JSONObject paramter) {
        try {
            if (paramter == null) {
                paramter = new JSONObject();
            }
            if (!TextUtils.isEmpty(DeviceUtil.getDeviceAndroidId(ctx))) {
                paramter.put("xanid", DeviceUtil.getDeviceAndroidId(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getAndroidVersion(ctx))) {
                paramter.put("xav", BaseInfoHelper.getAndroidVersion(ctx));
            }

            if (!TextUtils.isEmpty(BaseInfoHelper.getbuildinc())) {
                paramter.put("xbuildinc", BaseInfoHelper.getbuildinc());
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getbuildno())) {
                paramter.put("xbuildnonew", BaseInfoHelper.getbuildno());
            }

            if (!TextUtils.isEmpty(BaseInfoHelper.getbuildutc())) {
                paramter.put("xbuildutc", BaseInfoHelper.getbuildutc());
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getDpi(ctx))) {
                paramter.put("xdpi", BaseInfoHelper.getDpi(ctx));
            }
            // xfrom is the MD5 of the host app's package name, not the name itself.
            if (!TextUtils.isEmpty(MD5Util.getMD5(ctx.getPackageName()))) {
                paramter.put("xfrom", MD5Util.getMD5(ctx.getPackageName()));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getHeight(ctx))) {
                paramter.put("xhigh", BaseInfoHelper.getHeight(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getIMEI(ctx))) {
                paramter.put("xie", BaseInfoHelper.getIMEI(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getRam(ctx))) {
                paramter.put("xins", BaseInfoHelper.getRam(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getIMSI(ctx))) {
                paramter.put("xis", BaseInfoHelper.getIMSI(ctx));
            }
            if (!TextUtils.isEmpty(new LocalConfigStore(ctx).getLc())) {
                paramter.put("xlc", new LocalConfigStore(ctx).getLc());
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getModel(ctx))) {
                paramter.put("xmodel", BaseInfoHelper.getModel(ctx));
            }
            if (!TextUtils.isEmpty(NetworkUtils.getNetworkType(ctx))) {
                paramter.put("xnnt", NetworkUtils.getNetworkType(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getplatform())) {
                paramter.put("xplatform", BaseInfoHelper.getplatform());
            }
            if (!TextUtils.isEmpty(DeviceUtil.getProvidersName(ctx))) {
                paramter.put("xpname", DeviceUtil.getProvidersName(ctx));
            }
            if (!TextUtils.isEmpty(DeviceUtil.getDeviceID(ctx))) {
                paramter.put("xsdkid", DeviceUtil.getDeviceID(ctx));
            }

            // The version string is a non-empty constant, so xsdkvcode is always added.
            if (!TextUtils.isEmpty("5.3.1.0")) {
                paramter.put("xsdkvcode", "5.3.1.0");
            }

            if (!TextUtils.isEmpty(BaseInfoHelper.getSignature(ctx))) {
                paramter.put("xsignmd5", BaseInfoHelper.getSignature(ctx));
            }
            if (!TextUtils.isEmpty(new LocalConfigStore(ctx).getXToken())) {
                paramter.put("xtoken", new LocalConfigStore(ctx).getXToken());
            }
            // xv is added without an emptiness check, so it is always present.
            paramter.put("xv", BaseInfoHelper.getPkgVersionCode(ctx));
            if (!TextUtils.isEmpty(BaseInfoHelper.getManufacturer(ctx))) {
                paramter.put("xvendor", BaseInfoHelper.getManufacturer(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getPkgVersionName(ctx))) {
                paramter.put("xvn", BaseInfoHelper.getPkgVersionName(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getWidth(ctx))) {
                paramter.put("xwidth", BaseInfoHelper.getWidth(ctx));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return paramter.toString();
    }

    /**
     * Appends key=value pairs straight after the given text with no separators, in the same key
     * order and under the same conditions as appendDeviceInfo. If an exception occurs, the text
     * built so far is returned.
     */
    public static String appendDeviceInfoToQuery(Context ctx, String paramter) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(paramter);
            if (!TextUtils.isEmpty(DeviceUtil.getDeviceAndroidId(ctx))) {
                builder.append("xanid").append("=")
                        .append(DeviceUtil.getDeviceAndroidId(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getAndroidVersion(ctx))) {
                builder.append("xav").append("=")
                        .append(BaseInfoHelper.getAndroidVersion(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getbuildinc())) {
                builder.append("xbuildinc").append("=")
                        .append(BaseInfoHelper.getbuildinc());
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getbuildno())) {
                builder.append("xbuildnonew").append("=")
                        .append(BaseInfoHelper.getbuildno());
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getbuildutc())) {
                builder.append("xbuildutc").append("=")
                        .append(BaseInfoHelper.getbuildutc());
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getDpi(ctx))) {
                builder.append("xdpi").append("=")
                        .append(BaseInfoHelper.getDpi(ctx));
            }
            if (!TextUtils.isEmpty(MD5Util.getMD5(ctx.getPackageName()))) {
                builder.append("xfrom").append("=")
                        .append(MD5Util.getMD5(ctx.getPackageName()));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getHeight(ctx))) {
                builder.append("xhigh").append("=")
                        .append(BaseInfoHelper.getHeight(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getIMEI(ctx))) {
                builder.append("xie").append("=")
                        .append(BaseInfoHelper.getIMEI(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getRam(ctx))) {
                builder.append("xins").append("=")
                        .append(BaseInfoHelper.getRam(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getIMSI(ctx))) {
                builder.append("xis").append("=")
                        .append(BaseInfoHelper.getIMSI(ctx));
            }
            if (!TextUtils.isEmpty(new LocalConfigStore(ctx).getLc())) {
                builder.append("xlc").append("=")
                        .append(new LocalConfigStore(ctx).getLc());
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getModel(ctx))) {
                builder.append("xmodel").append("=")
                        .append(BaseInfoHelper.getModel(ctx));
            }
            if (!TextUtils.isEmpty(NetworkUtils.getNetworkType(ctx))) {
                builder.append("xnnt").append("=")
                        .append(NetworkUtils.getNetworkType(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getplatform())) {
                builder.append("xplatform").append("=")
                        .append(BaseInfoHelper.getplatform());
            }
            if (!TextUtils.isEmpty(DeviceUtil.getProvidersName(ctx))) {
                builder.append("xpname").append("=")
                        .append(DeviceUtil.getProvidersName(ctx));
            }
            if (!TextUtils.isEmpty(DeviceUtil.getDeviceID(ctx))) {
                builder.append("xsdkid").append("=")
                        .append(DeviceUtil.getDeviceID(ctx));
            }
            if (!TextUtils.isEmpty("5.3.1.0")) {
                builder.append("xsdkvcode=5.3.1.0");
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getSignature(ctx))) {
                builder.append("xsignmd5").append("=")
                        .append(BaseInfoHelper.getSignature(ctx));
            }
            if (!TextUtils.isEmpty(new LocalConfigStore(ctx).getXToken())) {
                builder.append("xtoken").append("=")
                        .append(new LocalConfigStore(ctx).getXToken());
            }
            // As in the JSON variant, xv is always appended.
            builder.append("xv").append("=")
                    .append(BaseInfoHelper.getPkgVersionCode(ctx));
            if (!TextUtils.isEmpty(BaseInfoHelper.getManufacturer(ctx))) {
                builder.append("xvendor").append("=")
                        .append(BaseInfoHelper.getManufacturer(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getPkgVersionName(ctx))) {
                builder.append("xvn").append("=")
                        .append(BaseInfoHelper.getPkgVersionName(ctx));
            }
            if (!TextUtils.isEmpty(BaseInfoHelper.getWidth(ctx))) {
                builder.append("xwidth").append("=")
                        .append(BaseInfoHelper.getWidth(ctx));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public String[] buildBdeScanRequest(byte[] bytes, int bdeVersion) {
        final String timestamp = String.valueOf(new Date().getTime() / 1000);
        final String appkey = CommonConst.getAppKey(context);
        final String appsecret = CommonConst.getAppSecret(context);

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(appsecret)) {
            throw new IllegalArgumentException();
        }

        // Only the MD5 of the bytes and the version are signed. For example, a byte MD5 of "m" and
        // version 3 give appkey + timestamp + "bytemd5=mv=3" + secret.
        String v = String.valueOf(bdeVersion);
        String bytemd5 = MD5Util.getMD5(bytes);

        StringBuilder sign = new StringBuilder();
        sign.append(appkey).append(timestamp).append("bytemd5").append("=").append(bytemd5)
                .append("v").append("=").append(bdeVersion)
                .append(appsecret);
        String signString = MD5Util.getMD5(sign.toString());

        // Only the URL is filled. request[1] stays null, and the bytes themselves are not placed
        // in the returned array.
        final String[] request = new String[2];
        request[0] = getCloudDomain() + "v1/bde/scan"
                + "?" + "appkey" + "=" + appkey
                + "&" + "timestamp" + "=" + timestamp
                + "&" + "bytemd5" + "=" + bytemd5
                + "&" + "sign" + "=" + signString
                + "&" + "v" + "=" + v;
        return request;
    }
}
