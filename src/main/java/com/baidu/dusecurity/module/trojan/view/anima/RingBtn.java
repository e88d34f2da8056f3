/*
 * Draws a ring of slanted wedges spaced 4 degrees apart, with the wedge count and starting angle
 * settable as properties. The geometry comes from four 3600-entry point tables, one entry per
 * tenth of a degree, filled on a separate thread by PointTableFillThread. Until that thread sets
 * ready, onDraw draws nothing and keeps invalidating. onLayout supplies the radial shader that
 * fills every wedge.
 */
package com.baidu.dusecurity.module.trojan.view.anima;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.util.AppContext;
import com.baidu.dusecurity.util.DensityUtil;
import com.baidu.sw.debug.DebugLogger;

import java.util.concurrent.CopyOnWriteArrayList;

public class RingBtn extends View {
    /**
     * Set by PointTableFillThread after all four tables are filled; onDraw reads the tables only
     * when this is true.
     */
    boolean ready = false;
    /**
     * Thread-safe lists written by the fill thread and read in onDraw; index k holds the point for
     * k/10 degrees.
     */
    CopyOnWriteArrayList<PointF> outerStartPoints = new CopyOnWriteArrayList();
    CopyOnWriteArrayList<PointF> outerEndPoints = new CopyOnWriteArrayList();
    CopyOnWriteArrayList<PointF> innerStartPoints = new CopyOnWriteArrayList();
    CopyOnWriteArrayList<PointF> innerEndPoints = new CopyOnWriteArrayList();
    private PointF firstPoint = new PointF();
    private PointF secondPoint = new PointF();
    private PointF thirdPoint = new PointF();
    private PointF fourthPoint = new PointF();
    private Paint fillPaint = new Paint();
    private Path wedgePath = new Path();
    private int radius;
    private int shadowRadius;
    private float startAngle = 0.0F;
    private int count = 0;
    private Shader ringShader = null;

    public RingBtn(Context paramContext) {
        super(paramContext);
    }

    public RingBtn(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public RingBtn(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3,
                            int paramInt4) {
        super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
        // The radius is half the outside button size, and the shadow radius is 13 dp less.
        int i = getResources().getDimensionPixelOffset(R.dimen.trojan_homepage_outside_btn_size);
        this.radius = (i / 2);
        this.shadowRadius =
                (i / 2 - (int) DensityUtil.dpToPx(getContext(), 13.0F));
        // The shader is built once, centred at (radius, radius), so later layouts keep the first
        // gradient.
        if (this.ringShader == null) {
            this.ringShader = new RadialGradient(this.radius, this.radius, this.radius,
                    new int[]{16777215, 16777215, -1}, new float[]{0.0F, 0.9F, 1.0F},
                    Shader.TileMode.REPEAT);
        }
    }

    protected void onDraw(Canvas paramCanvas) {
        // Before the tables are ready nothing is drawn; invalidate() keeps requesting frames until
        // they are.
        if (!this.ready) {
            DebugLogger.log();
            invalidate();
        } else {
            int i = 0;
            while (i < getM_count()) {
                // Wedge i sits 4 degrees past wedge i−1, with % 3600 wrapping past a full turn;
                // e.g. startAngle 10 and i = 2 give (8 + 10) × 10 = 180, the 18° entry.
                float f = (i * 4 + getM_start_angle()) * 10.0F % 3600.0F;
                this.firstPoint = this.outerStartPoints.get((int) f);
                this.secondPoint = this.outerEndPoints.get((int) f);
                this.thirdPoint = this.innerStartPoints.get((int) f);
                this.fourthPoint = this.innerEndPoints.get((int) f);
                this.wedgePath.reset();
                // The quad runs outer start, outer end, inner end, inner start, so the path does
                // not cross itself.
                this.wedgePath.moveTo(this.firstPoint.x, this.firstPoint.y);
                this.wedgePath.lineTo(this.secondPoint.x, this.secondPoint.y);
                this.wedgePath.lineTo(this.fourthPoint.x, this.fourthPoint.y);
                this.wedgePath.lineTo(this.thirdPoint.x, this.thirdPoint.y);
                this.wedgePath.close();
                this.fillPaint.setShader(this.ringShader);
                this.fillPaint.setAntiAlias(true);
                paramCanvas.drawPath(this.wedgePath, this.fillPaint);
                i++;
            }
        }
    }

    public int getM_r() {
        return this.radius;
    }

    /**
     * Changes the field only, without a redraw, and the next onLayout overwrites it.
     */
    public void setM_r(int paramInt) {
        this.radius = paramInt;
    }

    public int getM_s_r() {
        return this.shadowRadius;
    }

    public void setM_s_r(int paramInt) {
        this.shadowRadius = paramInt;
        invalidate();
    }

    public float getM_start_angle() {
        return this.startAngle;
    }

    public void setM_start_angle(float paramFloat) {
        this.startAngle = paramFloat;
        invalidate();
    }

    public int getM_count() {
        return this.count;
    }

    /**
     * Number of wedges drawn; at 4° spacing, 90 wedges go all the way round.
     */
    public void setM_count(int paramInt) {
        this.count = paramInt;
        invalidate();
    }

    /**
     * Fills the point tables; a run after ready is set does nothing.
     */
    public static final class PointTableFillThread extends Thread {
        final RingBtn ringBtn;

        public PointTableFillThread(RingBtn ringBtn) {
            super();
            this.ringBtn = ringBtn;
        }

        @Override
        public final void run() {
            if (!ringBtn.ready) {
                RingBtn btn=ringBtn;
                DebugLogger.log();
                // The outer radius is half of 234 dp and is also the centre coordinate; the inner
                // radius is 13 dp less.
                int i = (int) DensityUtil.dpToPx(AppContext.context, 234.0F) / 2;
                int j = i - (int) DensityUtil.dpToPx(AppContext.context, 13.0F);

                // For each tenth of a degree a, the outer edge runs from a to a + 0.9° and the
                // inner edge from a − 5° to a − 4.1°, so each wedge leans back by 5°.
                for (int k = 0; k < 3600; k++) {
                    float f1 = k / 10.0F;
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
                    // The index is the angle in tenths, which gives the 3600-point lists that
                    // onDraw reads.
                    btn.outerStartPoints.add((int) (f1 * 10.0F), localPointF1);
                    btn.outerEndPoints.add((int) (f1 * 10.0F), localPointF2);
                    btn.innerStartPoints.add((int) (f1 * 10.0F), localPointF3);
                    btn.innerEndPoints.add((int) (f1 * 10.0F), localPointF4);
                }

                DebugLogger.log();
                // Set last, after all four lists are filled.
                ringBtn.ready = true;
            }
        }
    }
}
