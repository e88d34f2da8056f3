package com.baidu.dusecurity.module.trojan;

/**
 * 流氓软件样式定义
 */
public final class TrojanStyle {
    public static int STYLE_PRIMARY = 1;
    public static int STYLE_SECONDARY = 2;
    /**
     * This has the same value as STYLE_SECONDARY, so code comparing the two styles cannot tell
     * them apart.
     */
    public static int STYLE_TERTIARY = 2;
    /**
     * These are packed ARGB ints; the translucent variants keep the same RGB with a lower alpha
     * byte.
     */
    public static int ORANGE_DARK = -3577304;
    public static int ORANGE_LIGHT = -1534662;
    public static int ORANGE_DARK_TRANSLUCENT = -1714853336;
    public static int ORANGE_LIGHT_TRANSLUCENT = -1712810694;
    public static int BLUE_DARK = -12501847;
    public static int BLUE_LIGHT = -11768622;
    public static int BLUE_DARK_TRANSLUCENT = -1723777879;
    public static int BLUE_LIGHT_TRANSLUCENT = -1723044654;
    public static int RED_DARK = -4837829;
    public static int RED_LIGHT = -3260852;
    public static int RED_DARK_TRANSLUCENT = -1716113861;
    public static int RED_LIGHT_TRANSLUCENT = -1714536884;
    public static float ALPHA_FACTOR = .88f;
}
