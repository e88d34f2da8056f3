/*
 * Draws a beam of light as a pie slice from the view centre to its oval edge, filled with a shader
 * picked from a gradient list by strength. The angle, sweep and strength setters invalidate, so
 * each new value is redrawn. setGradients must run before anything is drawn, because it sizes and
 * anchors the view in a RelativeLayout parent and stores the list. playExpand and playTurnOn run
 * animator resources on this view, and playTurnOn notifies a status listener when it ends.
 */
package com.baidu.dusecurity.module.trojan.uiutils.beaconview;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.TrojanStatusListener;
import com.baidu.dusecurity.mvp.view.PresenterView;
import com.baidu.xsecurity.common.ui.DensityUtil;

import java.util.ArrayList;

public class BeaconLightView extends PresenterView implements BeaconViewContract {
    public BeaconLightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BeaconLightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private PointF center;
    private PointF lightEnd;

    private Paint paint;
    private Path path;

    private ArrayList gradients;
    private RectF bounds;

    private int viewWidth;
    private int viewHeight;

    private int lightAngle = 230;    //    光的初始角度
    private int lightSweep = 15;    //    光的初始扇角
    private int lightSpread = 15;

    private int fadeLength = 20;

    private int minAngle = 0;        //    最小角度

    private int maxAngle = 90 + 270;    //    最大角度

    private float strength = 0.0f;

    {
        center = new PointF();
        lightEnd = new PointF();

        paint = new Paint();
        path = new Path();

        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (viewWidth <= 0 || viewHeight <= 0 || gradients == null) {
            return;
        }

        center.set(viewWidth / 2, viewHeight / 2);

        paint.reset();
        paint.setAntiAlias(true);

        // strength is scaled to a list index and truncated, so 0.5 picks 50 and 0.999 picks 99.
        // The list needs an entry at every reachable index, which is 101 entries for the full
        // range from 0 to 1.
        int gradientIndex = (int)(strength * 100);
        paint.setShader((Shader)gradients.get(gradientIndex));

        bounds.set(0, 0, viewWidth, viewHeight);

        path.reset();
        path.moveTo(center.x, center.y);

        // Angles are in degrees, clockwise from the positive x axis because y grows downward.
        // lightEnd uses the oval's own parametric point, so the line meets the arc's start. With
        // 230 degrees in a 300 by 600 view, cos is about -0.64 and sin about -0.77, giving roughly
        // (54, 70).
        lightEnd.set((float)(viewWidth / 2.0f + viewWidth / 2.0f * Math.cos((double)lightAngle * Math.PI / 180)),
                (float)(viewHeight / 2.0f + viewHeight / 2.0f * Math.sin((double)lightAngle * Math.PI / 180)));
        path.lineTo(lightEnd.x, lightEnd.y);
        // Sweeping 15 degrees from 230 ends the arc at 245, and close draws the second edge back
        // to the centre.
        path.arcTo(bounds, (float)lightAngle, (float)lightSweep);
        path.close();

        canvas.drawPath(path, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
    }

    public float getMStrength() {
        return strength;
    }

    public void setMStrength(float strength) {
        this.strength = strength;
        invalidate();
    }

    public int getMMinAngle() {
        return minAngle;
    }

    public void setMMinAngle(int minAngle) {
        this.minAngle = minAngle;
    }

    public int getMMaxAngle() {
        return maxAngle;
    }

    public void setMMaxAngle(int maxAngle) {
        this.maxAngle = maxAngle;
    }

    public int getMLightSweep() {
        return lightSweep;
    }

    public void setMLightSweep(int lightSweep) {
        this.lightSweep = lightSweep;
        invalidate();
    }

    public int getMLightAngle() {
        return lightAngle;
    }

    public void setMLightAngle(int lightAngle) {
        this.lightAngle = lightAngle;
        invalidate();
    }

    @Override
    public final void setGradients(ArrayList gradients) {
        float lightHeight;
        int width, height;
        Context context = getContext();
        Point point = new Point();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        int screenHeight = point.y;
        int topBarHeight = (int)DensityUtil.dpToPx(context, 40);
        int moduleHeight = (int)DensityUtil.dpToPx(context, 83);
        // Size the view from the screen height and anchor it past the bottom-right corner of the parent.
        height = screenHeight - topBarHeight - moduleHeight - (int)DensityUtil.dpToPx(context, 234);
        height /= 2;
        height *= 3.2;
        height += moduleHeight;
        width = (int)DensityUtil.dpToPx(context, 300);
        lightHeight = -(int)DensityUtil.dpToPx(context, 63);
        // The negative bottom margin pushes the view down so that its centre, the beam origin,
        // sits moduleHeight above the parent's bottom edge. The negative right margin pushes it 63
        // dp past the right edge, which puts the centre 87 dp in from that edge.
        int lightOffsetY = -(height / 2 - moduleHeight);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins(0, 0, (int)lightHeight, lightOffsetY);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);
        this.gradients = gradients;
        invalidate();
    }

    @Override
    public final void playExpand() {
        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.homepage_beacon_expand_animation);
        animator.setTarget(this);
        animator.start();
    }

    @Override
    public final void resetLight() {
        // 230 and 15 match the field defaults, so this returns the beam to its starting position.
        setMLightAngle(230);
        setMLightSweep(15);
    }

    @Override
    public final void playTurnOn(final TrojanStatusListener listener) {
        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.homepage_beacon_turnon_animation);
        animator.setTarget(this);
        // The listener may be null, and the moon is started only when one was given, after the
        // turn-on run ends.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.enableAndStartMoon();
                }
            }
        });
        animator.start();
    }
}
