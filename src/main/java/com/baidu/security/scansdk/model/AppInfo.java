package com.baidu.security.scansdk.model;

import java.util.ArrayList;
import java.util.List;

/*
A basic description of application information
*/
public class AppInfo {
    public static String SUBTYPE_SYSTEM_APP = "1";//system app
    public static String SUBTYPE_USER_APP = "2";//User app
    public static String SUBTYPE_SDCARD_APK = "3";// Install package on SD card
    public static String SUBTYPE_FILE_DEFAULT = "";//None

    public static String TYPE_APK = "1";//apk package
    public static String TYPE_FILE = "2";//Other file types

    /**
     * Application package name
     */
    public String appPackName;

    /**
     * File md5 string
     */
    public String md5;
    /**
     * application version
     */
    public int apkVersion;
    /**
     * File or application signature
     */
    public String sigSHA1;

    /**
     * Application path
     */
    public String apkPath;
    /**
     * Malware threat descriptions
     */
    public List<ThreatDes> malwareList = new ArrayList<ThreatDes>();
    /**
     * The apk file malware level
     */
    public int appLevel;
    /**
     * Apk type, system, user
     */
    public String subType;
    /**
     * file type
     */
    public String type;

    /**
     * Not part of equals or hashCode.
     */
    public String from;
    /**
     * List of malware names
     */
    public List<String> malwareNames = new ArrayList<String>();

    /**
     * Whether two AppInfo instances are identical
     */
    @Override
    public boolean equals(Object otherObject) {
        // Reference check first, so an instance always equals itself even when fields are null.
        if (this == otherObject) {
            return true;
        }
        // Exact class match rather than instanceof, so a subclass instance never equals an
        // AppInfo; this keeps equals symmetric.
        if (otherObject == null || getClass() != otherObject.getClass()) {
            return false;
        }
        AppInfo cloudAppInfo = (AppInfo) otherObject;

        // Compares identity fields only; from, appLevel, malwareList and malwareNames are ignored,
        // so two entries with different threat data can still be equal.
        if (apkVersion != cloudAppInfo.apkVersion) {
            return false;
        }
        if (md5 != null ? !md5.equals(cloudAppInfo.md5)
                : cloudAppInfo.md5 != null) {
            return false;
        }
        if (appPackName != null ? !appPackName.equals(cloudAppInfo.appPackName)
                : cloudAppInfo.appPackName != null) {
            return false;
        }
        if (apkPath != null ? !apkPath.equals(cloudAppInfo.apkPath)
                : cloudAppInfo.apkPath != null) {
            return false;
        }
        if (sigSHA1 != null ? !sigSHA1.equals(cloudAppInfo.sigSHA1)
                : cloudAppInfo.sigSHA1 != null) {
            return false;
        }
        if (subType != null ? !subType.equals(cloudAppInfo.subType)
                : cloudAppInfo.subType != null) {
            return false;
        }
        if (type != null ? !type.equals(cloudAppInfo.type)
                : cloudAppInfo.type != null) {
            return false;
        }
        return true;
    }

    /**
     * Gets this object hash value
     */
    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal objects get equal hashes; a null field
        // contributes 0.
        int result = (md5 != null ? md5.hashCode() : 0);
        result = 31 * result + (appPackName != null ? appPackName.hashCode() : 0);
        result = 31 * result + (apkPath != null ? apkPath.hashCode() : 0);
        // The version is added as its raw int, e.g. result 10 and version 3 give 31*10+3 = 313;
        // overflow wraps silently.
        result = 31 * result + apkVersion;
        result = 31 * result + (sigSHA1 != null ? sigSHA1.hashCode() : 0);
        result = 31 * result + (subType != null ? subType.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "[appPackName : " + appPackName + " ; apkPath : " + apkPath + " ; type : " + type + " ; subType : " + subType + "]";
    }

}
