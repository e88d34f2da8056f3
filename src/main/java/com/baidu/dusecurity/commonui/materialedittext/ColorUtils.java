/*
 * Classifies a packed color as light or dark by a weighted brightness of its red, green and blue
 * channels; alpha is ignored.
 */
package com.baidu.dusecurity.commonui.materialedittext;

import android.graphics.Color;

/**
 * 判断颜色是亮还是暗.
 */
public final class ColorUtils {
    public static boolean isLightColor(int color) {
        int rr = Color.red(color);
        int gg = Color.green(color);
        int bb = Color.blue(color);
        double rY = 0.241;
        double gY = 0.691;
        double bY = 0.068;
        double y = rY * rr * rr + gY * gg * gg + bY * bb * bb;
        double l = Math.sqrt(y);
        double value = 130.0;
        // Pure red gives sqrt(0.241 × 255²) ≈ 125, so it is dark; pure green gives about 212, so
        // it is light.
        return l > value;
    }
}
