package com.baidu.bair.impl.system;

/**
 * Miscellaneous number parsing helpers.
 */
public final class NumberParser {
	/**
	 * Parse a given String by finds the first subset of serial numbers as int
	 * value or return defaultValue if no value can be parsed.
	 * 
	 * @param str
	 *            the string to parse
	 * @param defaultValue
	 *            value to return if no valid value can be parsed from the
	 *            string
	 * @return the parsed value or default value
	 */
	public static int parseFirstInt(final String str, final int defaultValue) {
		// A null str throws here rather than returning defaultValue.
		final int strLen = str.length();
		int index = 0;
		for (; index < strLen; ++index) {
			final char ch = str.charAt(index);
			if (ch >= '0' && ch <= '9') {
				// found first serial number, break
				break;
			}
		}
		if (index >= strLen) {
			// no digit in the string
			return defaultValue;
		}
		// digit runs too long for an int fail to parse and yield the default
		int lastIndex = index + 1;
		for (; lastIndex < strLen; ++lastIndex) {
			final char ch = str.charAt(lastIndex);
			if (ch < '0' || ch > '9') {
				break;
			}
		}
		// A run like "99999999999" overflows int, so defaultValue is returned. Signs are never
		// included, so the result is never negative unless it is defaultValue.
		try {
			return Integer.parseInt(str.substring(index, lastIndex));
		} catch (final NumberFormatException nfe) {
			return defaultValue;
		}
	}

	/**
	 * Parse String value by integer.parseInt. If fail to parse, return the
	 * default value.
	 * 
	 * @param str
	 * @param defaultValue
	 * @return
	 */
	public static int parseIntOrDefault(final String str, final int defaultValue) {
		int resultValue = defaultValue;
		try {
			// Null, empty, blank or out-of-range input all return defaultValue.
			resultValue = Integer.parseInt(str);
		} catch (final Exception e) {
			;
		}
		return resultValue;
	}

	/**
	 * Parse String value by long.parseLong. If fail to parse, return the
	 * default value.
	 * 
	 * @param str
	 * @param defaultValue
	 * @return
	 */
	public static long parseLongOrDefault(final String str,
			final long defaultValue) {
		long resultValue = defaultValue;
		try {
			resultValue = Long.parseLong(str);
		} catch (final Exception e) {
			;
		}
		return resultValue;
	}

	/**
	 * Tests whether a char is not allowed while processing xml.
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isInvalidXmlChar(final char c) {
		// Returns true for chars outside the allowed XML ranges: tab, newline, carriage return,
		// 0x20-0xD7FF and 0xE000-0xFFFD. It returns false for 0.
		return c != 0 && c != 0x9 && c != 0xA && c != 0xD
				&& (c < 0x20 || c > 0xD7FF) && (c < 0xE000 || c > 0xFFFD)
				&& (c < 0x10000 || c > 0x10FFFF);
	}
}
