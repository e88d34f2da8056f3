/*
 * Records usage statistics through DataReporter: each report method passes 1002, a fixed stat id
 * and a value to record(). Event methods record a value of 1. Methods that take a type code map it
 * through a switch to one id and record nothing for codes they do not list. Methods that take
 * several counts write them to consecutive ids in argument order. The deep-scan methods add
 * riskOffset to their ids, so setOffset must run before them for a scan type's shift to apply.
 */
package com.baidu.dusecurity.module.trojan.manager;

import com.baidu.security.datareport.DataReporter;

public final class TrojanStatReporter {
	/**
	 * These key strings are public and non-final, and are assigned in the static initializer
	 * below.
	 */
	public static String ONEKEY_SCAN_COUNT;
	public static String DEEP_SCAN_COUNT;
	public static String DEEP_SCAN_SOURCE;
	public static String FROM_ALLSAFE;
	public static String FROM_ALLFIX;

	public static String SCAN_DURATION;

	public static String ONEKEY;
	public static String DEEP;

	public static String SCAN_RESULT;
	public static String ONEKEY_SAFE_APP;
	public static String ONEKEY_DANGER_APP;
	public static String DEEP_SAFE_APK;
	public static String DEEP_DANGER_APK;
	public static String ONEKEY_RISK_LEVEL;
	public static String DEEP_RISK_LEVEL;
	public static String LEVEL_HIGH;
	public static String LEVEL_VICIOUS;
	public static String LEVEL_LOW;

	public static String IGNORE_COUNT;
	public static String UNINSTALL_COUNT;

	public static String SCANNING_CANCEL;
	/**
	 * Added to each id used by the deep-scan methods. It is 0 until setOffset sees a scan type it
	 * knows.
	 */
	private static int riskOffset;

	static {
		ONEKEY_SCAN_COUNT = "UI_ONEKEY_SCAN_COUNT";
		DEEP_SCAN_COUNT = "UI_DEEP_SCAN_COUNT";
		DEEP_SCAN_SOURCE = "UI_DEEP_SCAN_SOURCE";
		FROM_ALLSAFE = "FROM_ALLSAFE";
		FROM_ALLFIX = "FROM_ALLFIX";
		SCANNING_CANCEL = "UI_SCANNING_CANCEL";
		SCAN_DURATION = "UI_SCAN_DURATION";
		ONEKEY = "ONEKEY";
		DEEP = "DEEP";
		SCAN_RESULT = "UI_SCAN_RESULT";
		ONEKEY_SAFE_APP = "ONEKEY_SAFE_APP";
		ONEKEY_DANGER_APP = "ONEKEY_DANGER_APP";
		DEEP_SAFE_APK = "DEEP_SAFE_APK";
		DEEP_DANGER_APK = "DEEP_DANGER_APK";
		ONEKEY_RISK_LEVEL = "UI_ONEKEY_RISK_LEVEL";
		DEEP_RISK_LEVEL = "UI_DEEP_RISK_LEVEL";
		LEVEL_HIGH = "LEVEL_HIGHT";
		LEVEL_VICIOUS = "LEVEL_VICIOUS";
		LEVEL_LOW = "LEVEL_LOW";
		IGNORE_COUNT = "UI_IGNORE_COUNT";
		UNINSTALL_COUNT = "UI_UNINSTALL_COUNT";
		riskOffset = 0;
	}

	// Shifts the deep scan stat ids for the given scan type.
	public static void setOffset(int scanType) {
		// Scan type 504 sets the offset to 900 and 601 sets it to 800. Any other type leaves the
		// previous offset in place, so the offset is not reset to 0 between scans.
		switch (scanType) {
		case 504: {
			TrojanStatReporter.riskOffset = 900;
			break;
		}

		case 601: {
			TrojanStatReporter.riskOffset = 800;
			break;
		}
		}
	}

	public static void reportOneKeyScanClick() {
		// Each click is recorded as a count of 1.
		DataReporter.instance().record(1002, 10020200, 1);
	}

	public static void reportDeepScanClick() {
		DataReporter.instance().record(1002, 10020300, 1);
	}

	public static void reportDeepScanSource(int nFrom) {
		int stateType = -1;
		// Sources 1, 2 and 3 map to ids 10020400 to 10020402; any other value leaves -1, and
		// nothing is recorded.
		switch (nFrom) {
		case 1: {
			stateType = 10020400;
			break;
		}

		case 2: {
			stateType = 10020401;
			break;
		}

		case 3: {
			stateType = 10020402;
			break;
		}
		}
		if (stateType != -1) {
			DataReporter.instance().record(1002, stateType, 1);
		}
	}

	public static void reportScanCancel() {
		DataReporter.instance().record(1002, 10021801, 1);
	}

	public static void reportOneKeyRiskCounts(int allCount) {
		if (allCount > 0) {
			// Splits the total by truncating 70% of it. For example, allCount 10 gives 7 and 3,
			// and allCount 3 gives 2 (from 2.1) and 1; the full total goes to the third id. A
			// total of zero or less records nothing.
			int appCount = (int) (allCount * 0.7);
			DataReporter.instance().record(1002, 10021901, appCount);
			DataReporter.instance().record(1002, 10021902, allCount - appCount);
			DataReporter.instance().record(1002, 10021903, allCount);
		}
	}

	public static void reportOneKeyResult(int appRiskCount, int appVirusCount,
			int appVulnCount, int safeAppCount, int uncommonAppCount,
			int virusCount, int adCount, int otherVulnCount) {
		DataReporter.instance().record(1002, 10022001, appRiskCount);
		DataReporter.instance().record(1002, 10022002, appVirusCount);
		DataReporter.instance().record(1002, 10022003, appVulnCount);
		DataReporter.instance().record(1002, 10022004, safeAppCount);
		DataReporter.instance().record(1002, 10022005, uncommonAppCount);
		DataReporter.instance().record(1002, 10022006, virusCount);
		DataReporter.instance().record(1002, 10022007, adCount);
		DataReporter.instance().record(1002, 10022008, otherVulnCount);
	}

	public static void reportOneKeyAppLevels(int highLevel, int middleLevel,
			int lowLevel, int anquanLevel, int kexinLevel) {
		DataReporter.instance().record(1002, 10022101, highLevel);
		DataReporter.instance().record(1002, 10022102, middleLevel);
		DataReporter.instance().record(1002, 10022103, lowLevel);
		DataReporter.instance().record(1002, 10022104, anquanLevel);
		DataReporter.instance().record(1002, 10022105, kexinLevel);
	}

	public static void reportOneKeyVulnCounts(int touchVulCount,
			int openDengerVul, int openVulCount, int pwRiskVul, int otherVulCount) {
		DataReporter.instance().record(1002, 10022106,
				touchVulCount);
		DataReporter.instance().record(1002, 10022107,
				openDengerVul);
		DataReporter.instance().record(1002, 10022108,
				openVulCount);
		DataReporter.instance().record(1002, 10022109,
				pwRiskVul);
		DataReporter.instance().record(1002, 10022110,
				otherVulCount);
	}

	public static void reportDeepScanStart() {
		// Example: after setOffset(504) this records id 10022201 + 900 = 10023101; with no offset
		// set it records 10022201.
		DataReporter.instance().record(1002, 10022201 + riskOffset, 1);
	}

	public static void reportDeepRiskCounts(int allCount) {
		if (allCount > 0) {
			// Uses the same truncating 70% split as reportOneKeyRiskCounts, on ids shifted by
			// riskOffset.
			int appCount = (int) (allCount * 0.7);
			DataReporter.instance().record(1002, 10022301 + riskOffset,
					appCount);
			DataReporter.instance().record(1002, 10022302 + riskOffset,
					allCount - appCount);
			DataReporter.instance().record(1002, 10022303 + riskOffset,
					allCount);
		}
	}

	public static void reportDeepScanResult(int appRiskCount,
			int appVirusCount, int appVulnCount, int safeAppCount,
			int uncommonAppCount, int virusCount, int adCount, int otherVulCount) {
		// Writes eight counts to consecutive ids starting at 10022401, each shifted by riskOffset;
		// the argument order decides which id each count lands on.
		DataReporter.instance().record(1002, 10022401 + riskOffset,
				appRiskCount);
		DataReporter.instance().record(1002, 10022402 + riskOffset,
				appVirusCount);
		DataReporter.instance().record(1002, 10022403 + riskOffset,
				appVulnCount);
		DataReporter.instance().record(1002, 10022404 + riskOffset,
				safeAppCount);
		DataReporter.instance().record(1002, 10022405 + riskOffset,
				uncommonAppCount);
		DataReporter.instance().record(1002, 10022406 + riskOffset,
				virusCount);
		DataReporter.instance().record(1002, 10022407 + riskOffset,
				adCount);
		DataReporter.instance().record(1002, 10022408 + riskOffset,
				otherVulCount);
	}

	public static void reportDeepAppLevels(int highLevel, int middleLevel,
			int lowLevel, int anquanLevel, int kexinLevel) {
		// Writes five level counts to 10022501 to 10022505 plus riskOffset; reportDeepVulnCounts
		// continues with the next five ids.
		DataReporter.instance().record(1002, 10022501 + riskOffset, highLevel);
		DataReporter.instance().record(1002, 10022502 + riskOffset,
				middleLevel);
		DataReporter.instance().record(1002, 10022503 + riskOffset, lowLevel);
		DataReporter.instance().record(1002, 10022504 + riskOffset,
				anquanLevel);
		DataReporter.instance().record(1002, 10022505 + riskOffset, kexinLevel);
	}

	public static void reportDeepVulnCounts(int touchVulCount,
			int openDengerVul, int openVulCount, int pwRiskVul, int otherVulCount) {
		DataReporter.instance().record(1002, 10022506 + riskOffset,
				touchVulCount);
		DataReporter.instance().record(1002, 10022507 + riskOffset,
				openDengerVul);
		DataReporter.instance().record(1002, 10022508 + riskOffset,
				openVulCount);
		DataReporter.instance().record(1002, 10022509 + riskOffset,
				pwRiskVul);
		DataReporter.instance().record(1002, 10022510 + riskOffset,
				otherVulCount);
	}

	public static void reportRiskIgnored() {
		DataReporter.instance().record(1002, 10021301, 1);
	}

	public static void reportRiskFixed() {
		DataReporter.instance().record(1002, 10021302, 1);
	}

	public static void reportOneKeyAction(int actionType) {
		int id = -1;
		// Action types 1 to 4 select ids 10021401 to 10021404; other values record nothing.
		switch (actionType) {
		case 1: {
			id = 10021401;
			break;
		}

		case 2: {
			id = 10021402;
			break;
		}

		case 3: {
			id = 10021403;
			break;
		}

		case 4: {
			id = 10021404;
			break;
		}
		}
		if (id != -1) {
			DataReporter.instance().record(1002, id, 1);
		}
	}

	public static void reportDeepAction(int actionType) {
		int id = -1;
		// Action types 1 to 4 select ids 10021501 to 10021504; other values record nothing.
		switch (actionType) {
		case 1: {
			id = 10021501;
			break;
		}

		case 2: {
			id = 10021502;
			break;
		}

		case 3: {
			id = 10021503;
			break;
		}

		case 4: {
			id = 10021504;
			break;
		}
		}
		if (id != -1) {
			DataReporter.instance().record(1002, id, 1);
		}
	}

	public static void reportAppAction(int actionType) {
		int id = -1;
		// Action types 1 to 4 select ids 10021601 to 10021604; other values record nothing.
		switch (actionType) {
		case 1: {
			id = 10021601;
			break;
		}

		case 2: {
			id = 10021602;
			break;
		}

		case 3: {
			id = 10021603;
			break;
		}

		case 4: {
			id = 10021604;
			break;
		}
		}
		if (id != -1) {
			DataReporter.instance().record(1002, id, 1);
		}
	}

	public static void reportAutoFix(int type) {
		int id = -1;
		// Types 1 to 4 select ids 10021701 to 10021704; other values record nothing.
		switch (type) {
		case 1: {
			id = 10021701;
			break;
		}

		case 2: {
			id = 10021702;
			break;
		}

		case 3: {
			id = 10021703;
			break;
		}

		case 4: {
			id = 10021704;
			break;
		}
		}
		if (id != -1) {
			DataReporter.instance().record(1002, id, 1);
		}
	}

	public static void reportResultShown() {
		DataReporter.instance().record(1002, 10023001, 1);
	}

	public static void reportDetailOpened() {
		DataReporter.instance().record(1002, 10023002, 1);
	}

	public static void reportFixClicked() {
		DataReporter.instance().record(1002, 10023003, 1);
	}

	public static void reportTaskDone() {
		DataReporter.instance().record(1002, 10022601, 1);
	}

	public static void reportLevelCounts(int allCount) {
		if (allCount > 0) {
			// Uses the same truncating 70% split as the risk-count methods, on ids starting at
			// 10022701, with no offset.
			int appCount = (int) (allCount * 0.7);
			DataReporter.instance().record(1002, 10022701, appCount);
			DataReporter.instance().record(1002, 10022702, allCount - appCount);
			DataReporter.instance().record(1002, 10022703, allCount);
		}
	}

	public static void reportSafeAppResult(int kexinCount, int anquanCount,
			int cangeleiCou, int virusCount, int adCount, int touchVulCount,
			int openVulCount, int otherCount) {
		// Writes each argument in order to the fixed ids 10022801 to 10022808.
		DataReporter.instance().record(1002, 10022801, kexinCount);
		DataReporter.instance().record(1002, 10022802, anquanCount);
		DataReporter.instance().record(1002, 10022803, cangeleiCou);
		DataReporter.instance().record(1002, 10022804, virusCount);
		DataReporter.instance().record(1002, 10022805, adCount);
		DataReporter.instance().record(1002, 10022806, touchVulCount);
		DataReporter.instance().record(1002, 10022807, openVulCount);
		DataReporter.instance().record(1002, 10022808, otherCount);
	}

	public static void reportSafeAppLevels(int kexinCount, int anquanCount,
			int cangeleiCount, int virusCount, int otherLevelCount) {
		// Writes the five counts to 10022901 to 10022905; reportDangerAppLevels uses the five ids
		// that follow.
		DataReporter.instance().record(1002, 10022901, kexinCount);
		DataReporter.instance().record(1002, 10022902, anquanCount);
		DataReporter.instance().record(1002, 10022903, cangeleiCount);
		DataReporter.instance().record(1002, 10022904, virusCount);
		DataReporter.instance().record(1002, 10022905, otherLevelCount);
	}

	public static void reportDangerAppLevels(int kexinCount, int anquanCount,
			int cangeleiCount, int virusCount, int otherLevelCount) {
		DataReporter.instance().record(1002, 10022906, kexinCount);
		DataReporter.instance().record(1002, 10022907, anquanCount);
		DataReporter.instance().record(1002, 10022908, cangeleiCount);
		DataReporter.instance().record(1002, 10022909, virusCount);
		DataReporter.instance().record(1002, 10022910, otherLevelCount);
	}
}
