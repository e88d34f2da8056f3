/*
 * Fills the shared RingPointCache with ring points for the given view size if that has not
 * happened yet, then hands six lists to the presenter's view and notifies the presenter's
 * PointsListener on this thread. Points are computed only on the first run; later threads reuse
 * them whatever size they receive.
 */
package com.baidu.dusecurity.module.trojan.uiutils.ringbtnview;

import android.content.Context;
import android.graphics.PointF;

import com.baidu.xsecurity.common.ui.DensityUtil;

public final class RingPointsThread extends Thread {
    final int size;
    final Context context;
    final RingButtonPresenter presenter;

    public RingPointsThread(RingButtonPresenter presenter, int size, Context context) {
        this.presenter = presenter;
        this.size = size;
        this.context = context;
    }

    @Override
    public final void run() {
        if (!RingPointCache.getInstance().ready) {
            RingPointCache cache = RingPointCache.getInstance();
            int radius = this.size / 2;
            // The inner circle sits 13 dp inside the outer one, matching the innerRadius
            // RingButtonView computes in onLayout.
            int innerRadius = this.size / 2 - (int)DensityUtil.dpToPx(this.context, 13.0f);

            // One step per tenth of a degree; for i = 125, A and B lie on the outer circle at 12.5
            // and 13.4 degrees, C and E on the inner at 7.5 and 8.4, D and F on the inner at 12.5
            // and 13.4.
            for (int i = 0; i < 3600; i++) {
                float deg = i / 10.0f;
                float deg_0 = deg - 5.0f;
                float deg_1 = deg + 0.9f;
                float deg_2 = deg_0 + 0.9f;
                float deg_3 = deg + 0.9f;

                PointF pointA = new PointF(radius + radius*(float)Math.cos(deg*Math.PI /180.0f), radius + radius*(float)Math.sin(deg*Math.PI /180.0f));
                PointF pointB = new PointF(radius + radius*(float)Math.cos(deg_1*Math.PI /180), radius + radius*(float)Math.sin(deg_1*Math.PI /180));

                PointF pointC = new PointF(radius + innerRadius*(float)Math.cos(deg_0*Math.PI / 180), radius + innerRadius*(float)Math.sin(deg_0*Math.PI / 180));
                PointF pointD = new PointF(radius + innerRadius*(float)Math.cos(deg*Math.PI /180), radius + innerRadius*(float)Math.sin(deg*Math.PI /180));
                PointF pointE = new PointF(radius + innerRadius*(float)Math.cos(deg_2*Math.PI / 180), radius + innerRadius*(float)Math.sin(deg_2*Math.PI / 180));
                PointF pointF = new PointF(radius + innerRadius*(float)Math.cos(deg_3*Math.PI /180), radius + innerRadius*(float)Math.sin(deg_3*Math.PI /180));;

                cache.pointsA.add((int)(deg*10),pointA);
                cache.pointsB.add((int)(deg*10),pointB);
                cache.pointsC.add((int)(deg*10),pointC);
                cache.pointsD.add((int)(deg*10),pointD);
                cache.pointsE.add((int)(deg*10),pointE);
                cache.pointsF.add((int)(deg*10),pointF);
            }

            cache.ready = true;
        }


        if(this.presenter.view != null){
            // Passes A and B as the outer pair, C and E as the default inner pair, D and F as the
            // alternate pair, so default segments trail 5 degrees behind while alternates run
            // straight toward the centre.
            this.presenter.view.setPointSets(RingPointCache.getInstance().pointsA, RingPointCache.getInstance().pointsB, RingPointCache.getInstance().pointsC, RingPointCache.getInstance().pointsE, RingPointCache.getInstance().pointsD, RingPointCache.getInstance().pointsF);

        }

        this.presenter.pointCache.onPointsReady();

    }
}
