/*
 * Draws one light beam as a pie wedge from the view's centre to its edge, spanning lightAngle
 * degrees from curAngle. startSweep drives curAngle with chained ObjectAnimators toward random
 * targets, and each leg's end callback starts the next until animationEnded is set. Shaders are
 * cached and built lazily on the first suitable onDraw: 21 radial gradients chosen by strength
 * when idle, and 3600 linear gradients, one per tenth of a degree, chosen by curAngle while
 * sweeping. applyLayoutParams sizes and pins the view from the screen height.
 */
package com.baidu.dusecurity.module.trojan.view.anima;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.baidu.dusecurity.util.DensityUtil;
import com.baidu.sw.debug.DebugLogger;

import java.util.ArrayList;

public class BeaconLightView extends View {
    /**
     * The current sweep leg; startSweep cancels and replaces it.
     */
    ObjectAnimator angleAnimator;
    private int viewWidth;
    private int viewHeight;
    private int curAngle = 0;
    private int lightAngle = 15;
    private int defaultLightAngle = 15;
    int shineCount = 20;
    private int minAngle = 0;
    private int maxAngle = 360;
    private float strength = 0.0F;
    /**
     * animationActive selects the sweep shaders in onDraw; animationEnded stops the chain of legs
     * in startSweep.
     */
    boolean animationEnded = false;
    boolean animationActive = false;
    /**
     * Radial cache, indexed 0 to 20 by strength times 100.
     */
    private ArrayList<Shader> radialShaders;
    /**
     * Sweep cache, indexed 0 to 3599 by tenths of a degree.
     */
    private ArrayList<Shader> sweepShaders;
    private boolean radialReady = false;
    private boolean sweepReady = false;
    private PointF centerPoint;
    private PointF edgePoint;
    private Path beamPath;
    private Paint beamPaint;
    private RectF beamBounds;
    private int[] sweepColors = {704643071, 16777215, 16777215};
    /**
     * Stop positions for sweepColors, shared by every sweep gradient.
     */
    private float[] sweepPositions = {0.2F, 0.8F, 1.0F};

    public BeaconLightView(Context paramContext) {
        super(paramContext);
        radialShaders = new ArrayList();
        sweepShaders = new ArrayList();
        centerPoint = new PointF();
        edgePoint = new PointF();
        beamPath = new Path();
        beamPaint = new Paint();
        beamBounds = new RectF();
    }

    public BeaconLightView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        radialShaders = new ArrayList();
        sweepShaders = new ArrayList();
        centerPoint = new PointF();
        edgePoint = new PointF();
        beamPath = new Path();
        beamPaint = new Paint();
        beamBounds = new RectF();
    }

    public BeaconLightView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        radialShaders = new ArrayList();
        sweepShaders = new ArrayList();
        centerPoint = new PointF();
        edgePoint = new PointF();
        beamPath = new Path();
        beamPaint = new Paint();
        beamBounds = new RectF();
    }


    public void setMinAngle(int paramInt) {
        this.minAngle = paramInt;
    }

    public int getMinAngle() {
        return this.minAngle;
    }

    public void setMaxAngle(int paramInt) {
        this.maxAngle = paramInt;
    }

    public int getMaxAngle() {
        return this.maxAngle;
    }

    public void setLightAngle(int paramInt) {
        this.lightAngle = paramInt;
    }

    public int getLightAngle() {
        return this.lightAngle;
    }

    /**
     * Target of the "CurAngle" ObjectAnimator property; it invalidates so each animated value
     * redraws the beam.
     */
    public void setCurAngle(int paramInt) {
        this.curAngle = paramInt;
        invalidate();
    }

    public int getCurAngle() {
        return this.curAngle;
    }

    /**
     * Each entry points a gradient from the centre toward the middle of the beam. The angle is
     * i/10 plus lightAngle/2 (integer division, 7 for 15), and the distance per axis is half the
     * size plus 2 × lightAngle; e.g. a 600 px wide view gives 300 + 30 = 330 px horizontally. Uses
     * lightAngle as it is at build time.
     */
    private void buildSweepShaders(int paramInt1, int paramInt2) {
        float f1 = paramInt1 / 2.0F;
        float f2 = paramInt2 / 2.0F;

        for (int i = 0; i < 3600; i++) {
            float f3 = (float) (f1 + (this.lightAngle * 2 + f1) * Math
                    .cos((i / 10.0F + this.lightAngle / 2) * 3.141592653589793D / 180.0D));
            float f4 = (float) (f2 + (this.lightAngle * 2 + f2) * Math
                    .sin((i / 10.0F + this.lightAngle / 2) * 3.141592653589793D / 180.0D));
            LinearGradient localLinearGradient = new LinearGradient(f1, f2, f3, f4, this.sweepColors,
                    this.sweepPositions, Shader.TileMode.REPEAT);
            this.sweepShaders.add(i, localLinearGradient);
        }
    }

    /**
     * Called with false to begin a sweep and with true from each leg's end callback; it returns
     * false only when a continuation finds animationEnded set.
     */
    public final boolean startSweep(boolean paramBoolean) {
        boolean bool = false;
        this.strength = 0.2F;
        // Listeners are removed before cancel, because cancel also fires onAnimationEnd, which
        // would otherwise start another leg.
        if (this.angleAnimator != null) {
            this.angleAnimator.removeAllListeners();
            this.angleAnimator.cancel();
            this.angleAnimator = null;
        }
        // This height is replaced by getHeight() at the next onDraw.
        this.viewHeight = ((int) DensityUtil
                .dpToPx(com.baidu.dusecurity.util.AppContext.context, 195.0F));
        if (paramBoolean) {
            if (this.animationEnded) {
                return bool;
            }
        } else {
            this.animationActive = true;
            this.animationEnded = false;
            // A fresh start switches to the compact layout and restores the default 15° beam.
            applyLayoutParams(true);
            setLightAngle(this.defaultLightAngle);
        }
        // The target is random in [minAngle, maxAngle), and each leg lasts 25 ms per degree
        // travelled; e.g. going from 40 to 220 takes 4500 ms.
        int i = getMinAngle() + (int) (Math.random() * (getMaxAngle() - getMinAngle()));
        this.angleAnimator = ObjectAnimator
                .ofInt(this, "CurAngle", new int[]{getCurAngle(), i});
        this.angleAnimator.setDuration(Math.abs(getCurAngle() - i) * 25);
        this.angleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator paramAnonymousAnimator) {
                // Chains the next leg; the loop keeps going until animationEnded is true.
                startSweep(true);
            }
        });
        this.angleAnimator.start();
        return true;
    }

    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3,
                            int paramInt4) {
        super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    }

    protected void onDraw(Canvas paramCanvas) {
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        // With no size yet, it skips drawing and invalidates to try again on a later frame.
        if (this.viewWidth > 0 && this.viewHeight > 0) {
            // Radial gradients are built only while not sweeping. Stop i/100 spreads strength 0 to
            // 0.20 over 21 steps, and the inner bands scale from f to 5f of the radius.
            if (!this.radialReady && !this.animationActive) {
                for (int i = 0; i <= 20; i++) {
                    float f = i / 100.0F;
                    RadialGradient localRadialGradient = new RadialGradient(this.viewWidth / 2,
                            this.viewHeight / 2,
                            this.viewWidth > this.viewHeight ? this.viewWidth / 2
                                    : this.viewHeight / 2,
                            new int[]{704643071, 16777215, 16777215, 16777215},
                            new float[]{f, 4.0F * f, f * 5.0F, 1.0F}, Shader.TileMode.REPEAT);
                    this.radialShaders.add(i, localRadialGradient);
                }
                DebugLogger.log();
                this.radialReady = true;
            }
            this.centerPoint.set(this.viewWidth / 2, this.viewHeight / 2);
            this.beamPaint.reset();
            this.beamPaint.setAntiAlias(true);
            if (this.animationActive) {
                if (!this.sweepReady) {
                    buildSweepShaders(this.viewWidth, this.viewHeight);
                    DebugLogger.log();
                    this.sweepReady = true;
                }
                // The angle maps to a cache index in tenths, wrapping past a full turn: 370° gives
                // 3700 % 3600 = 100, the 10° shader.
                this.beamPaint.setShader(this.sweepShaders.get(this.curAngle * 10 % 3600));
            } else {
                // A strength of 0.2, as set by startSweep, gives index 20, the last radial entry.
                int j = (int) (this.strength * 100.0F);
                this.beamPaint.setShader(this.radialShaders.get(j));
            }
            this.beamBounds.set(0.0F, 0.0F, this.viewWidth, this.viewHeight);
            this.beamPath.reset();
            this.beamPath.moveTo(this.centerPoint.x, this.centerPoint.y);
            // The edge point lies on the ellipse inscribed in the view at curAngle, so the wedge
            // follows the view's aspect ratio.
            this.edgePoint.set(
                    (float) (this.viewWidth / 2.0F + this.viewWidth / 2.0F * Math
                            .cos(this.curAngle * 3.141592653589793D / 180.0D)), (float) (
                            this.viewHeight / 2.0F + this.viewHeight / 2.0F * Math
                                    .sin(this.curAngle * 3.141592653589793D / 180.0D)));
            this.beamPath.lineTo(this.edgePoint.x, this.edgePoint.y);
            // Arcs along the same ellipse from curAngle for lightAngle degrees, then closes back
            // to the centre to form the wedge.
            this.beamPath.arcTo(this.beamBounds, this.curAngle, this.lightAngle);
            this.beamPath.close();
            paramCanvas.drawPath(this.beamPath, this.beamPaint);
            return;
        }
        invalidate();
    }

    public float getM_strength() {
        return this.strength;
    }

    /**
     * Redraws so the next frame picks the radial shader for the new strength.
     */
    public void setM_strength(float paramFloat) {
        this.strength = paramFloat;
        invalidate();
    }

    /**
     * Free height n is the screen height less 40, 83 and 234 dp, halved. true gives a fixed
     * 300×166 dp box. false gives a 300 dp wide box, n × 3.2 + 83 dp tall, pulled down by half its
     * height less 83 dp; at density 1 and 640 px, n = 141, height = 451 + 83 = 534 and bottom
     * margin = −(267 − 83) = −184. Both shift 63 dp past the right edge.
     */
    final void applyLayoutParams(boolean paramBoolean) {
        Context localContext = com.baidu.dusecurity.util.AppContext.context;
        Point localPoint = new Point();
        ((WindowManager) localContext.getSystemService("window")).getDefaultDisplay()
                .getSize(localPoint);
        int i = localPoint.y;
        int j = (int) DensityUtil.dpToPx(localContext, 40.0F);
        int k = (int) DensityUtil.dpToPx(localContext, 83.0F);
        int m = (int) DensityUtil.dpToPx(localContext, 234.0F);
        int n = (i - j - k - m) / 2;
        RelativeLayout.LayoutParams localLayoutParams;
        if (!paramBoolean) {
            int i1 = (int) (n * 3.2D) + k;
            int i2 = (int) DensityUtil.dpToPx(localContext, 300.0F);
            localLayoutParams = new RelativeLayout.LayoutParams(i2, i1);
            localLayoutParams.setMargins(0, 0, -(int) DensityUtil.dpToPx(localContext, 63.0F), -(
                    i1 / 2 - k));
        } else {
            int i3 = (int) DensityUtil.dpToPx(localContext, 300.0F);
            int i4 = (int) DensityUtil.dpToPx(localContext, 166.0F);
            localLayoutParams = new RelativeLayout.LayoutParams(i3, i4);
            localLayoutParams.setMargins(0, 0, -(int) DensityUtil.dpToPx(localContext, 63.0F), 0);
        }

        localLayoutParams.addRule(12, -1);
        localLayoutParams.addRule(11, -1);
        setLayoutParams(localLayoutParams);
    }
}
