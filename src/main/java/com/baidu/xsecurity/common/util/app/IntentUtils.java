package com.baidu.xsecurity.common.util.app;

import android.content.Context;
import android.content.Intent;

public final class IntentUtils {
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
