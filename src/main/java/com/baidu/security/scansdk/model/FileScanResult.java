/*
 * Carries the outcome of scanning one file: its path, a result code, optional JSON text, an
 * overall RiskGrade and a list of per-threat details. One constructor starts at SAFE with an empty
 * threat list for callers that add threats themselves, as BlackWhiteList does; the other converts
 * a ThreatInfo array and derives the grade from the highest threat rating. The from, sha1 and
 * magicMd5 fields are set outside the constructors, and toString renders all fields as text.
 */
package com.baidu.security.scansdk.model;

import com.baidu.security.acs.ThreatInfo;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The file scan result object
 *
 */
public class FileScanResult implements Serializable {

    private static final long serialVersionUID = -2805157272724495156L;

    /**
     * Values for from; each has a space on both sides, so a comparison must use the constant
     * itself rather than trimmed text.
     */
    public static final String FROM_CLOUD = " CLOUD_DATA ";
    public static final String FROM_CLOUD_ERROR_APKPATH = " CLOUD_ERROR_APK_PATH ";
    public static final String FROM_CLOUD_MD5_FAIL = " CLOUD_ERROR_MD5_FAIL ";
    public static final String FROM_ERROR_GET_WHITE_LIST_KEY_FAIL = " CLOUD_ERROR_GET_WHITE_LIST_KEY_FAIL ";
    public static final String FROM_BDE = " BDE_DATA ";
    public static final String FROM_LOCALSCAN = " LOCALSCAN_DATA ";


    /**
     * Not set by either constructor; null until a caller assigns it.
     */
    public String from;

    /** file sha1 **/
    public String sha1 = "";

    /** file magic md5 **/
    public String magicMd5 = "";

    /** path of the scanned file **/
    public String path;

    public int resultCode;

    /**
     * Kept as JSON text rather than a JSONObject; null when the constructor received no JSON.
     */
    public String jsonResult;

    public LocalScanEngineConstant.RiskGrade riskGrade;

    /**
     * Starts as an empty list, so the three-argument constructor yields a result with no threats
     * until some are added.
     */
    public List<FileScanResultThreatInfo> threatInfos = new ArrayList<FileScanResultThreatInfo>(); // set Threat Infos

    public FileScanResult(String path, int resultCode, JSONObject jsonResult) {
        this.path = path;
        this.resultCode = resultCode;

        if (jsonResult != null) {
            this.jsonResult = jsonResult.toString();
        } else {
            this.jsonResult = null;
        }

        // Defaults to SAFE; BlackWhiteList overwrites it from the detection level afterwards.
        this.riskGrade = LocalScanEngineConstant.RiskGrade.SAFE;
    }

    public FileScanResult(String path, int resultCode, ThreatInfo[] threatInfos,
                          JSONObject jsonResult) {
        this.threatInfos = new ArrayList<FileScanResultThreatInfo>();
        this.path = path;
        this.resultCode = resultCode;

        if (jsonResult != null) {
            this.jsonResult = jsonResult.toString();
        } else {
            this.jsonResult = null;
        }
        // Tracks the highest threat rating, starting at 1: ratings 2 and 4 give 4, while an empty
        // array or ratings of 1 or less leave 1 and the grade SAFE.
        int rating = 1;
        for (ThreatInfo threatInfo : threatInfos) {
            if (threatInfo.rating > rating) {
                rating = threatInfo.rating;
            }
            this.threatInfos.add(new FileScanResultThreatInfo(threatInfo));
        }
        if (rating > 1) {
            this.riskGrade = FileScanResultThreatInfo.ratingToEnum(rating);
        } else {
            this.riskGrade = LocalScanEngineConstant.RiskGrade.SAFE;
        }

    }

    /**
     * Builds a bracketed list of key=value pairs; the threat section appears only when threats
     * exist, and each threat leaves out a rating, privacies, risks, styles or actions that are
     * null or empty.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        buffer.append("from=" + this.from + ";");
        buffer.append("sha1=" + this.sha1 + ";");
        buffer.append("magicMd5=" + this.magicMd5 + ";");
        buffer.append("path=" + this.path + ";");
        buffer.append("resultCode=" + this.resultCode + ";");
        buffer.append("jsonResult=" + this.jsonResult + ";");
        buffer.append("riskGrade=" + this.riskGrade + ";");
        if (this.threatInfos != null && this.threatInfos.size() > 0) {
            buffer.append("threatInfos=[");
            for (FileScanResultThreatInfo threatInfo : this.threatInfos) {
                buffer.append("[info=" + threatInfo.name + ";");
                if (threatInfo.rating != null) {
                    buffer.append("rating=" + threatInfo.rating.toString() + ";");
                }
                if (threatInfo.privacies != null && threatInfo.privacies.size() > 0) {
                    for (LocalScanEngineConstant.PrivacyType privacy : (List<LocalScanEngineConstant.PrivacyType>) threatInfo.privacies) {
                        buffer.append("privacy=" + privacy.toString() + ";");
                    }
                }
                if (threatInfo.risks != null && threatInfo.risks.size() > 0) {
                    for (LocalScanEngineConstant.Risk risk : (List<LocalScanEngineConstant.Risk>) threatInfo.risks) {
                        buffer.append("risk=" + risk.toString() + ";");
                    }
                }
                if (threatInfo.styles != null && threatInfo.styles.size() > 0) {
                    for (LocalScanEngineConstant.Style style : (List<LocalScanEngineConstant.Style>) threatInfo.styles) {
                        buffer.append("style=" + style.toString() + ";");
                    }
                }
                if (threatInfo.actions != null && threatInfo.actions.size() > 0) {
                    for (String action : (List<String>) threatInfo.actions) {
                        buffer.append("action=" + action + ";");
                    }
                }
                buffer.append("]");
            }
            buffer.append("]");
        }
        buffer.append("]");
        return buffer.toString();
    }
}
