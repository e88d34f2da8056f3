/*
 * Draws a ring of quadrilateral segments from precomputed point lists and animates it through
 * three properties: start angle, segment count and alpha. Nothing is drawn until setPointSets
 * supplies the lists. Each segment joins two points on the outer circle to two inner points taken
 * from either the default or the alternate pair, so switching pairs changes the segment shape
 * without recomputing. Animators reach the setters by reflection through the names M_start_angle
 * and M_count, so renaming those setters breaks the animations.
 */
package com.baidu.dusecurity.module.trojan.uiutils.ringbtnview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.baidu.dusecurity.module.trojan.TrojanStatusListener;
import com.baidu.dusecurity.mvp.view.PresenterView;
import com.baidu.xsecurity.common.ui.DensityUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class RingButtonView extends PresenterView implements RingButtonContract {
    //半径
    private int ringRadius;
    private int innerRadius;
    private float startAngle = 0.0f;
    private int count = 0;
    //画笔
    private Paint paint = new Paint();
    private Path path = new Path();

    private Shader shader = null;
    private boolean drawing = false;
    private boolean ready = true;

    private AnimatorSet animatorSet;

    /**
     * Lists of 3600 PointF entries indexed by tenths of a degree; this pair gives each segment's
     * two outer-circle corners.
     */
    private CopyOnWriteArrayList pointsInnerA;
    private CopyOnWriteArrayList pointsInnerB;
    /**
     * The pair onDraw reads for the inner corners; it refers to either the default or the
     * alternate pair.
     */
    private CopyOnWriteArrayList currentPointsA;
    private CopyOnWriteArrayList defaultPointsA;
    private CopyOnWriteArrayList altPointsA;
    private CopyOnWriteArrayList currentPointsB;
    private CopyOnWriteArrayList defaultPointsB;

    private CopyOnWriteArrayList altPointsB;
    private volatile boolean running = false;
    public RingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(isInEditMode()) return;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Radius is half the laid-out width; height is not considered.
        ringRadius = (right - left) / 2;
        innerRadius = (right - left)/2 - (int) DensityUtil.dpToPx(getContext(),13.0f);

        // Built once from the first positive radius and not rebuilt on later layouts: transparent
        // out to 90% of the radius, then rising to opaque white at the edge.
        if(shader == null && ringRadius > 0){
            shader = new RadialGradient(ringRadius, ringRadius, ringRadius, new int[]{0x00FFFFFF,0x00FFFFFF,0xFFFFFFFF},new float[]{0.0f,0.9f,1.0f}, Shader.TileMode.REPEAT);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(drawing == false) return;
        for(int i = 0; i < getM_count();i++){
            // Segments sit 4 degrees apart from the start angle, so 90 segments cover the circle;
            // i = 3 with start angle 1.5 gives raw 13.5 and list index 135.
            float raw = i * 4 + getM_start_angle();
            // Scaling by 10 turns degrees into an index and the modulo wraps past 360, so start
            // angles up to 720 stay within the 3600 entries.
            float angle = (raw*10.0f) % 3600.0f;
            PointF p_0 = (PointF) this.pointsInnerA.get((int) angle);
            PointF p_1 = (PointF) this.pointsInnerB.get((int) angle);
            PointF p_2 = (PointF) this.currentPointsA.get((int) angle);
            PointF p_3 = (PointF) this.currentPointsB.get((int) angle);

            path.reset();
            // Corners run outer A, outer B, then the current pair in reverse, so the outline goes
            // round the quadrilateral instead of crossing itself.
            path.moveTo(p_0.x, p_0.y);
            path.lineTo(p_1.x, p_1.y);
            path.lineTo(p_3.x, p_3.y);
            path.lineTo(p_2.x, p_2.y);
            path.close();

            paint.setShader(shader);
            paint.setAntiAlias(true);
            canvas.drawPath(path,paint);
        }
    }

    public int getM_r() {
        return ringRadius;
    }

    /**
     * Unlike the other setters, this one does not invalidate.
     */
    public void setM_r(int ringRadius) {
        this.ringRadius = ringRadius;
    }

    public int getM_s_r() {
        return innerRadius;
    }

    public void setM_s_r(int innerRadius) {
        this.innerRadius = innerRadius;
        invalidate();
    }

    public float getM_start_angle() {
        return startAngle;
    }

    public void setM_start_angle(float startAngle){
        this.startAngle = startAngle;
        invalidate();
    }

    public int getM_count() {
        return count;
    }

    /**
     * Values above 90 wrap round the ring and overlap earlier segments.
     */
    public void setM_count(int count){
        this.count = count;
        invalidate();
    }

    @Override
    public final void showIdle() {
        setM_count(90);
    }

    @Override
    public final void setPointSets(CopyOnWriteArrayList pointsA1, CopyOnWriteArrayList pointsA2,
                                   CopyOnWriteArrayList pointsB1, CopyOnWriteArrayList pointsB2,
                                   CopyOnWriteArrayList alternatePoints1, CopyOnWriteArrayList alternatePoints2) {
        // From here onDraw indexes all four lists, so each must already hold 3600 entries.
        drawing = true;
        pointsInnerA = pointsA1;
        pointsInnerB = pointsA2;
        currentPointsA = pointsB1;
        currentPointsB = pointsB2;
        altPointsA = alternatePoints1;
        altPointsB = alternatePoints2;
        //设置默认展示的点,此处默认值为B
        defaultPointsA = pointsB1;
        defaultPointsB = pointsB2;
    }

    @Override
    public final void startEntryAnimation(final TrojanStatusListener listener) {
        //设置启动角度
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "M_start_angle",0.0f,270.0f);
        objectAnimator.setDuration(1500);
        //设置count数目
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofInt(this, "M_count",10, 90);
        objectAnimator1.setDuration(1500);
        //设置圆环透明度
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this, "Alpha", 0.1f, 0.88f);
        objectAnimator2.setDuration(2000);
        // Start angle 0 to 270 and count 10 to 90 run together over 1.5 s, alpha 0.1 to 0.88 over
        // 2 s; "Alpha" maps to View.setAlpha.
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(objectAnimator, objectAnimator1, objectAnimator2);
        // This local set shadows the field, so stopRotation cannot cancel the entry animation.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setStartDelay(100);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs after the outer set, including its 100 ms delay, has finished; a null
                // listener skips the callback.
                if(listener != null){
                    listener.resetViews();
                }
            }
        });
        animatorSet.playSequentially(animatorSet1);
        animatorSet.start();
    }

    @Override
    public final void switchToAlternate() {
        // Only the inner corners change; the outer pair stays as set by setPointSets.
        currentPointsA = altPointsA;
        currentPointsB = altPointsB;
        invalidate();
    }

    @Override
    public final void switchToDefault() {
        currentPointsA = defaultPointsA;
        currentPointsB = defaultPointsB;
        invalidate();
    }

    @Override
    public final void stopRotation() {
        if (this.animatorSet != null) {
            // Cancelling leaves the start angle where it stopped; clearing the field lets
            // startRotation begin again.
            animatorSet.cancel();
            this.animatorSet = null;
        }
    }

    @Override
    public final void startRotation() {
        // Two full turns every 22 s with linear timing, repeated forever; 720 and 0 map to the
        // same list index, so each repeat continues without a jump.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "M_start_angle", 0.0f, 720.0f);
        objectAnimator.setDuration(22000);
        objectAnimator.setInterpolator(null);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // Only one rotation runs at a time; if a set already exists, the new animator is
        // discarded.
        if(this.animatorSet ==null){
            this.animatorSet = new AnimatorSet();
            this.animatorSet.playTogether(objectAnimator);
            this.animatorSet.start();
        }
    }

    @Override
    public final void startExitAnimation(final TrojanStatusListener listener) {
        // Moves the start angle from 270 back to 260 over 800 ms, then pauses the ring through the
        // listener; Android also calls onAnimationEnd after a cancel.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "M_start_angle", 270.0f, 260);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(800);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(listener != null){
                    listener.pauseRingAnimation();
                }
            }
        });
        animatorSet.playTogether(animator);
        animatorSet.start();
    }
}
