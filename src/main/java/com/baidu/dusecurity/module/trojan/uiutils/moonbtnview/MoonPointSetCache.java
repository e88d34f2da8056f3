/*
 * Loads at most two moon point sets from integer-array resources, converting each value from dp to
 * pixels.
 */
package com.baidu.dusecurity.module.trojan.uiutils.moonbtnview;

import android.content.Context;
import android.util.SparseArray;

import com.baidu.xsecurity.common.ui.DensityUtil;

public final class MoonPointSetCache {
    private SparseArray pointSets = new SparseArray<>();

    public final void loadPoints(Context context, int resId) {
        // Each accepted call stores under key size(), so the first load becomes index 0 and the
        // second index 1; later calls are ignored.
        if(pointSets.size() < 2){
            int[] points = context.getResources().getIntArray(resId);
            int[] pixels = new int[points.length];
            for (int i = 0; i < points.length; i++){
                pixels[i] = (int) DensityUtil.dpToPx(context, points[i]);
            }
            pointSets.put(pointSets.size(), new MoonPointSet(pixels));
        }
    }

    public final MoonPointSet getFirstPoints() {
        // Returns null until the matching set has been loaded.
        return (MoonPointSet) pointSets.get(0);
    }

    public final MoonPointSet getSecondPoints() {
        return (MoonPointSet) pointSets.get(1);
    }
}
