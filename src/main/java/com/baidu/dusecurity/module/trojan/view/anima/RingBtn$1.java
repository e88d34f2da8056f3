package com.baidu.dusecurity.module.trojan.view.anima;

import android.graphics.PointF;

import com.baidu.dusecurity.util.AppContext;
import com.baidu.dusecurity.util.DensityUtil;
import com.baidu.sw.debug.DebugLogger;

/**
 * Fills the four 3600-entry point tables off the UI thread. The lists are copy-on-write because
 * onDraw reads them concurrently. ready is set last, so drawing begins only once every index
 * exists.
 */
public final class RingBtn$1 extends Thread {
    final RingBtn ringBtn;

    public RingBtn$1(RingBtn ringBtn) {
        super();
        this.ringBtn = ringBtn;
    }

    @Override
    public final void run() {
        if (!ringBtn.ready) {
            RingBtn btn=ringBtn;
            DebugLogger.log();
            int i = (int) DensityUtil.dpToPx(AppContext.context, 234.0F) / 2;
            int j = i - (int) DensityUtil.dpToPx(AppContext.context, 13.0F);

            for (int k = 0; k < 3600; k++) {
                float f1 = k / 10.0F;
                // The inner edge is offset 5 degrees behind the outer edge, slanting each wedge.
                // Each edge spans 0.9 degrees.
                float f2 = f1 - 5.0F;
                float f3 = 0.9F + f1;
                float f4 = 0.9F + f2;
                PointF localPointF1 = new PointF(i + i * (float) Math
                        .cos(f1 * 3.141592653589793D / 180.0D), i + i * (
                        float) Math.sin(f1 * 3.141592653589793D / 180.0D));
                PointF localPointF2 = new PointF(i + i * (float) Math
                        .cos(f3 * 3.141592653589793D / 180.0D), i + i * (float) Math
                        .sin(f3 * 3.141592653589793D / 180.0D));
                PointF localPointF3 =
                        new PointF(i + j * (float) Math.cos(f2 * 3.141592653589793D / 180.0D),
                                i + j * (float) Math.sin(f2 * 3.141592653589793D / 180.0D));
                PointF localPointF4 =
                        new PointF(i + j * (float) Math.cos(f4 * 3.141592653589793D / 180.0D),
                                i + j * (float) Math.sin(f4 * 3.141592653589793D / 180.0D));
                // (int)(f1*10) equals k in practice, so the entries are added in order.
                btn.outerStartPoints.add((int) (f1 * 10.0F), localPointF1);
                btn.outerEndPoints.add((int) (f1 * 10.0F), localPointF2);
                btn.innerStartPoints.add((int) (f1 * 10.0F), localPointF3);
                btn.innerEndPoints.add((int) (f1 * 10.0F), localPointF4);
            }

            DebugLogger.log();
            ringBtn.ready = true;
        }
    }
}
