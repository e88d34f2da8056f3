package com.baidu.xsecurity.common.ui;

import android.content.Context;

/**
 * Converts between dp and pixels on the current display.
 */
public class DensityUtil {
    protected DensityUtil() {
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
