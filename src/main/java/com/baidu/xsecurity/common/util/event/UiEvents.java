package com.baidu.xsecurity.common.util.event;

import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * Marks a user action on a screen.
 */
public final class UiEvents {
    public static void onButtonClick() {
        DebugLog.debug();
    }
}
