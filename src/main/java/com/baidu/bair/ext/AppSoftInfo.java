/*
 * Immutable description of one app that uses the service framework; the caller builds it once and
 * passes it to the framework at start.
 */
package com.baidu.bair.ext;

/**
 * Identity of an app using the service framework: soft id, version, language and supply (channel).
 */
public class AppSoftInfo {
    private final String softid;
    private final String softversion;
    private final String appLang;
    private final String supplyid;

    public AppSoftInfo(String softid, String softversion, String appLang, String supplyid) {
        this.softid = softid;
        this.softversion = softversion;
        this.appLang = appLang;
        this.supplyid = supplyid;
    }

    public String getSoftid() {
        return softid;
    }

    public String getSoftversion() {
        return softversion;
    }

    public String getAppLang() {
        return appLang;
    }

    public String getSupplyid() {
        return supplyid;
    }

    /**
     * Key of this app in maps and persistent config names, built from its id and supply.
     */
    public String getIdentifier() {
        // Joins id and supply with an underscore, e.g. softid "12" and supplyid "3" give "12_3". A
        // null part becomes the text "null".
        return softid + "_" + supplyid;
    }
}
