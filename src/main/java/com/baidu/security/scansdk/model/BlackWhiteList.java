/*
 * Parses two JSON strings into lookup structures for local scanning: a whitelist of file hashes,
 * package names and certificate hashes, and a blacklist whose three maps point each hash, package
 * or certificate to a prebuilt FileScanResult. The constructor builds the whitelist first and the
 * blacklist second; neither depends on the other, and either field is left null when its input
 * cannot be used. The blacklist is built in two passes: virus_desc entries become ThreatDes
 * objects keyed by name, then each virus_data entry looks up its names in that map and is turned
 * into a FileScanResult by appInfoToResult.
 */
package com.baidu.security.scansdk.model;

import com.baidu.security.scansdk.localscan.LocalScanEngineConstant;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.PrivacyType;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.Risk;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.RiskGrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackWhiteList {

    /**
     * VIRUS_DATA names the blacklist array of detection entries; the three WHITE_LIST keys name
     * optional string arrays in the whitelist document.
     */
    private static final String VIRUS_DATA = "virus_data";
    private static final String WHITE_LIST_SF = "sf_md5";
    private static final String WHITE_LIST_PKG = "pkg_name";
    private static final String WHITE_LIST_CERT = "cert_md5";


    /**
     * Keys of each virus_desc object: name and rating are required, while privacy, risk and
     * description are optional.
     */
    private static final String VIRUS_DESC = "virus_desc";
    private static final String VIRUS_DES_NAME = "name";
    private static final String VIRUS_DES_RATING = "rating";
    private static final String VIRUS_DES_PRIVACY = "privacy";
    private static final String VIRUS_DES_RISK = "risk";
    private static final String VIRUS_DES_DES = "description";

    /**
     * Keys of each virus_data object: level and names must be usable for an entry to be kept, and
     * the last three keys choose which blacklist maps receive it.
     */
    private static final String VIRUS_DATA_LEVEL = "level";
    private static final String VIRUS_DATA_NAMES = "names";
    private static final String VIRUS_DATA_SF_MD5 = "sf_md5";
    private static final String VIRUS_DATA_PKG_NAME = "pkg_name";
    private static final String VIRUS_DATA_CERT_MD5 = "cert_md5";

    /**
     * Null when the whitelist string fails to parse as JSON; otherwise set, though each of its
     * lists may be null.
     */
    public WhiteList whiteList;
    /**
     * Null when a required blacklist part is missing or nothing usable was parsed; see
     * buildBlackList.
     */
    public BlackList blackList;

    /**
     * A malformed argument is caught inside its builder, which leaves the matching field null
     * instead of throwing.
     */
    public BlackWhiteList(String whiteList, String blackList) {
        buildWhiteList(whiteList);
        buildBlackList(blackList);
    }

    private void buildBlackList(String blackList) {
        JSONObject jsonBlackList = null;
        // Any parse failure is caught broadly, so invalid text yields a null blacklist rather than
        // an exception.
        try {
            jsonBlackList = new JSONObject(blackList);
        } catch (Exception e) {
            this.blackList = null;
            return;
        }

        // Both top-level arrays must be present; a missing or non-array virus_data or virus_desc
        // ends the build with a null blacklist.
        JSONArray virusData = null;
        try {
            virusData = jsonBlackList.getJSONArray(VIRUS_DATA);
        } catch (JSONException e) {
            this.blackList = null;
            return;
        }

        JSONArray virusDesc = null;
        try {
            virusDesc = jsonBlackList.getJSONArray(VIRUS_DESC);
        } catch (JSONException e) {
            this.blackList = null;
            return;
        }


        // An empty description array also ends the build, because detection entries resolve their
        // names only through these descriptions.
        if (virusDesc == null || virusDesc.length() <= 0) {
            this.blackList = null;
            return;
        }

        // Maps threat name to ThreatDes; a later description with the same name replaces the
        // earlier one.
        Map threatDesMap = new HashMap();
        //build threat des map; entries with a missing name or rating or a bad privacy/risk item are skipped
        for (int i = 0; i < virusDesc.length(); i++) {
            // Elements that are not JSON objects are skipped.
            JSONObject virusDesJson = null;
            try {
                virusDesJson = virusDesc.getJSONObject(i);
            } catch (JSONException e) {
                continue;
            }
            // Any exception in this block, such as a missing name or rating or a rating that is
            // not an integer, drops only this description.
            try {
                ThreatDes threatDes = new ThreatDes();
                threatDes.name = virusDesJson.getString(VIRUS_DES_NAME);
                // The rating is read as a string and parsed as an int, so "3" is accepted while
                // text like "high" drops the description.
                int rating = Integer.parseInt(virusDesJson.getString(VIRUS_DES_RATING));
                // Only 2, 3 and 4 have names; any other number, such as 1, leaves the rating null,
                // which ratingToEnum(String) later reads as SAFE.
                String s_rating = pauseRating(rating);
                threatDes.rating = s_rating;
                // Privacy and risk arrays are optional; when absent or empty the ThreatDes field
                // is left unassigned.
                JSONArray jsonPrivacyArr = null;
                try {
                    jsonPrivacyArr = virusDesJson.getJSONArray(VIRUS_DES_PRIVACY);
                } catch (JSONException e) {

                }
                if (jsonPrivacyArr != null && jsonPrivacyArr.length() > 0) {
                    List<String> privacyList = new ArrayList<String>();
                    for (int k = 0; k < jsonPrivacyArr.length(); k++) {
                        // A failing getString here is caught only by the outer handler, so one bad
                        // element drops the whole description.
                        String privacy = jsonPrivacyArr.getString(k);
                        privacyList.add(privacy);
                    }
                    threatDes.privacy = privacyList;
                }
                JSONArray jsonRisk = null;
                try {
                    jsonRisk = virusDesJson.getJSONArray(VIRUS_DES_RISK);
                } catch (JSONException e) {

                }
                if (jsonRisk != null && jsonRisk.length() > 0) {
                    List<String> riskList = new ArrayList<String>();
                    for (int k = 0; k < jsonRisk.length(); k++) {
                        String risk = jsonRisk.getString(k);
                        riskList.add(risk);
                    }
                    threatDes.risk = riskList;
                }
                // The description text is optional and left unassigned when missing.
                try {
                    threatDes.description = virusDesJson.getString(VIRUS_DES_DES);
                } catch (JSONException e) {
                    //do nothing
                }
                threatDesMap.put(threatDes.name, threatDes);
            } catch (Exception e) {
                //do nothing
            }

        }//end of build threat des map

        // With no usable description no detection could resolve a name, so the blacklist stays
        // null.
        if (threatDesMap.size() <= 0) {
            this.blackList = null;
            return;
        }
        // An empty virus_data array also yields a null blacklist.
        if (virusData == null || virusData.length() <= 0) {
            this.blackList = null;
            return;
        }
        // Keyed by the sf_md5, pkg_name and cert_md5 strings, each holding a FileScanResult; a
        // repeated key keeps the last entry.
        Map sfMap = new HashMap();
        Map pkgNameMap = new HashMap();
        Map certMap = new HashMap();

        //map sf_md5, pkg_name and cert_md5 to results built from virus_desc
        for (int i = 0; i < virusData.length(); i++) {
            JSONObject dataJson = null;
            try {
                dataJson = virusData.getJSONObject(i);
            } catch (JSONException e) {
                continue;
            }

            // AppInfo only carries the level and matched threats here; its path is never set, so
            // each resulting FileScanResult has a null path.
            AppInfo appInfo = new AppInfo();
            try {
                // level must parse as an integer; otherwise the entry is skipped before any map is
                // touched.
                String rating = dataJson.getString(VIRUS_DATA_LEVEL);
                appInfo.appLevel = Integer.valueOf(rating);
            } catch (Exception e) {
                continue;
            }
            // A missing names array is only logged, and the check below then ignores the entry.
            JSONArray malwareNamesArr = null;
            try {
                malwareNamesArr = dataJson.getJSONArray(VIRUS_DATA_NAMES);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Entries with no names array, or an empty one, never reach the maps.
            if (malwareNamesArr != null && malwareNamesArr.length() > 0) {
                appInfo.malwareNames = new ArrayList<String>();
                //build local scan threats from the named descriptions
                appInfo.malwareList = new ArrayList<ThreatDes>();
                // Names without a matching description are dropped; if none match, the entry is
                // still stored with an empty threat list and a grade from level alone.
                for (int j = 0; j < malwareNamesArr.length(); j++) {
                    String name = null;
                    try {
                        name = malwareNamesArr.getString(j);
                        ThreatDes curDes = (ThreatDes) threatDesMap.get(name);
                        if (curDes != null) {
                            appInfo.malwareList.add(curDes);
                            appInfo.malwareNames.add(curDes.name);
                        }
                    } catch (JSONException e) {
                        //do nothing
                    }
                }
                //end of build local scan threats
                String sf_md5 = null;
                // Each key is optional, so one entry may land in zero, one, two or all three maps.
                try {
                    sf_md5 = dataJson.getString(VIRUS_DATA_SF_MD5);
                } catch (JSONException e) {
                    //do nothing
                }
                if (sf_md5 != null) {
                    // appInfoToResult runs once per key, so the maps hold separate FileScanResult
                    // objects built from the same entry.
                    sfMap.put(sf_md5, this.appInfoToResult(appInfo));
                }
                String pkgName = null;
                try {
                    pkgName = dataJson.getString(VIRUS_DATA_PKG_NAME);
                } catch (JSONException e) {
                    //do nothing
                }
                if (pkgName != null) {
                    pkgNameMap.put(pkgName, this.appInfoToResult(appInfo));
                }

                String cert_md5 = null;
                try {
                    cert_md5 = dataJson.getString(VIRUS_DATA_CERT_MD5);
                } catch (JSONException e) {
                    //do nothing
                }
                if (cert_md5 != null) {
                    certMap.put(cert_md5, this.appInfoToResult(appInfo));
                }
            }
        }
        // The blacklist is published when at least one map has an entry; the other maps may be
        // empty but are not null.
        if (sfMap.size() <= 0 && pkgNameMap.size() <= 0 && certMap.size() <= 0) {
            this.blackList = null;
            return;
        }
        this.blackList = new BlackList();
        this.blackList.sfMap = sfMap;
        this.blackList.pkgMap = pkgNameMap;
        this.blackList.certMap = certMap;
    }

    /**
     * Converts a parsed entry to a FileScanResult with result code 1 and no JSON text; the overall
     * grade comes from the numeric level and each ThreatDes becomes one FileScanResultThreatInfo.
     * Example: level 4 with one description rated 3 gives MALICIOUS overall and HIGH_RISK for that
     * threat, since 3 became "HighRisk" in pauseRating.
     */
    private FileScanResult appInfoToResult(AppInfo appInfo) {
        FileScanResult result = new FileScanResult(appInfo.apkPath, 1, null);
        // The int overload maps 1 through 4 and returns UNKNOWN for anything else, such as level 0
        // or 5.
        result.riskGrade = ratingToEnum(appInfo.appLevel);
        Iterator it_t = appInfo.malwareList.iterator();
        while (it_t.hasNext()) {
            ThreatDes threatDes = (ThreatDes) it_t.next();
            if (result.threatInfos == null) {
                result.threatInfos = new ArrayList<FileScanResultThreatInfo>();
            }
            FileScanResultThreatInfo fileScanResultThreatInfo = new FileScanResultThreatInfo();
            fileScanResultThreatInfo.name = threatDes.name;
            // threatDes.rating is a String, so the static overload is used and an unnamed rating
            // becomes SAFE rather than UNKNOWN.
            fileScanResultThreatInfo.rating = ratingToEnum(threatDes.rating);
            fileScanResultThreatInfo.description = threatDes.description;

            // These checks create the lists only if the FileScanResultThreatInfo constructor left
            // them null.
            if (fileScanResultThreatInfo.privacies == null) {
                fileScanResultThreatInfo.privacies = new ArrayList<LocalScanEngineConstant.PrivacyType>();
            }
            if (fileScanResultThreatInfo.risks == null) {
                fileScanResultThreatInfo.risks = new ArrayList<LocalScanEngineConstant.Risk>();
            }

            // Duplicates are collapsed through contains; a string that prevacyToEnum does not
            // recognise becomes null, so the list can hold at most one null entry.
            for (String temPrivacy : threatDes.privacy) {
                PrivacyType privacy = prevacyToEnum(temPrivacy);
                if (!fileScanResultThreatInfo.privacies.contains(privacy)) {
                    fileScanResultThreatInfo.privacies.add(privacy);
                }
            }
            // Same de-duplication for risks, with unknown names also mapping to null.
            for (String temRisk : threatDes.risk) {
                Risk risk = riskToEnum(temRisk);
                if (!fileScanResultThreatInfo.risks.contains(risk)) {
                    fileScanResultThreatInfo.risks.add(risk);
                }
            }

            result.threatInfos.add(fileScanResultThreatInfo);
        }
        return result;
    }

    /**
     * Turns a numeric description rating into the text ratingToEnum(String) understands: 2, 3 and
     * 4 only, null otherwise.
     */
    private String pauseRating(int rating) {
        String strRating = null;
        switch (rating) {
            case 2:
                strRating = "LowRisk";
                break;
            case 3:
                strRating = "HighRisk";
                break;
            case 4:
                strRating = "Malicious";
                break;
            default:
                break;
        }
        return strRating;
    }

    /**
     * Only a failed parse of the whole string gives a null whitelist; each key is optional, and an
     * absent, non-array or empty array leaves its list null.
     */
    private void buildWhiteList(String whiteList) {
        //build json
        JSONObject jsonWhiteList = null;
        try {
            jsonWhiteList = new JSONObject(whiteList);
        } catch (Exception e) {
            this.whiteList = null;
            return;
        }

        JSONArray jsonSfMd5List = null;
        try {
            jsonSfMd5List = jsonWhiteList.getJSONArray(WHITE_LIST_SF);
        } catch (JSONException e) {
            //do no thing
        }
        List<String> sfMd5List = null;
        if (jsonSfMd5List != null && jsonSfMd5List.length() > 0) {
            sfMd5List = new ArrayList<String>();
            for (int i = 0; i < jsonSfMd5List.length(); i++) {
                try {
                    // Elements that getString rejects are skipped one by one, unlike in
                    // buildBlackList.
                    String md5 = jsonSfMd5List.getString(i);
                    sfMd5List.add(md5);
                } catch (JSONException e) {
                    //do nothing
                }
            }
        }


        JSONArray jsonPkgList = null;
        try {
            jsonPkgList = jsonWhiteList.getJSONArray(WHITE_LIST_PKG);
        } catch (JSONException e) {
            //do no thing
        }
        List<String> pkgList = null;
        if (jsonPkgList != null && jsonPkgList.length() > 0) {
            pkgList = new ArrayList<String>();
            for (int i = 0; i < jsonPkgList.length(); i++) {
                try {
                    String packName = jsonPkgList.getString(i);
                    pkgList.add(packName);
                } catch (JSONException e) {
                    //do nothing
                }
            }
        }

        JSONArray jsonCertList = null;
        try {
            jsonCertList = jsonWhiteList.getJSONArray(WHITE_LIST_CERT);
        } catch (JSONException e) {
            //do no thing
        }
        List<String> certList = null;
        if (jsonCertList != null && jsonCertList.length() > 0) {
            certList = new ArrayList<String>();
            for (int i = 0; i < jsonCertList.length(); i++) {
                try {
                    String certMd5 = jsonCertList.getString(i);
                    certList.add(certMd5);
                } catch (JSONException e) {
                    //do nothing
                }
            }
        }
        // Reached whenever the JSON parsed, even if all three lists are null.
        this.whiteList = new WhiteList();
        this.whiteList.sfStrings = sfMd5List;
        this.whiteList.pkgStrings = pkgList;
        this.whiteList.certStrings = certList;
    }

    /**
     * Case-insensitive match of privacy names; anything else, including null, returns null.
     */
    private PrivacyType prevacyToEnum(String privacy) {
        if ("BookMark".equalsIgnoreCase(privacy)) {
            return PrivacyType.BOOK_MARK;
        } else if ("Location".equalsIgnoreCase(privacy)) {
            return PrivacyType.LOCATION;
        } else if ("SMS".equalsIgnoreCase(privacy)) {
            return PrivacyType.SMS;
        } else if ("Audio/Video".equalsIgnoreCase(privacy)) {
            return PrivacyType.AUDIO_VIDEO;
        } else if ("Contact".equalsIgnoreCase(privacy)) {
            return PrivacyType.CONTACT;
        } else if ("Calendar".equalsIgnoreCase(privacy)) {
            return PrivacyType.CALENDAR;
        } else if ("Identity".equalsIgnoreCase(privacy)) {
            return PrivacyType.IDENTITY;
        }
        return null;
    }

    /**
     * Same scheme for risk names: case-insensitive, with null for unknown input.
     */
    private Risk riskToEnum(String risk) {
        if ("Privacy".equalsIgnoreCase(risk)) {
            return Risk.PRIVACY;
        } else if ("Payment".equalsIgnoreCase(risk)) {
            return Risk.PAYMENT;
        } else if ("Remote".equalsIgnoreCase(risk)) {
            return Risk.REMOTE;
        } else if ("Spread".equalsIgnoreCase(risk)) {
            return Risk.SPREAD;
        } else if ("Expense".equalsIgnoreCase(risk)) {
            return Risk.EXPENSE;
        } else if ("System".equalsIgnoreCase(risk)) {
            return Risk.SYSTEM;
        } else if ("Fraud".equalsIgnoreCase(risk)) {
            return Risk.FRAUD;
        } else if ("Rogue".equalsIgnoreCase(risk)) {
            return Risk.ROGUE;
        }
        return null;
    }

    /**
     * Grade for a numeric detection level: 4 MALICIOUS, 3 HIGH_RISK, 2 LOW_RISK, 1 SAFE, anything
     * else UNKNOWN.
     */
    private RiskGrade ratingToEnum(int rating) {
        if (4 == rating) {
            return RiskGrade.MALICIOUS;
        } else if (3 == rating) {
            return RiskGrade.HIGH_RISK;
        } else if (2 == rating) {
            return RiskGrade.LOW_RISK;
        } else if (1 == rating) {
            return RiskGrade.SAFE;
        }
        return RiskGrade.UNKNOWN;
    }

    /**
     * Case-insensitive grade for a threat rating text; unlike the int overload it falls back to
     * SAFE, so "lowrisk" gives LOW_RISK while null or "Unknown" gives SAFE.
     */
    public static RiskGrade ratingToEnum(String rating) {
        if ("Malicious".equalsIgnoreCase(rating)) {
            return RiskGrade.MALICIOUS;
        } else if ("HighRisk".equalsIgnoreCase(rating)) {
            return RiskGrade.HIGH_RISK;
        } else if ("LowRisk".equalsIgnoreCase(rating)) {
            return RiskGrade.LOW_RISK;
        }
        return RiskGrade.SAFE;
    }
}
