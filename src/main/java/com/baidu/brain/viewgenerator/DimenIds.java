/*
 * Gives these dimension resource ids local names so view code reads them from one class.
 */
package com.baidu.brain.viewgenerator;

import com.baidu.brain.ResourceIds;

public final class DimenIds {
    public static int commonS16 = ResourceIds.DimenRes.common_s16;
    public static int commonS5 = ResourceIds.DimenRes.common_s5;
    public static int duEventMarginLeftRight = ResourceIds.DimenRes.du_event_margin_left_right;
    public static int duEventMarginBottom = ResourceIds.DimenRes.du_event_margin_bottom;
}
