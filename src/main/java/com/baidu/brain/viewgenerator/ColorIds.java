/*
 * Gives the color resource id for common_c4 a local name.
 */
package com.baidu.brain.viewgenerator;

import com.baidu.brain.ResourceIds;

public final class ColorIds {
    public static int commonC4 = ResourceIds.ColorRes.common_c4;
}
