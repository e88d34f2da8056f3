/*
 * Talks to a cloud scanning service: it fetches threat verdicts for installed apps, looks up
 * threat descriptions by name, checks for and installs a new local scan library, and uploads scan
 * results and samples. cloudScan and bdeScan build a request through protocolClient and post it
 * with BaseEngine's postForm or postBytes. applyMalwareResults then rewrites each AppInfo's
 * verdict in place. hasLibraryUpdate and updateLocalLibrary compare the stored library version
 * with the server's "vid"; the latter also persists server settings, downloads, un-gzips and
 * MD5-checks the new library before switching paths in LocalConfigStore. All methods share the
 * static CommonConst.CANCEL flag, which isCancelled consumes and the upload methods reset, and
 * every network call sets a thread traffic tag that a finally block clears.
 */
package com.baidu.security.scansdk.network.engine;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.security.acs.AcsNative;
import com.baidu.security.samplewanted.common.LoggerUtils;
import com.baidu.security.samplewanted.common.TrafficStatsUtils;
import com.baidu.security.scansdk.common.BlowfishNativeUtil;
import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.common.JsonUtil;
import com.baidu.security.scansdk.common.MD5Util;
import com.baidu.security.scansdk.common.ZipUtil;
import com.baidu.security.scansdk.config.ScanConfig;
import com.baidu.security.scansdk.db.CloudScanCache;
import com.baidu.security.scansdk.model.AppInfo;
import com.baidu.security.scansdk.model.ThreatDes;
import com.baidu.security.scansdk.network.protocol.ScanProtocol;
import com.baidu.security.scansdk.pref.LocalConfigStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudScanEngine2
  extends BaseEngine
{
  /**
   * Set once in the constructor from ScanProtocol.getInstance; it builds every request array and
   * URL and encrypts the report bodies.
   */
  private ScanProtocol protocolClient = null;

  /**
   * Passes context and handler to BaseEngine; the context it keeps is later used for the app
   * secret, the caches and the files directory.
   */
  public CloudScanEngine2(Context context, Handler handler)
  {
    super(context, handler);
    this.protocolClient = ScanProtocol.getInstance(context);
  }

  /**
   * Returns the same list with its verdicts filled in, or null on a build, network, decrypt, parse
   * or cancel failure. Each failure reports a code first: 1005 for a build error, the server code
   * or 1004 for network errors, and message (2, 1007) for interruption, the same message
   * isCancelled sends.
   */
  public List cloudScan(List appInfoList, int scanMode)
  {
    // Locks on the caller's list, so concurrent scans of the same list run one at a time; the
    // AppInfo objects in it are changed in place.
    synchronized (appInfoList)
    {
      String[] request;
      try
      {
        request = this.protocolClient.buildScanRequest(appInfoList, scanMode);
        if (ScanConfig.debugMode)
        {
          new StringBuilder("Request:").append(request);
        }
      }
      catch (Exception buildException)
      {
        // A build failure is reported as 1005, which keeps it apart from the transport failures
        // below that report 1004.
        sendProgress(1005);
        return null;
      }
      String response;
      try
      {
        // The tag is always cleared in the finally block, even when a catch returns, so later
        // traffic on this thread is not counted under it.
        TrafficStatsUtils.setThreadStatsTag(131075);
        if (ScanConfig.debugMode)
        {
          new StringBuilder("cloudscan_request ==== ").append(request[0]).append(request[1]);
        }
        // The posted reply is decrypted with the app secret before any parsing, and trimmed so the
        // JSON reader gets no surrounding whitespace.
        response = BlowfishNativeUtil.decrypt(CommonConst.getAppSecret(context), postForm(request).getBytes());
        if (response != null)
          response = response.trim();
        LoggerUtils.i("avscan", "cloudscan response : " + response);
      }
      catch (IOException ioException)
      {
        if (CommonConst.DEBUG)
        {
          new StringBuilder("IOException ==== ").append(ioException.toString());
        }
        sendProgress(1004);
        return null;
      }
      catch (InterruptedException interruptedException)
      {
        if (CommonConst.DEBUG)
        {
          new StringBuilder("InterruptedException ==== ").append(interruptedException.toString());
        }
        sendMessage(2, 1007);
        return null;
      }
      catch (NetworkErrorException networkErrorException)
      {
        if (CommonConst.DEBUG)
        {
          new StringBuilder("NetworkErrorException ==== ").append(networkErrorException.toString());
        }
        // The server's error code travels in the exception message. For example, the message "406"
        // sends progress 406, while a non-numeric message fails parseInt and falls back to 1004.
        int errorCode;
        try
        {
          errorCode = Integer.parseInt(networkErrorException.getMessage());
        }
        catch (Exception parseException)
        {
          errorCode = 1004;
        }
        sendProgress(errorCode);
        return null;
      }
      catch (Exception exception)
      {
        if (CommonConst.DEBUG)
        {
          new StringBuilder("Exception ==== ").append(exception.toString());
        }
        sendProgress(1004);
        return null;
      }
      finally
      {
        TrafficStatsUtils.clearThreadStatsTag();
      }
      // A null result from decrypt ends the scan with null, and no progress code is sent for it.
      if (response == null)
        return null;
      // False means either a parse error or a cancel, and in both cases nothing is cached.
      if (!applyMalwareResults(response, appInfoList))
        return null;
      // Marks each app as cloud data and caches it. A failed save is swallowed so that the other
      // apps are still cached and the list is still returned.
      for (AppInfo appInfo : (List<AppInfo>) appInfoList)
      {
        try
        {
          appInfo.from = " CLOUD_DATA ";
          CloudScanCache.getInstance(context).saveAppInfo(appInfo);
        }
        catch (Exception saveException)
        {
        }
      }
      return appInfoList;
    }
  }

  /**
   * Sends data extracted natively from the APKs instead of a form request. The return values
   * differ from cloudScan: the untouched list if extraction gives null, null on network errors,
   * and an empty list when the reply is null or cannot be applied.
   */
  public List bdeScan(List bdelist)
  {
    synchronized (bdelist) {
      int size = bdelist.size();
      String[] apkPaths = new String[size];
      String[] md5s = new String[size];
      // Every flag starts true; after bdeExtract, a false entry marks an app whose extraction
      // failed, and that is used only for the debug logging below.
      boolean[] extracted = new boolean[size];
      for (int i = 0; i < bdelist.size(); ++i) {
        AppInfo appInfo = (AppInfo)bdelist.get(i);
        // The source marker is set before extraction, so even the early return below carries it.
        appInfo.from = " BDE_DATA ";
        apkPaths[i] = appInfo.apkPath;
        md5s[i] = appInfo.md5;
        extracted[i] = true;
      }
      // The three arrays are index-aligned with bdelist, so entry i of each belongs to the same
      // AppInfo.
      byte[] result = AcsNative.bdeExtract(apkPaths, md5s, extracted);
      if (result == null) {
        if (ScanConfig.debugMode) {
          LoggerUtils.v("avscan", "进入了BDEScan-----------》 计算so失败 path size : " + bdelist.size() + " : " + bdelist.toString());
        }
        // applyMalwareResults is not run on this path, so each app keeps whatever verdict it had
        // before.
        return bdelist;
      }

      if (ScanConfig.debugMode) {
        ArrayList successList = new ArrayList();
        ArrayList failList = new ArrayList();
        for (int i = 0; i <= size - 1; ++i) {
          if (extracted[i])
            successList.add(((AppInfo)bdelist.get(i)).apkPath);
          else
            failList.add(((AppInfo)bdelist.get(i)).apkPath);
        }
        LoggerUtils.v("avscan", "进入了BDEScan-----------》 计算so成功 ");
        LoggerUtils.v("avscan", "进入了BDEScan succesList size : " + successList.size() + " ; succesList : " + successList);
        LoggerUtils.v("avscan", "进入了BDEScan failList size : " + failList.size() + " ; failList : " + failList);
      }

      // The native engine's version is sent together with the extracted bytes when the request is
      // built.
      int versionCode = AcsNative.bdeVersionCode();
      String response;
      try {
        String[] bdeScanRequest = protocolClient.buildBdeScanRequest(result, versionCode);
        LoggerUtils.v("avscan", "BDE_Request:" + bdeScanRequest);
        TrafficStatsUtils.setThreadStatsTag(131085);
        LoggerUtils.v("avscan", "bdescan_request ==== " + bdeScanRequest[0] + bdeScanRequest[1]);

        // Only element 0 of the built request is used, as the URL; the body is the raw extracted
        // blob, and unlike the other calls the reply is not decrypted.
        response = postBytes(bdeScanRequest[0], result);
        LoggerUtils.v("avscan", "bdescan_response:" + response);
      } catch (IOException ioException) {
        LoggerUtils.v("avscan", "IOException ==== " + ioException.toString());
        sendProgress(1004);
        return null;
      } catch (InterruptedException interruptedException) {
        LoggerUtils.v("avscan", "InterruptedException ==== " + interruptedException.toString());
        sendMessage(2, 1007);
        return null;
      } catch (NetworkErrorException networkErrorException) {
        LoggerUtils.v("avscan", "NetworkErrorException ==== " + networkErrorException.toString());
        // Stays 1004 when the message is not a number.
        int errorCode = 1004;
        try {
          errorCode = Integer.parseInt(networkErrorException.getMessage());
        } catch (Exception parseException) {
        }
        sendProgress(errorCode);
        return null;
      } catch (Exception exception) {
        LoggerUtils.v("avscan", "Exception ==== " + exception.toString());
        sendProgress(1004);
        return null;
      } finally {
        TrafficStatsUtils.clearThreadStatsTag();
      }
      // An empty list, not null, so a caller can tell an unusable reply from a network failure,
      // which returns null.
      if (response == null)
        return new ArrayList();
      if (applyMalwareResults(response, bdelist))
        return bdelist;
      return new ArrayList();
    }
  }

  /**
   * Looks up threat descriptions for malware names. Every failure returns null without sending a
   * progress code or message, unlike the scan methods.
   */
  public List cloudQuery(List namelist) {
    String response;
    try {
      TrafficStatsUtils.setThreadStatsTag(131076);
      String[] request = this.protocolClient.buildNamesRequest(namelist);
      if (CommonConst.DEBUG) {
        new StringBuilder("request ==== ").append(request[0]).append(request[1]);
      }
      response = BlowfishNativeUtil.decrypt(CommonConst.getAppSecret(this.context), postForm(request).getBytes());
      if (response != null)
        response = response.trim();
    } catch (NetworkErrorException networkErrorException) {
      if (CommonConst.DEBUG) {
        new StringBuilder("Exception ==== ").append(networkErrorException.getMessage());
        networkErrorException.printStackTrace();
      }
      return null;
    } catch (Exception exception) {
      if (CommonConst.DEBUG) {
        new StringBuilder("Exception ==== ").append(exception.getMessage());
        exception.printStackTrace();
      }
      return null;
    } finally {
      TrafficStatsUtils.clearThreadStatsTag();
    }
    if (response == null)
      return null;
    // The result follows the order of namelist; see parseVirusList.
    return parseVirusList(response, namelist);
  }

  /**
   * Expects response.data as a list of {apk_md5, level, names} and response.viruses as a list of
   * {name, description, rating, risk, privacy}. Apps are matched by md5. If an md5 appears in two
   * data entries, the names from both are added and the later level wins. An app with no data
   * entry ends with empty lists but keeps its old appLevel.
   */
  private boolean applyMalwareResults(String s, List appInfoList) {
    try {
      JSONObject object = (JSONObject) JsonUtil.getValByKey(s, "response");
      JSONArray array = JsonUtil.getJsonArray(object, "data");
      int i = 0;
      // The clearing happens before any cancel check, so a cancelled or failed parse leaves the
      // lists empty or partly filled.
      for (i = 0; i < appInfoList.size(); ++i) {
        AppInfo appInfo = (AppInfo) appInfoList.get(i);
        appInfo.malwareList.clear();
        appInfo.malwareNames.clear();
      }
      i = 0;
      for (i = 0; i < array.length(); ++i) {
        JSONObject entry = array.getJSONObject(i);
        if (isCancelled()) {
          return false;
        }
        String apkMd5 = JsonUtil.getJsonStr(entry, "apk_md5");
        String levelStr = JsonUtil.getJsonStr(entry, "level");
        int level = 0;
        // An empty level leaves 0. A non-numeric level throws, and the outer catch turns that into
        // false.
        if (!TextUtils.isEmpty(levelStr))
          level = Integer.valueOf(levelStr).intValue();
        JSONArray names = JsonUtil.getJsonArray(entry, "names");
        for (int j = 0; j < appInfoList.size(); ++j) {
          if (isCancelled())
            return false;

          AppInfo appInfo = (AppInfo) appInfoList.get(j);
          // A null md5 on any AppInfo throws here and the whole parse returns false.
          if (appInfo.md5.equals(apkMd5)) {
            appInfo.appLevel = level;
            for (int k = 0; k < names.length(); ++k) {
              if (isCancelled())
                return false;

              String malwareName = names.getString(k);
              // The name is recorded before its description is looked up, so malwareNames can hold
              // more entries than malwareList.
              appInfo.malwareNames.add(malwareName);
              try {
                // The viruses array is searched again for each name. Only the first entry with an
                // equal name becomes a ThreatDes, because of the break below.
                JSONArray viruses = JsonUtil.getJsonArray(
                        object, "viruses");
                for (int m = 0; m < viruses.length(); ++m) {
                  if (isCancelled())
                    return false;

                  JSONObject virus = viruses
                          .getJSONObject(m);
                  String virusName = JsonUtil.getJsonStr(virus, "name");
                  if (!virusName.equals(malwareName))
                    continue;
                  String description = JsonUtil.getJsonStr(virus,
                          "description");
                  String rating = JsonUtil.getJsonStr(virus, "rating");
                  JSONArray risks = JsonUtil.getJsonArray(
                          virus, "risk");
                  JSONArray privacies = JsonUtil.getJsonArray(
                          virus, "privacy");
                  ThreatDes threatDes = new ThreatDes();
                  threatDes.name = virusName;
                  threatDes.description = description;
                  threatDes.rating = rating;
                  threatDes.risk.clear();
                  for (int r = 0; r < risks.length(); ++r) {
                    if (isCancelled())
                      return false;

                    String risk = risks.getString(r);
                    threatDes.risk.add(risk);
                  }
                  threatDes.privacy.clear();
                  for (int p = 0; p < privacies.length(); ++p) {
                    if (isCancelled())
                      return false;
                    String privacy = privacies.getString(p);
                    threatDes.privacy.add(privacy);
                  }
                  appInfo.malwareList.add(threatDes);
                  break;
                }
              } catch (Exception virusException) {
                if (!CommonConst.DEBUG)
                  continue;
                virusException.printStackTrace();
              }
            }
          }
        }
      }
    } catch (Exception exception) {
      if (CommonConst.DEBUG) {
        exception.printStackTrace();
      }
      // Any failure outside the per-name block makes the caller drop the whole reply.
      return false;
    }
    return true;
  }
  /**
   * For each requested name, in order, every viruses entry with exactly that name becomes a
   * ThreatDes, which is also cached. For example, names [A, B] against entries [B, A] give [A, B].
   * A name repeated in namelist gives repeated results. A top-level failure returns whatever was
   * collected so far.
   */
  private List parseVirusList(String s, List namelist) {
    ArrayList threatList = new ArrayList();
    JSONArray viruses;
    try {
      viruses = (JSONArray) JsonUtil.getValByKey(s, "viruses");
      for (String name : (List<String>) namelist)
        for (int i = 0; i < viruses.length(); ++i)
          try {
            JSONObject virus = viruses.getJSONObject(i);
            String virusName = JsonUtil.getJsonStr(virus, "name");
            if (!name.equals(virusName))
              continue;
            ThreatDes threatDes = new ThreatDes();
            String description = JsonUtil.getJsonStr(virus, "description");
            String rating = JsonUtil.getJsonStr(virus, "rating");
            JSONArray risks = JsonUtil.getJsonArray(virus,
                    "risk");
            JSONArray privacies = JsonUtil.getJsonArray(virus,
                    "privacy");
            threatDes.name = virusName;
            threatDes.description = description;
            threatDes.rating = rating;
            threatDes.risk.clear();
            for (int j = 0; j < risks.length(); ++j) {
              String risk = risks.getString(j);
              threatDes.risk.add(risk);
            }
            threatDes.privacy.clear();
            for (int k = 0; k < privacies.length(); ++k) {
              String privacy = privacies.getString(k);
              threatDes.privacy.add(privacy);
            }
            threatList.add(threatDes);
            try {
              CloudScanCache cloudScanCache = CloudScanCache
                      .getInstance(this.context);
              cloudScanCache.saveThreatDes(threatDes);
            } catch (Exception saveException) {
            }

          } catch (JSONException jsonException) {
            // A malformed entry is skipped and the other entries are still read.
            if (!CommonConst.DEBUG)
              continue;
            jsonException.printStackTrace();
          }
    } catch (Exception exception) {
      if (CommonConst.DEBUG) {
        exception.printStackTrace();
        return threatList;
      }
    }
    return threatList;
  }

  /**
   * Consumes the global flag: the first call after a cancel resets it, posts (2, 1007) and returns
   * true, and later calls return false. A caller must therefore stop as soon as this returns true.
   */
  private boolean isCancelled() {
    if (CommonConst.CANCEL) {
      CommonConst.CANCEL = false;
      sendMessage(2, 1007);
      return true;
    }
    return false;
  }

  /**
   * Synchronized on the engine, so it never overlaps updateLocalLibrary or uploadScanResult. It
   * returns true, and stores the check flag as true, only when the server's vid is a larger number
   * than the stored version. For example, stored "12" and vid "15" give true, while vid "12" gives
   * false.
   */
  public synchronized boolean hasLibraryUpdate() {
    boolean hasUpdate = false;
    String response = "";
    LocalConfigStore configStore = new LocalConfigStore(this.context);
    String localVersion = configStore.getLocalLibVersion();
    try {
      TrafficStatsUtils.setThreadStatsTag(131077);
      String[] request = this.protocolClient.buildUpgradeRequest(
              localVersion, false);
      if (CommonConst.DEBUG)
        new StringBuilder().append(request[0]).append("&").append(request[1]);
      response = postForm(request);
      LoggerUtils.i("avscan", "hasLibrayUpdate entryed response : " + response);
      response = BlowfishNativeUtil.decrypt(CommonConst.getAppSecret(this.context),
              response.getBytes());
      if (response != null)
        response = response.trim();
      LoggerUtils.i("avscan", "hasLibrayUpdate decry response : " + response);
    } catch (NetworkErrorException networkErrorException) {
      // The message "406" ends the check at once with false. Other failures fall through with
      // whatever response was last assigned.
      if ("406".equals(networkErrorException.getMessage()))
        return hasUpdate;
      networkErrorException.printStackTrace();
    } catch (Exception exception) {
      exception.printStackTrace();
    } finally {
      TrafficStatsUtils.clearThreadStatsTag();
    }
    if (TextUtils.isEmpty(response)) {
      return hasUpdate;
    }

    String remoteVersion;
    try {
      remoteVersion = JsonUtil.getValByKey(response, "vid").toString();
    } catch (Exception vidException) {
      vidException.printStackTrace();
      remoteVersion = "";
    }
    // No stored version, or no vid, means no update.
    if (TextUtils.isEmpty(remoteVersion) || (localVersion == null)) {
      return hasUpdate;
    }
    // Both versions are compared as decimal integers, and parseInt is not guarded here.
    int remote = Integer.parseInt(remoteVersion);
    if (Integer.parseInt(localVersion) < remote && !TextUtils.isEmpty(remoteVersion)) {
      if (remoteVersion.equals(localVersion)) {
        configStore.setIsCheckAVSUpdate(false);
        return hasUpdate;
      }
      configStore.setIsCheckAVSUpdate(true);
      return true;
    }
    return hasUpdate;
  }


  /**
   * Returns 1 when a new library is installed, -2 when the server reports "406" or the same
   * version, -3 when an automatic update needs Wi-Fi that is not available, and -1 for any other
   * failure. The server settings are saved before the version check, so they are applied even when
   * no library is downloaded.
   */
  public synchronized int updateLocalLibrary(boolean fullUpdate,
                                             boolean isAuto) {
    String response = "";
    LocalConfigStore configStore = new LocalConfigStore(this.context);
    String remoteVersion = "";
    String localVersion;
    // A full update sends "0", so the vid comparison below is made against "0" instead of the
    // stored version.
    if (!fullUpdate) {
      localVersion = configStore.getLocalLibVersion();
    } else {
      localVersion = "0";
    }
    try {
      TrafficStatsUtils.setThreadStatsTag(131077);
      String[] request = this.protocolClient.buildUpgradeRequest(
              localVersion, isAuto);
      if (CommonConst.DEBUG)
        new StringBuilder().append(request[0]).append("&").append(request[1]);
      response = postForm(request);
      LoggerUtils.i("avscan", "updateLocalScanLibrary entryed response : "
              + response);
      response = BlowfishNativeUtil.decrypt(CommonConst.getAppSecret(this.context), response.getBytes());
      if (response != null)
        response = response.trim();
      LoggerUtils.i("avscan", "updateLocalScanLibrary decry response : " + response);
    } catch (NetworkErrorException networkErrorException) {
      if ("406".equals(networkErrorException.getMessage()))
        return -2;
      networkErrorException.printStackTrace();
    } catch (Exception exception) {
      exception.printStackTrace();
    } finally {
      TrafficStatsUtils.clearThreadStatsTag();
    }
    if (TextUtils.isEmpty(response)) {
      return -1;
    }
    LoggerUtils.i("avscan", response);
    String chSetting;
    try {
      // ch_setting is read as text and then parsed again as JSON for each of its keys.
      chSetting = JsonUtil.getValByKey(response, "ch_setting").toString();
    } catch (Exception settingException) {
      LoggerUtils.i("avscan", settingException.toString());
      chSetting = "";
    }
    if (!TextUtils.isEmpty(chSetting)) {
      LoggerUtils.i("avscan", " chSetting : " + chSetting);
      try {
        String scanRegion = JsonUtil.getValByKey(chSetting, "scan_region").toString();
        if (!TextUtils.isEmpty(scanRegion)) {
          // The round trip through parseInt turns "007" into "7". A non-numeric region throws, and
          // the catch stores an empty string.
          configStore.setScanRegion(String.valueOf(Integer.valueOf(Integer.parseInt(scanRegion))));
        } else {
          configStore.setScanRegion("");
        }
      } catch (Exception regionException) {
        configStore.setScanRegion("");
        if (ScanConfig.debugMode)
          regionException.printStackTrace();
      }
      // Defaults when a key is missing: cloud scan type 1, ACS scan type "0", scan mode 3, filter
      // mode 1, and an empty scan directory.
      String cloudScanType = "";
      Object cloudScanTypeValue = JsonUtil.getValByKey(chSetting, "cloud_scan_type");
      if (cloudScanTypeValue != null)
        cloudScanType = cloudScanTypeValue.toString();
      if (!TextUtils.isEmpty(cloudScanType)) {
        configStore.setCloudScanType(Integer.valueOf(cloudScanType).intValue());
      } else {
        configStore.setCloudScanType(1);
      }
      try {
        String acsScanType = JsonUtil.getValByKey(chSetting, "acs_scan_type").toString();
        if (!TextUtils.isEmpty(acsScanType)) {
          configStore.setAcsScanType(acsScanType);
        } else {
          configStore.setAcsScanType("0");
        }
      } catch (Exception acsException) {
        configStore.setAcsScanType("0");
        if (ScanConfig.debugMode)
          acsException.printStackTrace();
      }
      String avScanMode;
      try {
        avScanMode = JsonUtil.getValByKey(chSetting, "avscanmode").toString();
      } catch (Exception modeException) {
        if (CommonConst.DEBUG)
          modeException.toString();
        avScanMode = null;
      }
      if (!TextUtils.isEmpty(avScanMode)) {
        configStore.setScanMode(Integer.valueOf(avScanMode).intValue());
      } else {
        configStore.setScanMode(3);
      }
      String avScanFilter;
      try {
        avScanFilter = JsonUtil.getValByKey(chSetting, "avscanfilter").toString();
      } catch (Exception filterException) {
        if (CommonConst.DEBUG)
          filterException.toString();
        avScanFilter = null;
      }
      if (!TextUtils.isEmpty(avScanFilter)) {
        configStore.setScanFilterMode(Integer.valueOf(avScanFilter).intValue());
      } else {
        configStore.setScanFilterMode(1);
      }
      String scanFilePath;
      try {
        scanFilePath = JsonUtil.getValByKey(chSetting, "scanfilepath").toString();
      } catch (Exception pathException) {
        if (CommonConst.DEBUG)
          pathException.toString();
        scanFilePath = null;
      }
      if (!TextUtils.isEmpty(scanFilePath)) {
        LoggerUtils.v("avscan", "SCAN_FILE_PATH : " + scanFilePath);
        configStore.setScanDirType(scanFilePath);
      } else {
        configStore.setScanDirType("");
      }
    }
    // vid is read only after the settings are stored, so a reply with no new version still updates
    // them.
    try {
      remoteVersion = JsonUtil.getValByKey(response, "vid").toString();
    } catch (Exception vidException) {
      vidException.printStackTrace();
    }
    if (TextUtils.isEmpty(remoteVersion)) {
      return -1;
    }
    // A plain string comparison: stored "12" and vid "12" return -2 before anything is downloaded.
    if (remoteVersion.equals(localVersion)) {
      return -2;
    }
    if (!TextUtils.isEmpty(chSetting)) {
      String netType;
      try {
        netType = JsonUtil.getValByKey(chSetting, "network_type").toString();
      } catch (Exception netTypeException) {
        if (CommonConst.DEBUG)
          netTypeException.toString();
        netType = null;
      }
      if (CommonConst.DEBUG)
        new StringBuilder("getAutoUpdate NetType  : ").append(netType).append(" ; isAuto : ").append(isAuto);
      // A missing network_type counts as "1", and with isAuto set that means Wi-Fi is required.
      // Manual updates are never held back by this check.
      if (TextUtils.isEmpty(netType)) {
        netType = "1";
      }
      if ((isAuto) && ("1".equals(netType))
              && (!CommonConst.isWifiAvailable(this.context))) {
        return -3;
      }
    }
    String dataVersion;
    try {
      // dt_v is only checked for presence; its value is not used afterwards.
      dataVersion = JsonUtil.getValByKey(response, "dt_v").toString();
    } catch (Exception dataVersionException) {
      dataVersionException.printStackTrace();
      dataVersion = "";
    }
    if (TextUtils.isEmpty(dataVersion)) {
      return -1;
    }
    File downloadFile;
    try {
      // Temporary download target in the app's private files directory, named with a "sig" prefix
      // and an ".out" suffix.
      downloadFile = File.createTempFile("sig", ".out",
              this.context.getFilesDir());
    } catch (IOException ioException) {
      ioException.printStackTrace();
      return -1;
    }
    String url;
    try {
      url = (String) JsonUtil.getValByKey(response, "url");
      if (url == null)
        return -1;
    } catch (Exception urlException) {
      urlException.printStackTrace();
      return -1;
    }
    try {
      TrafficStatsUtils.setThreadStatsTag(131082);
      // Exceptions from downloadToFile are not caught here; the finally block only clears the tag
      // before they leave the method.
      client.downloadToFile(url, null, downloadFile);
    } finally {
      TrafficStatsUtils.clearThreadStatsTag();
    }

    File libraryFile;
    if (downloadFile != null) {
      try {
        if (downloadFile.exists()) {
          // The first file that unGzip returns is taken as the library. If unpacking fails, the
          // download is deleted and the method returns -1.
          libraryFile = (File) ZipUtil.unGzip(this.context, downloadFile).get(0);
        } else {
          libraryFile = null;
        }
      } catch (Exception unzipException) {
        if ((downloadFile != null) && (downloadFile.exists()))
          downloadFile.delete();
        return -1;
      }
    } else {
      libraryFile = null;
    }
    if ((libraryFile != null) && (libraryFile.exists())) {
      // The MD5 of the unpacked file must equal the reply's "md5". If it does not, both the
      // download and the unpacked file are deleted.
      String md5 = MD5Util.getMD5(libraryFile);
      String expectedMd5;
      try {
        expectedMd5 = (String) JsonUtil.getValByKey(response, "md5");
      } catch (Exception md5Exception) {
        md5Exception.printStackTrace();
        expectedMd5 = "";
      }
      if (!TextUtils.isEmpty(md5) && md5.equals(expectedMd5)) {
        if ((libraryFile != null) && (!TextUtils.isEmpty(libraryFile.getAbsolutePath()))) {
          // Keeps two generations. With current path A and backup B, file B is deleted, A becomes
          // the backup and the new file becomes current, stored under the new vid.
          File backupFile = new File(
                  configStore.getLocalLibPathBackup());
          if (backupFile.exists())
            backupFile.delete();
          configStore.setLocalLibPathBackup(configStore
                  .getLocalLibPath());
          configStore.setLocalLibPath(libraryFile.getAbsolutePath());
          configStore.setLocalLibVersion(remoteVersion);
          try {
            configStore.setLocalLibVersionName((String) JsonUtil.getValByKey(response, "name"));
          } catch (Exception nameException) {
            nameException.printStackTrace();
          }
          // After success only the unpacked library remains; the compressed download is removed.
          if (downloadFile.exists())
            downloadFile.delete();
          configStore.setDiffSuccess(true);
          // Every cached cloud result is cleared, and only on this success path.
          CloudScanCache.getInstance(this.context).clearAll();
          return 1;
        }
        return -1;
      }
      if ((downloadFile != null) && (downloadFile.exists()))
        downloadFile.delete();
      if ((libraryFile != null) && (libraryFile.exists()))
        libraryFile.delete();
      return -1;
    }
    return -1;
  }

  /**
   * Returns true only when the server sends back a non-empty reply. Null input returns false
   * before any network call. Network, IO and interrupt errors are swallowed into false.
   */
  public synchronized boolean uploadScanResult(JSONArray scanResults) {
    String response = "";
    // The reset comes before the null check, so even a call with null input drops a pending
    // cancel.
    CommonConst.CANCEL = false;
    String url;
    if (scanResults == null) {
      return false;
    }
    // The report URL is signed with both the app key and the app secret, while the body is the
    // result array encrypted with the secret alone.
    url = this.protocolClient.buildSignedReportUrl(scanResults,
            CommonConst.getAppKey(this.context), CommonConst.getAppSecret(this.context));
    byte[] body = this.protocolClient.encryptJsonReport(CommonConst.getAppSecret(this.context), scanResults);
    try {
      TrafficStatsUtils.setThreadStatsTag(131079);
      response = postBytes(url, body);
      LoggerUtils.i("avscan", CloudScanEngine2.class.getSimpleName()
              + " info uploadScanResult : " + response);

    } catch (NetworkErrorException networkErrorException) {
      networkErrorException.printStackTrace();
    } catch (IOException ioException) {
      ioException.printStackTrace();
    } catch (InterruptedException interruptedException) {
      interruptedException.printStackTrace();
    } finally {
      TrafficStatsUtils.clearThreadStatsTag();
    }
    return !TextUtils.isEmpty(response);
  }
  /**
   * Follows the same pattern as uploadScanResult, but without the engine lock. It also clears any
   * pending cancel and treats a non-empty reply as success.
   */
  public boolean reportSample(String sample) {
    CommonConst.CANCEL = false;
    String response = "";
    boolean result;
    if (sample == null) {
      result = false;
    } else {
      String url = this.protocolClient.buildReportUrl(sample);
      byte[] body = this.protocolClient.encryptStringReport(CommonConst.getAppSecret(this.context), sample);
      try {
        TrafficStatsUtils.setThreadStatsTag(131080);
        response = postBytes(url, body);
      } catch (NetworkErrorException networkErrorException) {
        networkErrorException.printStackTrace();
      } catch (IOException ioException) {
        ioException.printStackTrace();
      } catch (InterruptedException interruptedException) {
        interruptedException.printStackTrace();
      } finally {
        TrafficStatsUtils.clearThreadStatsTag();
      }
      result = !TextUtils.isEmpty(response);
    }
    return result;
  }
}
