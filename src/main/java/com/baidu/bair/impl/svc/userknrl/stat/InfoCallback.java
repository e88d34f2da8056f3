/*
 * Callback that receives one stat event as a map from key id to value.
 */
package com.baidu.bair.impl.svc.userknrl.stat;

import java.util.HashMap;

/**
 * Receives the report fields (key id to value) made from a stat event.
 */
public interface InfoCallback {
    void onInfo(HashMap infoMap);
}
