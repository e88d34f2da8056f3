/*
 * Keeps the scan SDK's settings and bookkeeping in the "local_config" shared preferences file.
 * Each setter writes one key and commits it before returning. Each getter reads one key and
 * returns a fixed default when that key was never written. AutoUpdateReceiver and ACSService each
 * build their own store on demand and share state only through this file, such as the update
 * frequency, the last update run time, and the install-report flag and attempt time.
 */
package com.baidu.security.scansdk.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.security.samplewanted.common.LoggerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalConfigStore {
    private Context context;
    /**
     * Obtained once in the constructor and reused by every setter; each setter puts one value and
     * commits it at once, so no edits stay pending between calls.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public void setPreScanFlag(boolean flag) {
        this.editor.putBoolean("pre_scan_flag", flag);
        // commit writes synchronously on the calling thread and returns a success flag that is not
        // checked here; every other setter follows the same put-then-commit pattern.
        this.editor.commit();
    }

    public boolean isPreScanFlag() {
        return this.preferences.getBoolean("pre_scan_flag", false);
    }

    /**
     * If opening the preferences throws, the exception is only printed and both preferences and
     * editor stay null.
     */
    public LocalConfigStore(Context context) {
        this.context = context;
        try {
            // MODE_MULTI_PROCESS makes getSharedPreferences recheck the file for changes written
            // by another process, since the receiver and service each open their own store.
            this.preferences = this.context.getSharedPreferences("local_config", Context.MODE_MULTI_PROCESS);
            this.editor = this.preferences.edit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLocalLibPath(String path) {
        this.editor.putString("local_lib_path", path);
        this.editor.commit();
    }

    public String getLocalLibPath() {
        return this.preferences.getString("local_lib_path", "");
    }

    public void setLocalLibPathBackup(String path) {
        this.editor.putString("local_lib_path_backup", path);
        this.editor.commit();
    }

    public String getLocalLibPathBackup() {
        return this.preferences.getString("local_lib_path_backup", "");
    }

    public void setLocalLibVersion(String version) {
        this.editor.putString("local_lib_version", version);
        this.editor.commit();
    }

    public String getLocalLibVersion() {
        // The default "-1" differs from the "-2" default of last_init_local_lib_version, so where
        // neither key was written the two getters never return equal strings.
        return this.preferences.getString("local_lib_version", "-1");
    }

    public void setLastInitLocalLibVersion(String version) {
        this.editor.putString("last_init_local_lib_version", version);
        this.editor.commit();
    }

    public String getLastInitLocalLibVersion() {
        return this.preferences.getString("last_init_local_lib_version", "-2");
    }

    public void setNextUpdateTime(long time) {
        this.editor.putLong("next_update_time", time);
        this.editor.commit();
    }

    public long getNextUpdateTime() {
        // Returns 0 when never set, which is earlier than any current System.currentTimeMillis
        // value.
        return this.preferences.getLong("next_update_time", 0);
    }

    public void setUpdateFrequency(int hours) {
        this.editor.putInt("update_frequency", hours);
        this.editor.commit();
    }

    public int getUpdateFrequency() {
        // Hours between library updates; AutoUpdateReceiver and ACSService multiply it by
        // 3,600,000, so the default 3 gives a 10,800,000 ms gap.
        return this.preferences.getInt("update_frequency", 3);
    }

    public void setLocalLibVersionName(String version_name) {
        this.editor.putString("local_lib_version_name", version_name);
        this.editor.commit();
    }

    public String getLocalLibVersionName() {
        return this.preferences.getString("local_lib_version_name", "-1");
    }

    public void setDiffSuccess(boolean diffSuccess) {
        this.editor.putBoolean("is_diff_success", diffSuccess);
        this.editor.commit();
    }

    public boolean isSdkAlreadyInit() {
        return this.preferences.getBoolean("sdk_already_init", false);
    }

    public void setSdkAlreadyInit(boolean sdkAlreadyInit) {
        this.editor.putBoolean("sdk_already_init", sdkAlreadyInit);
        this.editor.commit();
    }

    public boolean isPreUpdate() {
        return this.preferences.getBoolean("pre_update", false);
    }

    public void setPreUpdate(boolean pre_update) {
        this.editor.putBoolean("pre_update", pre_update);
        this.editor.commit();
    }

    public void setSendInstallInfoSuccess(boolean success) {
        this.editor.putBoolean("send_install_info_success", success);
        this.editor.commit();
    }

    public boolean isSendInstallInfoSuccess() {
        return this.preferences.getBoolean("send_install_info_success", false);
    }

    public void setXToken(String xtoken) {
        this.editor.putString("xtoken", xtoken);
        this.editor.commit();
    }

    public String getXToken() {
        return this.preferences.getString("xtoken", "");
    }

    public void setLc(String lc) {
        this.editor.putString("lc", lc);
        this.editor.commit();
    }

    public String getLc() {
        return this.preferences.getString("lc", "");
    }

    public long getLastTryUploadTime() {
        // Getter and setter share the exact key "last_try_uplode_time", and stored values are
        // found only under that spelling; ACSService compares this time against a 24 hour window.
        return this.preferences.getLong("last_try_uplode_time", 0);
    }

    public void setLastTryUploadTime(long time) {
        this.editor.putLong("last_try_uplode_time", time);
        this.editor.commit();
    }

    public long getLastAlarmUpdateTime() {
        // ACSService writes this just before queuing a library update, and both the receiver and
        // the service gate updates on how long ago it was.
        return this.preferences.getLong("last_alarm_update_time", 0);
    }

    public void setLastAlarmUpdateTime(long time) {
        this.editor.putLong("last_alarm_update_time", time);
        this.editor.commit();
    }

    public void setScanMode(int mode) {
        this.editor.putInt("ScanMode", mode);
        this.editor.commit();
    }

    public int getScanMode() {
        return this.preferences.getInt("ScanMode", 3);
    }

    public void setScanFilterMode(int mode) {
        this.editor.putInt("ScanFilterMode", mode);
        this.editor.commit();
    }

    public int getScanFilterMode() {
        return this.preferences.getInt("ScanFilterMode", 1);
    }

    public void setIsCheckAVSUpdate(boolean isCheckAVSUpdate) {
        this.editor.putBoolean("isCheckAVSUpdate", isCheckAVSUpdate);
        this.editor.commit();
    }

    public void setCloudScanType(int cloudScanType) {
        this.editor.putInt("cloudscan_type", cloudScanType);
        this.editor.commit();
    }

    public int getCloudScanType() {
        return this.preferences.getInt("cloudscan_type", 1);
    }

    public void setEngineVersionName(String versionName) {
        this.editor.putString("engin_visionname", versionName);
        this.editor.commit();
    }

    public String getEngineVersionName() {
        return this.preferences.getString("engin_visionname", "4.2.0");
    }

    public void setUserExperienceFlag(boolean flag) {
        this.editor.putBoolean("userExperienceFlag", flag);
        this.editor.commit();
    }

    public boolean isUserExperienceFlag() {
        return this.preferences.getBoolean("userExperienceFlag", false);
    }

    public void setAcsScanType(String type) {
        this.editor.putString("acsscan_type", type);
        this.editor.commit();
    }

    public String getAcsScanType() {
        return this.preferences.getString("acsscan_type", "0");
    }

    public void setScanRegion(String value) {
        this.editor.putString("scan_region", value);
        this.editor.commit();
    }

    public String getScanRegion() {
        return this.preferences.getString("scan_region", "");
    }

    public void setScanDirType(String dirTypes) {
        this.editor.putString("scan_dir_type", dirTypes);
        this.editor.commit();
    }

    public List getScanPaths() {
        // Reads the comma-joined value stored by setScanDirType; when nothing is stored it yields
        // the two entries /system/bin and /system/xbin.
        String paths = this.preferences.getString("scan_dir_type", "/system/bin,/system/xbin");
        List temp = new ArrayList();
        // A stored empty string returns the empty ArrayList built above; otherwise split drops
        // trailing empty pieces but keeps inner ones, so "a,,b," gives [a, , b].
        if (!TextUtils.isEmpty(paths)) {
            // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from a
            // non-empty result.
            temp = Arrays.asList(paths.split(","));
        }
        LoggerUtils.i("avscan", "paths 下发路径: " + temp.toString());
        return temp;
    }
}
