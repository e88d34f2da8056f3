/*
 * Converts a ThreatInfo scan result, whose fields are integer codes, into a serializable record of
 * enum values and strings. init() fills five static description tables from
 * ThreatInfo.getDescription, indices 0 to 4. Each converter looks a code up in its table and
 * compares the string against the constants declared here to pick an enum value. The tables are
 * shared static state, so init() has to run before the ThreatInfo constructor for any code to map.
 * Until then the rating becomes SAFE and the privacy, risk, style and action lists are empty. A
 * null or empty code array gives a null list rather than an empty one.
 */
package com.baidu.security.scansdk.model;

import com.baidu.security.acs.ThreatInfo;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, so a whole result can be written out, lists included. The privacy, risk and style
 * lists hold enum constants, but the action list holds plain description strings.
 */
public class FileScanResultThreatInfo implements Serializable {

    private static final long serialVersionUID = 1662291241342080330L;

    /**
     * 详细分析信息
     */
    public static final String SECURITY_LEVEL_MALICIOUS = "Malicious";
    /**
     * These strings are compared with equals against the text in the description tables, so they
     * must match that text exactly, including case.
     */
    public static final String SECURITY_LEVEL_HIGH_RISK = "HighRisk";
    public static final String SECURITY_LEVEL_LOW_RISK = "LowRisk";

    /**
     * Seven privacy labels; prevacyToEnum maps each one to the PrivacyType constant of the same
     * meaning.
     */
    public static final String PRIVACY_AUDIO_VIDEO = "Audio/Video";
    public static final String PRIVACY_BOOK_MARK = "BookMark";
    public static final String PRIVACY_CALENDAR = "Calendar";
    public static final String PRIVACY_CONTACT = "Contact";
    public static final String PRIVACY_IDENTITY = "Identity";
    public static final String PRIVACY_LOCATION = "Location";
    public static final String PRIVACY_SMS = "SMS";

    /**
     * Eight risk labels that riskToEnum checks, each tied to one Risk constant.
     */
    public static final String RISK_EXPENSE = "Expense";
    public static final String RISK_FRAUD = "Fraud";
    public static final String RISK_PAYMENT = "Payment";
    public static final String RISK_PRIVACY = "Privacy";
    public static final String RISK_REMOTE = "Remote";
    public static final String RISK_ROGUE = "Rogue";
    public static final String RISK_SPREAD = "Spread";
    public static final String RISK_SYSTEM = "System";

    /**
     * Five ad-style labels; stylesToString drops any description that is not one of these.
     */
    public static final String STYLE_BANNER = "BannerAd";
    public static final String STYLE_NOTIFICATION = "NotificationAd";
    public static final String STYLE_OFFER_WALL = "OfferWallAd";
    public static final String STYLE_POP = "PopAd";
    public static final String STYLE_SHORTCUT = "ShortcutAd";

    /**
     * Only init() assigns these tables. Until it runs they are null, and every converter treats
     * null as an empty description rather than as an error.
     */
    private static String[] sDescRating = null;
    private static String[] sDescPrivacy = null;
    private static String[] sDescRisk = null;
    private static String[] sDescStyle = null;
    private static String[] sDescAction = null;

    /**
     * Neither constructor sets description, so it stays null unless a caller assigns it.
     */
    public String description;
    public String name;
    public LocalScanEngineConstant.RiskGrade rating;
    public List privacies;
    public List risks;
    public List styles;
    public List actions;

    /**
     * Loads the description tables used to map threat codes to their names.
     */
    public static void init() {
        // Index order matters: 0 is rating, 1 privacy, 2 risk, 3 style and 4 action, and each
        // converter reads the table loaded at its index.
        sDescRating = ThreatInfo.getDescription(0);
        sDescPrivacy = ThreatInfo.getDescription(1);
        sDescRisk = ThreatInfo.getDescription(2);
        sDescStyle = ThreatInfo.getDescription(3);
        sDescAction = ThreatInfo.getDescription(4);
    }

    public FileScanResultThreatInfo() {
    }

    /**
     * Copies name as is and converts each code field through the static tables. Without init(), a
     * rating code of 2 yields SAFE whatever that code would otherwise mean.
     */
    public FileScanResultThreatInfo(ThreatInfo info) {
        name = info.name;
        rating = ratingToEnum(info.rating);
        privacies = prevacyToEnum(info.privacies);
        risks = riskToEnum(info.risks);
        styles = stylesToString(info.styles);
        actions = actionsToString(info.actions);
    }

    /**
     * Unlike the other converters, keeps the raw description string instead of an enum. It adds
     * nothing while the action table is missing, so codes {3,5} give an empty list before init()
     * and two strings after it.
     */
    private List actionsToString(int[] actionCodes) {
        List list;
        if (actionCodes != null && actionCodes.length != 0) {
            list = new ArrayList();
            for (int code : actionCodes) {
                if (sDescAction != null && sDescAction.length > 0) {
                    // The code is used as the position in the table loaded from getDescription(4).
                    list.add(sDescAction[code]);
                }
            }
        } else {
            // Null here, not an empty list, so a caller can tell "no codes given" apart from
            // "codes given but none recognised".
            list = null;
        }
        return list;
    }

    private List stylesToString(int[] styleCodes) {
        List list;
        if (styleCodes != null && styleCodes.length != 0) {
            list = new ArrayList();
            for (int code : styleCodes) {
                String desc;
                // A missing table becomes the empty string, which matches no constant, so the code
                // is dropped.
                if (sDescStyle == null) {
                    desc = "";
                } else {
                    desc = sDescStyle[code];
                }
                // Descriptions outside the five ad styles are skipped, so the result can be
                // shorter than the input array.
                if (STYLE_BANNER.equals(desc)) {
                    list.add(LocalScanEngineConstant.Style.BANNER_AD);
                } else if (STYLE_NOTIFICATION.equals(desc)) {
                    list.add(LocalScanEngineConstant.Style.NOTIFICATION_AD);
                } else if (STYLE_OFFER_WALL.equals(desc)) {
                    list.add(LocalScanEngineConstant.Style.OFFER_WALL_AD);
                } else if (STYLE_POP.equals(desc)) {
                    list.add(LocalScanEngineConstant.Style.POP_AD);
                } else if (STYLE_SHORTCUT.equals(desc)) {
                    list.add(LocalScanEngineConstant.Style.SHORTCUT_AD);
                }
            }
        } else {
            list = null;
        }
        return list;
    }

    /**
     * The chained comparisons fall through to SAFE for any description outside the three levels,
     * including the empty string used before init(). For example, if table entry 1 is "HighRisk",
     * ratingToEnum(1) returns HIGH_RISK.
     */
    public static LocalScanEngineConstant.RiskGrade ratingToEnum(int rating) {
        String desc;
        if (sDescRating == null) {
            desc = "";
        } else {
            desc = sDescRating[rating];
        }
        return SECURITY_LEVEL_MALICIOUS.equals(desc) ? LocalScanEngineConstant.RiskGrade.MALICIOUS
                : SECURITY_LEVEL_HIGH_RISK.equals(desc) ? LocalScanEngineConstant.RiskGrade.HIGH_RISK
                : SECURITY_LEVEL_LOW_RISK.equals(desc) ? LocalScanEngineConstant.RiskGrade.LOW_RISK
                : LocalScanEngineConstant.RiskGrade.SAFE;
    }

    /**
     * Same pattern as the style converter: seven privacy strings map to PrivacyType constants,
     * unmatched codes are dropped, and null or empty input gives null.
     */
    private static List prevacyToEnum(int[] privacyCodes) {
        List list;
        if (privacyCodes != null && privacyCodes.length != 0) {
            list = new ArrayList();
            for (int code : privacyCodes) {
                String desc;
                if (sDescPrivacy == null) {
                    desc = "";
                } else {
                    desc = sDescPrivacy[code];
                }
                if (PRIVACY_BOOK_MARK.equals(desc)) {
                    list.add(LocalScanEngineConstant.PrivacyType.BOOK_MARK);
                } else if (PRIVACY_LOCATION.equals(desc)) {
                    list.add(LocalScanEngineConstant.PrivacyType.LOCATION);
                } else if (PRIVACY_SMS.equals(desc)) {
                    list.add(LocalScanEngineConstant.PrivacyType.SMS);
                } else if (PRIVACY_AUDIO_VIDEO.equals(desc)) {
                    list.add(LocalScanEngineConstant.PrivacyType.AUDIO_VIDEO);
                } else if (PRIVACY_CONTACT.equals(desc)) {
                    list.add(LocalScanEngineConstant.PrivacyType.CONTACT);
                } else if (PRIVACY_CALENDAR.equals(desc)) {
                    list.add(LocalScanEngineConstant.PrivacyType.CALENDAR);
                } else if (PRIVACY_IDENTITY.equals(desc)) {
                    list.add(LocalScanEngineConstant.PrivacyType.IDENTITY);
                }
            }
        } else {
            list = null;
        }
        return list;
    }

    /**
     * Maps eight risk strings to Risk constants. The order of the checks does not change the
     * outcome, because each description equals at most one constant.
     */
    private static List riskToEnum(int[] riskCodes) {
        List list;
        if (riskCodes != null && riskCodes.length != 0) {
            list = new ArrayList();
            for (int code : riskCodes) {
                String desc;
                if (sDescRisk == null) {
                    desc = "";
                } else {
                    desc = sDescRisk[code];
                }
                if (RISK_PRIVACY.equals(desc)) {
                    list.add(LocalScanEngineConstant.Risk.PRIVACY);
                } else if (RISK_PAYMENT.equals(desc)) {
                    list.add(LocalScanEngineConstant.Risk.PAYMENT);
                } else if (RISK_REMOTE.equals(desc)) {
                    list.add(LocalScanEngineConstant.Risk.REMOTE);
                } else if (RISK_SPREAD.equals(desc)) {
                    list.add(LocalScanEngineConstant.Risk.SPREAD);
                } else if (RISK_EXPENSE.equals(desc)) {
                    list.add(LocalScanEngineConstant.Risk.EXPENSE);
                } else if (RISK_SYSTEM.equals(desc)) {
                    list.add(LocalScanEngineConstant.Risk.SYSTEM);
                } else if (RISK_FRAUD.equals(desc)) {
                    list.add(LocalScanEngineConstant.Risk.FRAUD);
                } else if (RISK_ROGUE.equals(desc)) {
                    list.add(LocalScanEngineConstant.Risk.ROGUE);
                }
            }
        } else {
            list = null;
        }
        return list;
    }
}
