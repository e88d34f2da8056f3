/*
 * Defines the integer codes that travel as command IDs through the trojan-scan state flow. Every
 * code is an offset from the base 1000, so each group falls in its own hundred: page states from
 * 1100, button and bulk-action inputs from 1200, scan progress and result updates from 1300, and
 * lifecycle and finish-page events from 1600. All members are compile-time constants, so code that
 * compares or switches on them has the numbers inlined.
 */
package com.baidu.dusecurity.module.trojan.trojanstate;

public class TrojanStatePublic {
    // trojan state control
    public static final int TROJAN_STATE_ID = 1000;

    // trojan page STATE
    public static final int TROJAN_PAGE_STATE = TROJAN_STATE_ID + 100;

    /**
     * Page states run from 1101 to 1125 in declaration order, each one more than the line above
     * it; for example, this scan state is 1000 + 101 = 1101.
     */
    public static final int TROJAN_HOMEPAGE_SCAN_STATE = TROJAN_STATE_ID + 101;
    public static final int TROJAN_HOMEPAGE_SAFE_STATE = TROJAN_STATE_ID + 102;
    public static final int TROJAN_HOMEPAGE_FINISH_DANGER_STATE = TROJAN_STATE_ID + 103;
    public static final int TROJAN_HOMEPAGE_CANCEL_DANGER_STATE = TROJAN_STATE_ID + 104;
    public static final int TROJAN_SCANPAGE_SCANAPP_STATE = TROJAN_STATE_ID + 105;
    public static final int TROJAN_SCANPAGE_SCANSD_STATE = TROJAN_STATE_ID + 106;
    public static final int TROJAN_FINISHPAGE_SCANAPPTOFINISH_STATE = TROJAN_STATE_ID + 107;
    public static final int TROJAN_FINISHPAGE_SCANSDTOFINISH_STATE = TROJAN_STATE_ID + 108;
    public static final int TROJAN_FINISHPAGE_DETAILTOFINISH_STATE = TROJAN_STATE_ID + 109;
    /**
     * The ONCREATE, ENTER and RESUME states continue the same run, from 1110 through 1120.
     */
    public static final int TROJAN_HOMEPAGE_ONCREATE_STATE = TROJAN_STATE_ID + 110;
    public static final int TROJAN_SCANPAGE_ONCREATE_STATE = TROJAN_STATE_ID + 111;
    public static final int TROJAN_SCANPAGE_SCANSD_ONCREATE_STATE = TROJAN_STATE_ID + 112;
    public static final int TROJAN_FINISHPAGE_ONCREATE_STATE = TROJAN_STATE_ID + 113;
    public static final int TROJAN_HOMEPAGE_ENTER_STATE = TROJAN_STATE_ID + 114;
    public static final int TROJAN_SCANNINGPAGE_ENTER_STATE = TROJAN_STATE_ID + 115;
    public static final int TROJAN_FINISHGPAGE_ENTER_STATE = TROJAN_STATE_ID + 116;
    public static final int TROJAN_HOMEPAGE_RESUME_STATE = TROJAN_STATE_ID + 117;
    public static final int TROJAN_HOMEPAGE_SCAN_RESUME_STATE = TROJAN_STATE_ID + 118;
    public static final int TROJAN_HOMEPAGE_SAFE_RESUME_STATE = TROJAN_STATE_ID + 119;
    public static final int TROJAN_HOMEPAGE_DANGER_RESUME_STATE = TROJAN_STATE_ID + 120;
    /**
     * Codes 1121 to 1123 pair each homepage state (scan, safe, danger) with the app-scanning
     * state.
     */
    public static final int TROJAN_HOMEPAGESCAN_SCANNINGAPP_STATE = TROJAN_STATE_ID + 121;
    public static final int TROJAN_HOMEPAGESAFE_SCANNINGAPP_STATE = TROJAN_STATE_ID + 122;
    public static final int TROJAN_HOMEPAGEDANGER_SCANNINGAPP_STATE = TROJAN_STATE_ID + 123;
    /**
     * The finish and cancel variants of uninstall-all take 1124 and 1125.
     */
    public static final int TROJAN_SCANFINISH_UNINSTALL_ALL_STATE = TROJAN_STATE_ID + 124;
    public static final int TROJAN_SCANCANCEL_UNINSTALL_ALL_STATE = TROJAN_STATE_ID + 125;

    // BUTTON IN VALUE AND FUNCTION BUTTON
    public static final int TROJAN_STATE_ID_INPUT = TROJAN_STATE_ID + 200;

    /*
     * 首页的按钮逻辑，
     * 扫描的按钮逻辑
     * 扫描结束页面的按钮逻辑
     */
    // button input define
    public static final int IN_BUTTON_SCAN = TROJAN_STATE_ID_INPUT + 1;
    /**
     * Button inputs count up from TROJAN_STATE_ID_INPUT: scan is 1201, detail 1202, scanning back
     * 1203, finish back 1204, SD scan 1205 and done 1206.
     */
    public static final int IN_BUTTON_DETAIL = TROJAN_STATE_ID_INPUT + 2;
    public static final int IN_BUTTON_SCANNING_BACK = TROJAN_STATE_ID_INPUT + 3;
    public static final int IN_BUTTON_FINISH_BACK = TROJAN_STATE_ID_INPUT + 4;
    public static final int IN_BUTTON_SD_SCAN = TROJAN_STATE_ID_INPUT + 5;
    public static final int IN_BUTTON_DONE = TROJAN_STATE_ID_INPUT + 6;
    // 结果修改
    public static final int IN_UPDATE_RISKCHANGE = TROJAN_STATE_ID_INPUT + 7;

    // 忽略所有
    public static final int IN_UPDATE_INGORE_ALL = TROJAN_STATE_ID_INPUT + 8;
    // 卸载所有
    public static final int IN_UPDATE_UNINSTALL_ALL = TROJAN_STATE_ID_INPUT + 9;
    // 恢复忽略
    public static final int IN_UPDATE_UNDO_IGNORE = TROJAN_STATE_ID_INPUT + 10;

    /**
     * The homepage bulk actions jump to 1216 and 1217. They stay apart from the finish-page
     * ignore-all input (1208) and uninstall-all input (1209).
     */
    public static final int IN_UPDATE_HOMEPAGE_IGNORE_ALL = TROJAN_STATE_ID_INPUT + 16;
    public static final int IN_UPDATE_HOMEPAGE_UNINSTALL_ALL = TROJAN_STATE_ID_INPUT + 17;

    /**
     * Declared before the update group but carries the highest base, 1600, which leaves 1300
     * through 1599 to the scan updates.
     */
    public static final int TROJAN_NEW_STATE = TROJAN_STATE_ID + 600;
    // scan state updates
    public static final int TROJAN_STATE_ID_UPDATE = TROJAN_STATE_ID + 300;
    /**
     * Scan updates are 1300 plus a small offset: 1301 and 1302 mean app scanning without and with
     * risk, and 1303 and 1304 mean the app scan finished without or with risk.
     */
    public static final int IN_UPDATE_SCANNING_APP_NORISK = TROJAN_STATE_ID_UPDATE + 1;
    public static final int IN_UPDATE_SCANNING_APP_HAVERISK = TROJAN_STATE_ID_UPDATE + 2;
    public static final int IN_UPDATE_SCANNING_APP_FINISH_NORISK = TROJAN_STATE_ID_UPDATE + 3;
    public static final int IN_UPDATE_SCANNING_APP_FINISH_HAVERISK = TROJAN_STATE_ID_UPDATE + 4;
    /**
     * Codes 1305 to 1308 cover SD scanning after the app scan finished (1305, 1306) or was
     * cancelled (1307, 1308), each split by risk.
     */
    public static final int IN_UPDATE_SCAN_APP_FINISH_SCANNING_SD_NORISK = TROJAN_STATE_ID_UPDATE + 5;
    public static final int IN_UPDATE_SCAN_APP_FINISH_SCANNING_SD_HAVERISK = TROJAN_STATE_ID_UPDATE + 6;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_SCANNING_SD_NORISK = TROJAN_STATE_ID_UPDATE + 7;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_SCANNING_SD_HAVERISK = TROJAN_STATE_ID_UPDATE + 8;

    /**
     * The homepage null state is 1309; the scan, safe, finish-danger and cancel-danger states that
     * follow run from 1310 to 1313.
     */
    public static final int IN_UPDATE_HOMEPAGE_NULLSTATE = TROJAN_STATE_ID_UPDATE + 9;

    public static final int IN_UPDATE_HOMEPAGE_SCANSTATE = TROJAN_STATE_ID_UPDATE + 10;
    public static final int IN_UPDATE_HOMEPAGE_SAFESTATE = TROJAN_STATE_ID_UPDATE + 11;
    public static final int IN_UPDATE_HOMEPAGE_SCANFINISH_DANGERSTATE = TROJAN_STATE_ID_UPDATE + 12;
    public static final int IN_UPDATE_HOMEPAGE_SCANCANCEL_DANGERSTATE = TROJAN_STATE_ID_UPDATE + 13;

    /**
     * Offsets in this block are not in declaration order. Finish results take 14 and 16, and
     * cancel results take 15 and 17, so IN_UPDATE_SCAN_APP_CANCEL_HAVERISK is 1300 + 17 = 1317.
     */
    public static final int IN_UPDATE_SCAN_APP_CANCEL_NORISK = TROJAN_STATE_ID_UPDATE + 15;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_HAVERISK = TROJAN_STATE_ID_UPDATE + 17;
    public static final int IN_UPDATE_SCAN_APP_FINISH_NORISK = TROJAN_STATE_ID_UPDATE + 14;
    public static final int IN_UPDATE_SCAN_APP_FINISH_HAVERISK = TROJAN_STATE_ID_UPDATE + 16;
    /**
     * The detail variants use 1326 to 1329, with each HAVERISK one below its NORISK partner: 1326
     * before 1327, and 1328 before 1329.
     */
    public static final int IN_UPDATE_SCAN_APP_FINISH_DETAIL_NORISK = TROJAN_STATE_ID_UPDATE + 27;
    public static final int IN_UPDATE_SCAN_APP_FINISH_DETAIL_HAVERISK = TROJAN_STATE_ID_UPDATE + 26;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_DETAIL_NORISK = TROJAN_STATE_ID_UPDATE + 29;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_DETAIL_HAVERISK = TROJAN_STATE_ID_UPDATE + 28;
    /**
     * The app-then-SD outcomes fill 1318 to 1325: finish then finish is 1318–1319, cancel then
     * finish 1320–1321, finish then cancel 1322–1323, and cancel then cancel 1324–1325.
     */
    public static final int IN_UPDATE_SCAN_APP_FINISH_SCAN_SD_FINISH_NORISK = TROJAN_STATE_ID_UPDATE + 18;
    public static final int IN_UPDATE_SCAN_APP_FINISH_SCAN_SD_FINISH_HAVERISK = TROJAN_STATE_ID_UPDATE + 19;
    public static final int IN_UPDATE_SCAN_APP_FINISH_SCAN_SD_CANCEL_NORISK = TROJAN_STATE_ID_UPDATE + 22;
    public static final int IN_UPDATE_SCAN_APP_FINISH_SCAN_SD_CANCEL_HAVERISK = TROJAN_STATE_ID_UPDATE + 23;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_SCAN_SD_FINISH_NORISK = TROJAN_STATE_ID_UPDATE + 20;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_SCAN_SD_FINISH_HAVERISK = TROJAN_STATE_ID_UPDATE + 21;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_SCAN_SD_CANCEL_NORISK = TROJAN_STATE_ID_UPDATE + 24;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_SCAN_SD_CANCEL_HAVERISK = TROJAN_STATE_ID_UPDATE + 25;
    // 结束情况
    public static final int IN_UPDATE_SCANNING_NORISKRISK = TROJAN_STATE_ID_UPDATE + 31;
    public static final int IN_UPDATE_SCANNING_HAVERISK = TROJAN_STATE_ID_UPDATE + 30;
    public static final int IN_UPDATE_SCANCANCELED = TROJAN_STATE_ID_UPDATE + 24;
    /**
     * The finished-scan results are 1332 for no risk and 1333 for risk, and the plain finish
     * update below is 1334.
     */
    public static final int IN_UPDATE_SCANFINISH_NORISK = TROJAN_STATE_ID_UPDATE + 32;
    public static final int IN_UPDATE_SCANFINISH_HAVERISK = TROJAN_STATE_ID_UPDATE + 33;

    public static final int IN_UPDATE_SCANFINISH = TROJAN_STATE_ID_UPDATE + 34;

    /**
     * Lifecycle and animation events count from 1600: scan and detail animation ends are 1601 and
     * 1602, and the new intents from the guide page and scan page are 1603 and 1604.
     */
    public static final int UPDATE_HOMEPAGE_SCAN_ANIMA_END = TROJAN_NEW_STATE + 1;
    public static final int UPDATE_HOMEPAGE_DETAIL_ANIMA_END = TROJAN_NEW_STATE + 2;
    public static final int UPDATE_HOMEPAGE_ONNEWINTENT_FROM_GUIDEPAGE = TROJAN_NEW_STATE + 3;
    public static final int UPDATE_HOMEPAGE_ONNEWINTENT_FROM_SCANPAGE = TROJAN_NEW_STATE + 4;
    /**
     * Homepage resume, create-without-guide and pause take 1605 to 1607, and finish-page resume is
     * 1608.
     */
    public static final int UPDATE_HOMEPAGE_ONRESUME = TROJAN_NEW_STATE + 5;
    public static final int UPDATE_HOMEPAGE_ONCREATE_NOGUIDE = TROJAN_NEW_STATE + 6;
    public static final int UPDATE_HOMEPAGE_ONPAUSE = TROJAN_NEW_STATE + 7;
    public static final int UPDATE_FINISHPAGE_ONRESUME = TROJAN_NEW_STATE + 8;
    /**
     * Finish-page actions on scanned apps run from 1609 to 1615: ignore one, ignore all, uninstall
     * one, uninstall all, undo, retry and ignore failure.
     */
    public static final int UPDATE_SCANAPP_FINISHPAGE_INGORE_ONE = TROJAN_NEW_STATE + 9;
    public static final int UPDATE_SCANAPP_FINISHPAGE_INGORE_ALL = TROJAN_NEW_STATE + 10;
    public static final int UPDATE_SCANAPP_FINISHPAGE_UNINSTALL_ONE = TROJAN_NEW_STATE + 11;
    public static final int UPDATE_SCANAPP_FINISHPAGE_UNINSTALL_ALL = TROJAN_NEW_STATE + 12;
    public static final int UPDATE_SCANAPP_FINISHPAGE_UNDO = TROJAN_NEW_STATE + 13;
    public static final int UPDATE_SCANAPP_FINISHPAGE_RETRY = TROJAN_NEW_STATE + 14;
    public static final int UPDATE_SCANAPP_FINISHPAGE_INGORE_FAIL = TROJAN_NEW_STATE + 15;
    /**
     * Numbering resumes at 1618 for finish-page pause, then 1619 to 1621 mark destroy of the
     * finish page, homepage and scan page.
     */
    public static final int UPDATE_FINISHPAGE_ONPAUSE = TROJAN_NEW_STATE + 18;
    public static final int UPDATE_FINISHPAGE_ONDESTROY = TROJAN_NEW_STATE + 19;
    public static final int UPDATE_HOMEHPAGE_ONDESTROY = TROJAN_NEW_STATE + 20;
    public static final int UPDATE_SCANPAGE_ONDESTROY = TROJAN_NEW_STATE + 21;
    /**
     * The ad download event is 1622.
     */
    public static final int IN_AD_DOWNLOAD = TROJAN_NEW_STATE + 22;
    /**
     * This back button sits at 1623 in the 1600 group, unlike the other button inputs, which sit
     * between 1201 and 1206.
     */
    public static final int IN_BUTTON_SCANACTIVITY_BACK = TROJAN_NEW_STATE + 23;

}
