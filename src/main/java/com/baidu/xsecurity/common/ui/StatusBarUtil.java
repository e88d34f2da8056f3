package com.baidu.xsecurity.common.ui;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Lets the screen draw under a translucent status bar where the system allows it.
 */
public final class StatusBarUtil {
    public static void apply(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
