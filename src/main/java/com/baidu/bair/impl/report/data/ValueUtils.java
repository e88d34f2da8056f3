/*
 * Helpers for report fields. defaultIfNull substitutes a fallback for null, and parseIntOrZero
 * maps null or "" to 0 but throws on other non-numeric text.
 */
package com.baidu.bair.impl.report.data;

public final class ValueUtils {

	public static Object defaultIfNull(Object value, Object defaultValue) {
		Object resultValue = value;
		boolean isNull = (resultValue == null);
		if (isNull) {
			resultValue = defaultValue;
		}
		return resultValue;
	}

	public static int parseIntOrZero(String str) {
		int resultValue = 0;
		if (str != null && !str.equals("")) {
			resultValue = Integer.valueOf(str);
		}
		return resultValue;
	}
}
