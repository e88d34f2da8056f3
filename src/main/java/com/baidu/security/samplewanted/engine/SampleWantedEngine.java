/*
 * Talks to the sample-wanted cloud service through BaseEngine's postForm. fetchSampleList
 * downloads and caches the list of wanted samples and records the fetch time. verifySamples asks
 * the server whether a local file matches a wanted name. uploadSample checks verification,
 * network, storage, size and backup before it hands the backup copy to SampleWantedIntentService.
 * Each request body is a form string signed with an MD5 over the app key, timestamp, device ID and
 * secret, and each response's "data" field is decrypted using the device ID as the key.
 */
package com.baidu.security.samplewanted.engine;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.security.samplewanted.ISampleWanted;
import com.baidu.security.samplewanted.SampleInfo;
import com.baidu.security.samplewanted.SampleWantedManager;
import com.baidu.security.samplewanted.common.FileTools;
import com.baidu.security.samplewanted.common.LoggerUtils;
import com.baidu.security.samplewanted.common.PreferenceManager;
import com.baidu.security.samplewanted.common.ServerUrl;
import com.baidu.security.samplewanted.common.TrafficStatsUtils;
import com.baidu.security.samplewanted.db.SampleWantedCache;
import com.baidu.security.samplewanted.service.SampleWantedIntentService;
import com.baidu.security.scansdk.common.BlowfishNativeUtil;
import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.common.DeviceUtil;
import com.baidu.security.scansdk.common.MD5Util;
import com.baidu.security.scansdk.config.ScanConfig;
import com.baidu.security.scansdk.network.engine.BaseEngine;
import com.baidu.security.scansdk.network.protocol.ScanProtocol;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context field, postForm, setTimeout and setRetries all come from BaseEngine.
 */
public class SampleWantedEngine extends BaseEngine{
    public SampleWantedEngine(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * 样本验证
     * @param path 样本路径
     * @param signatures 样本签名
     * @param context 上下文
     * @return boolean
     */
    public boolean verifySamples(String path, List signatures, Context context, int flag) {
        // Builds one JSON entry per signature name, and every entry carries the same readApk value
        // and file length. For example, two names give two entries that differ only in name. The
        // method returns true as soon as any returned entry is verified. It returns false after a
        // caught exception, a null decryption or no match, and the traffic tag is cleared in every
        // case.
        try {
            TrafficStatsUtils.setThreadStatsTag(TrafficStatsUtils.TAG_ANTIVIRUS_VERIFY);
            // 与服务端约定,约定格式入下
            // {"name": "weixin.apk", "apk_md5": "xxxxxxxxxxxxxxxxxxxxxxxxxx", "size": 12345}
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < signatures.size(); i++) {
                JSONObject packageJson = new JSONObject();
                packageJson.put("name", (String)signatures.get(i));
                packageJson.put("apk_md5", CommonConst.readApk(path));
                packageJson.put("size", new File(path).length());
                jsonArray.put(packageJson);
            }

            // The flag is forwarded to buildUploadParams, which adds device_manager=1 only when
            // the flag is 1.
            String verifyResult = postForm(new String[]{ScanProtocol.getInstance(context).getCloudDomain() + ServerUrl.URL_WANTED_VERIFY, buildUploadParams(this.context, jsonArray.toString(), flag).toString()});

            JSONObject jsonObject = new JSONObject(verifyResult);
            String deviceId = DeviceUtil.getDeviceID(context);
            String data = jsonObject.getString("data");
            // If decryption gives null, the method returns false before any parsing.
            data = BlowfishNativeUtil.decrypt(deviceId,  data.getBytes());
            if (data == null){
                return false;
            }
            data = data.trim();
            jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonArray.getJSONObject(i).optString("name");
                // optBoolean gives false for a missing or non-boolean field, so such entries never
                // count as a match.
                boolean verify=  jsonArray.getJSONObject(i).optBoolean("verify");
                if (verify){
                    //只要有一个通过就认为是匹配成功
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (NetworkErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            TrafficStatsUtils.clearThreadStatsTag();
        }

        return false;
    }

    /**
     * With flag 1, the file must pass server verification first; other flags skip that step. On
     * every normal path the listener is called once, including the early return for a missing
     * file, and it is called before the upload service starts.
     */
    public void uploadSample(String path, List signatures, ISampleWanted.BackupCompleListener listener, Context appContext, int flag) {

        boolean verifyResult = false;
        if(flag == 1) {
            verifyResult = verifySamples(path, signatures, appContext, 1);
        }

        // This condition is the same as verifyResult || flag != 1.
        if((flag == 1 && verifyResult)
                || flag != 1){
            String backupFilePathNew = null;
            HashMap<String, List<String>> map = new HashMap<String, List<String>>();
            try {
                // 1、 判断当前网络和sd卡状态
                if (CommonConst.isWifiAvailable(appContext) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 2、判断要上传的文件（路径）是否还存在(用户可能对这个文件进行了用户行为)
                    File file = new File(path);
                    if (!file.exists()) {
                        LoggerUtils.i("avscan", "上传文件  " + path + " 不存在 ");
                        return;
                    }

                    /**
                     flag 非0时信任该名单，不检查大小；
                     flag 为0时按服务端下发的大小限制检查，没有名单时默认限制为10M
                     */
                    boolean checkSizeResult = false;
                    if(flag != 0) {
                        checkSizeResult = true;
                    } else if(signatures.size() > 0) {
                        SampleWantedCache sampleWantedCache = SampleWantedCache.getInstance(this.context);
                        // Only the first signature's cached limit is checked. For example, a
                        // cached limit of "2048" rejects a 4096-byte file. A name that is not in
                        // the cache falls back to 10,485,760 bytes.
                        long size = sampleWantedCache.getSizeLimitByName((String) signatures.get(0));
                        if (new File(path).length() > size) {
                            checkSizeResult = false;
                        } else {
                            checkSizeResult = true;
                        }
                    } else {
                        if (new File(path).length() > 10 * 1024 * 1024) {
                            checkSizeResult = false;
                        } else {
                            checkSizeResult = true;
                        }
                    }

                    //文件大小检测后，再判断是否需要备份
                    if(checkSizeResult) {
                        //3、备份样本文件
                        backupFilePathNew = FileTools.backupFile(path);
                        //备份失败时不上传
                        if(TextUtils.isEmpty(backupFilePathNew)) {
                            checkSizeResult = false;
                        }
                    }

                    // Setting backupFilePathNew to null here is what stops the upload step below.
                    if(!checkSizeResult) {
                        backupFilePathNew = null;
                        signatures = null;
                    }

                } else {
                    LoggerUtils.i("avscan","upload  file  wifi or sdcard  not right");
                }
            } finally {
                if (listener != null) {
                    listener.onBackupComple();
                }
            }
            //无backupFilePath，表示该样本备份失败，无需加入上传列表
            if (backupFilePathNew!= null){
                //4、数据集中交给SampleWantedIntentService
                //加入当前上传列表
                SampleWantedManager.getInstance(appContext).getCurrentUploadList().add(CommonConst.readApk(path));
                // The map holds one entry, from the backup path to the signature list, and is sent
                // as a Serializable extra together with the flag.
                Intent intent = new Intent(appContext, SampleWantedIntentService.class);
                intent.setAction("action_upload_sample_wanted");
                map.put(backupFilePathNew, signatures);
                intent.putExtra("samples", (Serializable) map);
                intent.putExtra("flag", flag);
                //传递日志开关给service;使其独立使用
                intent.putExtra("ISDEBUG", ScanConfig.debugMode);
                intent.putExtra("ISONLINE", ScanConfig.sdkEnabled);
                appContext.startService(intent);
            }
        } else if (listener != null) {
            // Reached only when flag 1 verification failed; nothing is backed up or uploaded, but
            // the listener is still notified.
            listener.onBackupComple();
        }

    }
    /**
     * 去后台请求样本列表
     * @param context 上下文
     * @return 已验证样本名称列表
     */
    public List fetchSampleList(Context context) {

        // resultList holds SampleInfo objects for the cache, while sampleNames collects plain name
        // strings for the verified entries only, despite its declared element type.
        List resultList = new ArrayList<SampleInfo>();
        List sampleNames = new ArrayList<SampleInfo>();

        try {
            TrafficStatsUtils.setThreadStatsTag(TrafficStatsUtils.TAG_ANTIVIRUS_GETSAMPLELIST);
            setTimeout(10000);
            setRetries(10000);
             String result =  postForm(new String[]{ScanProtocol.getInstance(context).getCloudDomain() + ServerUrl.GET_UNCATCHED_VIRUS_LIST, buildSignedParams(context).toString()});
            LoggerUtils.i("avscan", " getSampleListFromServer result : " + result);
            JSONObject jsonObject = new JSONObject(result);
            LoggerUtils.i("avscan", " getSampleListFromServer result data : " + jsonObject.getString("data"));
            String deviceId = DeviceUtil.getDeviceID(context);
            String data = jsonObject.getString("data");
            // A null result reaches the JSONArray constructor and fails there. The catch-all then
            // returns an empty list and skips both the cache update and the timestamp update.
            data = BlowfishNativeUtil.decrypt(deviceId, data.getBytes());
            LoggerUtils.i("avscan", " getSampleListFromServer result data : " + data);
            if (data != null){
                data = data.trim();
            }
            LoggerUtils.i("avscan", " getSampleListFromServer result data : " + data);
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                String name = jsonArray.getJSONObject(i).optString("name");
                boolean verify =  jsonArray.getJSONObject(i).optBoolean("verify");
                // The size limit is kept as a string in the hash field, and SampleWantedCache
                // stores it in the size_limit column.
                String sizeLimitStr =  jsonArray.getJSONObject(i).optString("size_limit");
                SampleInfo sampleWantedInfo = new SampleInfo();
                sampleWantedInfo.name = name;
                sampleWantedInfo.wanted = verify;
                sampleWantedInfo.hash = sizeLimitStr;
                resultList.add(sampleWantedInfo);
                if(sampleWantedInfo.wanted) {
                    sampleNames.add(sampleWantedInfo.name);
                }
                LoggerUtils.i("avscan", " getSampleListFromServer result name : " + name +
                        " ; verify : " + verify + " ; size_limit : " + sizeLimitStr);
            }

            // The cache is replaced only when the list is non-empty, so an empty server list keeps
            // the old cache but still moves the timestamp forward.
            if (resultList.size() > 0){// 做本地化缓存
                saveSamplesToDb(resultList);
            }
            // 保存更新时间
            PreferenceManager.getInstance(context).setSampleWantedTimeStamp(context, System.currentTimeMillis());
        } catch (Exception e) {
            // Any failure, including the IllegalArgumentException from buildSignedParams, returns
            // whatever verified names were collected before it and leaves the cache and timestamp
            // unchanged.
            e.printStackTrace();
        } finally {
            TrafficStatsUtils.clearThreadStatsTag();
        }
        return sampleNames;
    }

    /**
     * 缓存到样本到数据库
     * @param resultList 样本信息列表
     */
    private void saveSamplesToDb(List resultList) {
        // clearAll and insertAll are separate steps, and only insertAll runs inside a transaction.
        SampleWantedCache sampleWantedCache = SampleWantedCache.getInstance(this.context);
        sampleWantedCache.clearAll();
        sampleWantedCache.insertAll(resultList);
    }



    /**
     * The timestamp is in seconds. An empty key or secret throws IllegalArgumentException. For
     * appKey "k", timestamp "1000", deviceId "d" and secret "s", the string hashed is "k1000ds".
     * The secret is used only inside the hash and is never sent.
     */
    private StringBuilder buildSignedParams(Context context) {

        String mTimeStamp = String.valueOf(new Date().getTime() / 1000);
        String appKey = CommonConst.getAppKey(context);
        String appSecret = CommonConst.getAppSecret(context);
        String deviceId = DeviceUtil.getDeviceID(context);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException();
        }
        // sign 生成规则：appkey + timestamp + deviceId + secret 的md5
        String sign_src = appKey + mTimeStamp + deviceId + appSecret;
        String sign = MD5Util.getMD5(sign_src);
        StringBuilder params = new StringBuilder();
        /**
         * 应用分配的key
         */
        params.append("appkey=")
                .append(appKey);
        params.append("&");
        params.append("timestamp=")
                .append(mTimeStamp);
        params.append("&");
        /**
         * md5值,应用生成md5的算法 appkey,secret,timestamp,id统一的字符串算法
         */
        params.append("sign=")
                .append(sign);
        params.append("&");
        /**
         * 设备编号
         */
        params.append("device_id=")
                .append(deviceId);
        return params;
    }

    /**
     * Works like buildSignedParams, but the hash also covers the plain JSON list, placed between
     * the device ID and the secret, while the list itself is sent encrypted. The
     * IllegalArgumentException for an empty key or secret is not among the exceptions caught here
     * or in verifySamples.
     */
    private StringBuilder buildUploadParams(Context appContext, String list, int type) {
        // {name:"weixin. apk", “apk_md5”, "xxxxxxxxxxxxxxxxxxxxxxxxxx", size:12345678}
        StringBuilder params = new StringBuilder();
        try {
            String mTimeStamp = String.valueOf(new Date().getTime() / 1000);
            String appKey = CommonConst.getAppKey(appContext);
            String appSecret = CommonConst.getAppSecret(appContext);
            String deviceId = DeviceUtil.getDeviceID(appContext);

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
                throw new IllegalArgumentException();
            }
            // sign 生成规则：appkey + timestamp + deviceId + list + secret 的md5
            String sign_src = appKey + mTimeStamp + deviceId
                    + list + appSecret;
            String sign1 = MD5Util.getMD5(sign_src);
            /**
             * 应用分配的key
             */
            params.append("appkey=")
                    .append(appKey);
            params.append("&");
            params.append("timestamp=")
                    .append(mTimeStamp);
            params.append("&");
            /**
             * md5值,应用生成md5的算法 appkey,secret,timestamp,id统一的字符串算法
             */
            params.append("sign=")
                    .append(sign1);
            params.append("&");
            /**
             * 设备编号
             */
            params.append("device_id=")
                    .append(deviceId);
            params.append("&");

            LoggerUtils.i("avscan", "before " + list);
            LoggerUtils.i("avscan", "before " + new String(BlowfishNativeUtil.encryptByWrap(deviceId,  list.getBytes()), "utf-8"));

            // The encrypted bytes are turned into a string as UTF-8 and appended as they are, with
            // no URL encoding.
            params.append("wanted_list").append("=").append(new String(BlowfishNativeUtil.encryptByWrap(deviceId,  list.getBytes()), "utf-8"));
            // Only type 1 adds device_manager=1; every other value sends the list without it.
            if(type == 1) {
                //设备管理额外上传不良样本
                params.append("&");
                params.append("device_manager=")
                        .append(type);
            }


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return params;
    }

}
