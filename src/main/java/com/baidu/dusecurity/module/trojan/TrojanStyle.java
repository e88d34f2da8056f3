/*
 * Holds mutable static colors and style values shared by the wave views. It defines named ARGB
 * colors, pairs them into six start/end styles, and keeps the current style, direction and default
 * color selectors.
 */
package com.baidu.dusecurity.module.trojan;

/**
 * 流氓软件样式定义
 */
public final class TrojanStyle {
    /**
     * Style selector values; the direction and current-style fields below start from these.
     */
    public static int STYLE_PRIMARY = 1;
    public static int STYLE_SECONDARY = 2;
    public static int STYLE_TERTIARY = 2;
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
    // Names the wave views read: styles 1/4 orange (4 translucent), 2/5 blue, 3/6 red.
    public static int style1StartColor = ORANGE_LIGHT, style1EndColor = ORANGE_DARK;
    public static int style2StartColor = BLUE_LIGHT, style2EndColor = BLUE_DARK;
    public static int style3StartColor = RED_LIGHT, style3EndColor = RED_DARK;
    public static int style4StartColor = ORANGE_LIGHT_TRANSLUCENT, style4EndColor = ORANGE_DARK_TRANSLUCENT;
    public static int style5StartColor = BLUE_LIGHT_TRANSLUCENT, style5EndColor = BLUE_DARK_TRANSLUCENT;
    public static int style6StartColor = RED_LIGHT_TRANSLUCENT, style6EndColor = RED_DARK_TRANSLUCENT;
    /**
     * These fields are public and not final, so any caller can switch the active style or
     * direction, and readers see the last value written.
     */
    public static int waveDirection = STYLE_PRIMARY, reversedDirection = STYLE_SECONDARY;
    public static int currentStyle = STYLE_PRIMARY, mirroredStyle = STYLE_SECONDARY;
    /**
     * The defaults use the blue set: translucent for colorHd/colorDd, opaque for colorH/colorD.
     */
    public static int colorHd = BLUE_LIGHT_TRANSLUCENT, colorDd = BLUE_DARK_TRANSLUCENT;
    public static int colorH = BLUE_LIGHT, colorD = BLUE_DARK;
}
