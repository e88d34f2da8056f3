package com.baidu.dusecurity.util;

import android.content.Context;

import com.baidu.dusecurity.hydrogen.R;

/**
 * Maps numeric risk types to localized labels and vulnerability type names to localized names.
 */
public final class RiskLabels {

	/**
	 * Index 0 holds a placeholder so that risk types 1 to 8 index the array directly.
	 */
	private static final int[] maliceTypeNameIds = new int[] {
		0,
		R.string.malice_type_name_with_priority_1_payment,
		R.string.malice_type_name_with_priority_2_expense,
		R.string.malice_type_name_with_priority_3_fraud,
		R.string.malice_type_name_with_priority_4_privacy,
		R.string.malice_type_name_with_priority_5_remote,
		R.string.malice_type_name_with_priority_6_system,
		R.string.malice_type_name_with_priority_7_rogue,
		R.string.malice_type_name_with_priority_8_Spread,
	};

	private static final int[] resultTypeIds = new int[] {
		0,
		R.string.result_card_detail_type_risk_payment,
		R.string.result_card_detail_type_risk_expense,
		R.string.result_card_detail_type_risk_fraud,
		R.string.result_card_detail_type_risk_privacy,
		R.string.result_card_detail_type_risk_remote,
		R.string.result_card_detail_type_risk_system,
		R.string.result_card_detail_type_risk_rogue,
		R.string.result_card_detail_type_risk_spread,
	};

	public static String getRiskTypeName(Context context, int type) {
		// Only types 1 to 8 with a non-null context get a label; type 0, 9 or a negative type
		// returns the empty string. For example, type 3 reads resultTypeIds[3], the fraud label.
		return (type > 0 && type <= 8 && context != null) ? context.getString(resultTypeIds[type]) : "" ;
	}
	
	public static String getVulnName(Context context, String vulnTypeName) {
		String result = "";
		// Case-sensitive substring match, with MASTERKEY checked before FakeID; a name containing
		// neither returns the empty string.
		if (vulnTypeName.contains("MASTERKEY")) {
			result = context.getString(R.string.result_card_detail_type_vuln_masterkey);
		} else if (vulnTypeName.contains("FakeID")) {
			result = context.getString(R.string.result_card_detail_type_vuln_fakeid);
		}
		return result;
	}
}
