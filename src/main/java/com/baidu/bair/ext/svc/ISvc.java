/*
 * Contract every registered service keeps: Init takes the app context and returns an int result,
 * and UnInit releases the service.
 */
package com.baidu.bair.ext.svc;

import android.content.Context;

/**
 * A service registered with the framework.
 */
public interface ISvc {
    int Init(Context context);

    void UnInit();
}
