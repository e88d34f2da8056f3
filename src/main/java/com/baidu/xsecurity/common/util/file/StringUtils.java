package com.baidu.xsecurity.common.util.file;

/**
 * String helpers.
 */
public final class StringUtils {
    /** Drops the white space (and no-break spaces) at the start of an app label. */
    public static String trimLeading(String s) {
        int i = 0;
        while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == '\u00a0')) {
            i++;
        }
        return s.substring(i);
    }
}
