/*
 * Defines the integer state and event ids, including IN_UPDATE_SCANPAGE_CANCEL_ANIMA_FINISH, which
 * travels through ChangeStateCommand. All ids derive from TROJAN_STATE_ID (1000) in four bands:
 * page states at 1101 to 1125, inputs at 1201 to 1214, update events at 1301 to 1335, and a
 * further group at 1600 to 1628. The bands do not overlap, and within each band every offset is
 * used once, so each constant is distinct. Declaration order does not follow the numbers in
 * several places.
 */
package com.baidu.dusecurity.module.trojan.state;

public class TrojanStatePublic {
    /**
     * Root of every id below. Changing it shifts all constants at once, since each is derived from
     * it directly or through TROJAN_PAGE_STATE, TROJAN_STATE_ID_INPUT or TROJAN_STATE_ID_UPDATE.
     */
    public static final int TROJAN_STATE_ID = 1000;

    /**
     * 1600, the lowest id of its group; the 6xx offsets that follow (1601 to 1628) continue from
     * this value.
     */
    public static final int TROJAN_NEW_STATE = TROJAN_STATE_ID + 600;

    /**
     * Offsets 601 to 621 run in declaration order; for example, UPDATE_FINISHPAGE_ONRESUME = 1000
     * + 608 = 1608.
     */
    public static final int UPDATE_HOMEPAGE_SCAN_ANIMA_END = TROJAN_STATE_ID + 601;
    public static final int UPDATE_HOMEPAGE_DETAIL_ANIMA_END = TROJAN_STATE_ID + 602;
    public static final int UPDATE_HOMEPAGE_ONNEWINTENT_FROM_GUIDEPAGE = TROJAN_STATE_ID + 603;
    public static final int UPDATE_HOMEPAGE_ONNEWINTENT_FROM_SCANPAGE = TROJAN_STATE_ID + 604;
    public static final int UPDATE_HOMEPAGE_ONRESUME = TROJAN_STATE_ID + 605;
    public static final int UPDATE_HOMEPAGE_ONCREATE_NOGUIDE = TROJAN_STATE_ID + 606;
    public static final int UPDATE_HOMEPAGE_ONPAUSE = TROJAN_STATE_ID + 607;
    public static final int UPDATE_FINISHPAGE_ONRESUME = TROJAN_STATE_ID + 608;
    public static final int UPDATE_SCANAPP_FINISHPAGE_INGORE_ONE = TROJAN_STATE_ID + 609;
    public static final int UPDATE_SCANAPP_FINISHPAGE_INGORE_ALL = TROJAN_STATE_ID + 610;
    public static final int UPDATE_SCANAPP_FINISHPAGE_UNINSTALL_ONE = TROJAN_STATE_ID + 611;
    public static final int UPDATE_SCANAPP_FINISHPAGE_UNINSTALL_ALL = TROJAN_STATE_ID + 612;
    public static final int UPDATE_SCANAPP_FINISHPAGE_UNDO = TROJAN_STATE_ID + 613;
    public static final int UPDATE_SCANAPP_FINISHPAGE_RETRY = TROJAN_STATE_ID + 614;
    public static final int UPDATE_SCANAPP_FINISHPAGE_INGORE_FAIL = TROJAN_STATE_ID + 615;
    public static final int IN_UPDATE_HOMEPAGE_IGNORE_ALL = TROJAN_STATE_ID + 616;
    public static final int IN_UPDATE_HOMEPAGE_UNINSTALL_ALL = TROJAN_STATE_ID + 617;
    public static final int UPDATE_FINISHPAGE_ONPAUSE = TROJAN_STATE_ID + 618;
    public static final int UPDATE_FINISHPAGE_ONDESTROY = TROJAN_STATE_ID + 619;
    public static final int UPDATE_HOMEHPAGE_ONDESTROY = TROJAN_STATE_ID + 620;
    public static final int UPDATE_SCANPAGE_ONDESTROY = TROJAN_STATE_ID + 621;

    /**
     * Offsets 622 to 626 continue the sequence; 627 and 628 are declared below in reverse order.
     */
    public static final int IN_AD_DOWNLOAD = TROJAN_STATE_ID + 622;
    public static final int IN_BUTTON_SCANACTIVITY_BACK = TROJAN_STATE_ID + 623;
    public static final int IN_UPDATE_SCAN_APP_CANCELED = TROJAN_STATE_ID + 624;
    public static final int IN_UPDATE_SCAN_SD_CANCELED = TROJAN_STATE_ID + 625;
    public static final int IN_UPDATE_HOMEPAGE_ANIMA_FINISH = TROJAN_STATE_ID + 626;

    /**
     * 1628, declared before the 1627 constant below; a new id in this group has to take offset 629
     * or higher to stay unique.
     */
    public static final int UPDATE_HOMEPAGE_ONNEWINTENT_NOTIFICATION = TROJAN_STATE_ID + 628;

    /**
     * 1627, the command the scan-page cancel-animation state sends from its enter().
     */
    public static final int IN_UPDATE_SCANPAGE_CANCEL_ANIMA_FINISH = TROJAN_STATE_ID + 627;

    /**
     * Bases for the input (1200) and update (1300) bands. Only offsets of 1 or more are used, so
     * neither base equals any id.
     */
    public static final int TROJAN_STATE_ID_INPUT = TROJAN_STATE_ID + 200;
    public static final int TROJAN_STATE_ID_UPDATE = TROJAN_STATE_ID + 300;

    /**
     * 1100. Page states use offsets 1 to 25, from 1101 for TROJAN_HOMEPAGE_SCAN_STATE up to 1125
     * for TROJAN_SCANCANCEL_UNINSTALL_ALL_STATE, all below the input base at 1200.
     */
    public static final int TROJAN_PAGE_STATE = TROJAN_STATE_ID + 100;
    public static final int TROJAN_HOMEPAGE_SCAN_STATE = TROJAN_PAGE_STATE + 1;
    public static final int TROJAN_HOMEPAGE_SAFE_STATE = TROJAN_PAGE_STATE + 2;
    public static final int TROJAN_HOMEPAGE_FINISH_DANGER_STATE = TROJAN_PAGE_STATE + 3;
    public static final int TROJAN_HOMEPAGE_CANCEL_DANGER_STATE = TROJAN_PAGE_STATE + 4;
    public static final int TROJAN_SCANPAGE_SCANAPP_STATE = TROJAN_PAGE_STATE + 5;
    public static final int TROJAN_SCANPAGE_SCANSD_STATE = TROJAN_PAGE_STATE + 6;
    public static final int TROJAN_FINISHPAGE_SCANAPPTOFINISH_STATE = TROJAN_PAGE_STATE + 7;
    public static final int TROJAN_FINISHPAGE_SCANSDTOFINISH_STATE = TROJAN_PAGE_STATE + 8;
    public static final int TROJAN_FINISHPAGE_DETAILTOFINISH_STATE = TROJAN_PAGE_STATE + 9;
    public static final int TROJAN_HOMEPAGE_ONCREATE_STATE = TROJAN_PAGE_STATE + 10;
    public static final int TROJAN_SCANPAGE_ONCREATE_STATE = TROJAN_PAGE_STATE + 11;
    public static final int TROJAN_SCANPAGE_SCANSD_ONCREATE_STATE = TROJAN_PAGE_STATE + 12;
    public static final int TROJAN_FINISHPAGE_ONCREATE_STATE = TROJAN_PAGE_STATE + 13;
    public static final int TROJAN_HOMEPAGE_ENTER_STATE = TROJAN_PAGE_STATE + 14;
    public static final int TROJAN_SCANNINGPAGE_ENTER_STATE = TROJAN_PAGE_STATE + 15;
    public static final int TROJAN_FINISHGPAGE_ENTER_STATE = TROJAN_PAGE_STATE + 16;
    public static final int TROJAN_HOMEPAGE_RESUME_STATE = TROJAN_PAGE_STATE + 17;
    public static final int TROJAN_HOMEPAGE_SCAN_RESUME_STATE = TROJAN_PAGE_STATE + 18;
    public static final int TROJAN_HOMEPAGE_SAFE_RESUME_STATE = TROJAN_PAGE_STATE + 19;
    public static final int TROJAN_HOMEPAGE_DANGER_RESUME_STATE = TROJAN_PAGE_STATE + 20;

    /**
     * 1121 to 1123, one for each homepage variant named (scan, safe, danger) combined with app
     * scanning.
     */
    public static final int TROJAN_HOMEPAGESCAN_SCANNINGAPP_STATE = TROJAN_PAGE_STATE + 21;
    public static final int TROJAN_HOMEPAGESAFE_SCANNINGAPP_STATE = TROJAN_PAGE_STATE + 22;
    public static final int TROJAN_HOMEPAGEDANGER_SCANNINGAPP_STATE = TROJAN_PAGE_STATE + 23;

    public static final int TROJAN_SCANFINISH_UNINSTALL_ALL_STATE = TROJAN_PAGE_STATE + 24;
    public static final int TROJAN_SCANCANCEL_UNINSTALL_ALL_STATE = TROJAN_PAGE_STATE + 25;

    /**
     * Input events take 1201 to 1214.
     */
    public static final int IN_BUTTON_SCAN = TROJAN_STATE_ID_INPUT + 1;
    public static final int IN_BUTTON_DETAIL = TROJAN_STATE_ID_INPUT + 2;
    public static final int IN_BUTTON_SCANNING_BACK = TROJAN_STATE_ID_INPUT + 3;
    public static final int IN_BUTTON_FINISH_BACK = TROJAN_STATE_ID_INPUT + 4;
    public static final int IN_BUTTON_SD_SCAN = TROJAN_STATE_ID_INPUT + 5;
    public static final int IN_BUTTON_DONE = TROJAN_STATE_ID_INPUT + 6;
    public static final int IN_UPDATE_RISKCHANGE = TROJAN_STATE_ID_INPUT + 7;
    public static final int IN_UPDATE_INGORE_ALL = TROJAN_STATE_ID_INPUT + 8;
    public static final int IN_UPDATE_UNINSTALL_ALL = TROJAN_STATE_ID_INPUT + 9;
    public static final int IN_UPDATE_UNDO_IGNORE = TROJAN_STATE_ID_INPUT + 10;
    /**
     * Declared out of order: SHOW_DONE_VIEW is 1213, HOMESCREEN_BACK 1212 and MAINMENU 1211. The
     * next free input id is offset 15 (1215), since HOMEKEY_DOWN holds 14.
     */
    public static final int IN_UPDATE_SHOW_DONE_VIEW = TROJAN_STATE_ID_INPUT + 13;
    public static final int IN_BUTTON_HOMESCREEN_BACK = TROJAN_STATE_ID_INPUT + 12;
    public static final int IN_BUTTON_MAINMENU = TROJAN_STATE_ID_INPUT + 11;

    public static final int IN_BUTTON_HOMEKEY_DOWN = TROJAN_STATE_ID_INPUT + 14;

    /**
     * Update events use offsets 1 to 35 from 1300, each exactly once, but the declaration order is
     * mixed, so check the numbers rather than the position before adding one; the next free value
     * is 1336.
     */
    public static final int IN_UPDATE_SCANNING_APP_NORISK = TROJAN_STATE_ID_UPDATE + 1;
    public static final int IN_UPDATE_SCANNING_APP_HAVERISK = TROJAN_STATE_ID_UPDATE + 2;
    public static final int IN_UPDATE_SCANNING_APP_FINISH_NORISK = TROJAN_STATE_ID_UPDATE + 3;
    public static final int IN_UPDATE_SCANNING_APP_FINISH_HAVERISK = TROJAN_STATE_ID_UPDATE + 4;
    public static final int IN_UPDATE_SCANNING_SD_HAVERISK = TROJAN_STATE_ID_UPDATE + 6;
    public static final int IN_UPDATE_HOMEPAGE_NULLSTATE = TROJAN_STATE_ID_UPDATE + 9;
    public static final int IN_UPDATE_HOMEPAGE_SCANSTATE = TROJAN_STATE_ID_UPDATE + 10;
    public static final int IN_UPDATE_HOMEPAGE_SAFESTATE = TROJAN_STATE_ID_UPDATE + 11;
    public static final int IN_UPDATE_HOMEPAGE_SCANFINISH_DANGERSTATE = TROJAN_STATE_ID_UPDATE + 12;
    public static final int IN_UPDATE_HOMEPAGE_SCANCANCEL_DANGERSTATE = TROJAN_STATE_ID_UPDATE + 13;

    /**
     * The cancel/finish pairs here are swapped: APP_CANCEL_NORISK is 1315 while APP_FINISH_NORISK
     * is 1314, and likewise 1317 and 1316 for the have-risk pair.
     */
    public static final int IN_UPDATE_SCAN_APP_CANCEL_NORISK = TROJAN_STATE_ID_UPDATE + 15;
    public static final int IN_UPDATE_SCAN_APP_FINISH_NORISK = TROJAN_STATE_ID_UPDATE + 14;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_HAVERISK = TROJAN_STATE_ID_UPDATE + 17;
    public static final int IN_UPDATE_SCAN_APP_FINISH_HAVERISK = TROJAN_STATE_ID_UPDATE + 16;
    /**
     * Offsets 7 and 8 fill the gap between SCANNING_SD_HAVERISK (1306) and HOMEPAGE_NULLSTATE
     * (1309).
     */
    public static final int IN_UPDATE_SCAN_APP_CANCEL_SCANNING_SD_NORISK = TROJAN_STATE_ID_UPDATE + 7;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_SCANNING_SD_HAVERISK = TROJAN_STATE_ID_UPDATE + 8;
    /**
     * 1318 to 1325 combine app finish/cancel with SD finish/cancel, each with a no-risk and a
     * have-risk id; for example, APP_CANCEL_SCAN_SD_CANCEL_HAVERISK = 1300 + 25 = 1325.
     */
    public static final int IN_UPDATE_SCAN_APP_FINISH_SCAN_SD_FINISH_NORISK = TROJAN_STATE_ID_UPDATE + 18;
    public static final int IN_UPDATE_SCAN_APP_FINISH_SCAN_SD_FINISH_HAVERISK = TROJAN_STATE_ID_UPDATE + 19;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_SCAN_SD_FINISH_NORISK = TROJAN_STATE_ID_UPDATE + 20;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_SCAN_SD_FINISH_HAVERISK = TROJAN_STATE_ID_UPDATE + 21;
    public static final int IN_UPDATE_SCAN_APP_FINISH_SCAN_SD_CANCEL_NORISK = TROJAN_STATE_ID_UPDATE + 22;
    public static final int IN_UPDATE_SCAN_APP_FINISH_SCAN_SD_CANCEL_HAVERISK = TROJAN_STATE_ID_UPDATE + 23;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_SCAN_SD_CANCEL_NORISK = TROJAN_STATE_ID_UPDATE + 24;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_SCAN_SD_CANCEL_HAVERISK = TROJAN_STATE_ID_UPDATE + 25;
    /**
     * 1305, filling the gap between 1304 and 1306 in the first group.
     */
    public static final int IN_UPDATE_SCAN_APP_FINISH_SCANNING_SD_NORISK = TROJAN_STATE_ID_UPDATE + 5;
    /**
     * In the detail ids, HAVERISK comes before NORISK numerically: finish detail is 1326 (have
     * risk) and 1327 (no risk), and cancel detail is 1328 and 1329.
     */
    public static final int IN_UPDATE_SCAN_APP_FINISH_DETAIL_NORISK = TROJAN_STATE_ID_UPDATE + 27;
    public static final int IN_UPDATE_SCAN_APP_FINISH_DETAIL_HAVERISK = TROJAN_STATE_ID_UPDATE + 26;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_DETAIL_NORISK = TROJAN_STATE_ID_UPDATE + 29;
    public static final int IN_UPDATE_SCAN_APP_CANCEL_DETAIL_HAVERISK = TROJAN_STATE_ID_UPDATE + 28;
    /**
     * 1331 for no risk and 1330 for have risk, the reverse of the 1332/1333 finish pair below.
     */
    public static final int IN_UPDATE_SCANNING_NORISKRISK = TROJAN_STATE_ID_UPDATE + 31;
    public static final int IN_UPDATE_SCANNING_HAVERISK = TROJAN_STATE_ID_UPDATE + 30;
    public static final int IN_UPDATE_SCANFINISH_NORISK = TROJAN_STATE_ID_UPDATE + 32;
    public static final int IN_UPDATE_SCANFINISH_HAVERISK = TROJAN_STATE_ID_UPDATE + 33;
    /**
     * 1334 and 1335 are the highest update ids.
     */
    public static final int IN_UPDATE_APP_SCANFINISH = TROJAN_STATE_ID_UPDATE + 34;
    public static final int IN_UPDATE_SD_SCANFINISH = TROJAN_STATE_ID_UPDATE + 35;
}
