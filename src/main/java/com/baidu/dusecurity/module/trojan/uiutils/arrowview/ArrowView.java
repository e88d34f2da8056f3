/*
 * Draws three white stroked bars and morphs them into a left-pointing chevron as a progress value
 * rises from 0 to 1. setProgress stores the value and invalidates. onDraw then moves each bar end
 * linearly from a resting spot, derived from the view size, toward a fixed point in dp. Nothing is
 * drawn while progress is negative, and it starts at -1. playAnimation runs an animator resource
 * on this view. When that animator ends, it marks the presenter finished and notifies its
 * listener.
 */
package com.baidu.dusecurity.module.trojan.uiutils.arrowview;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.dusecurity.mvp.view.PresenterView;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;

public class ArrowView extends PresenterView implements View.OnClickListener, ArrowViewContract {
    public ArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Paint paint = new Paint();

    private Path path = new Path();

    private int viewWidth;
    private int viewHeight;

    /**
     * Each size change replaces this with 2 dp in pixels, so the 2 here is only a starting value.
     */
    private int strokeWidth = 2;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DebugLog.trace();
    }

    /**
     * Caches the size that onDraw reads and configures the paint, which keeps its default color
     * and stroke until the first size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        strokeWidth = (int)DensityUtil.dpToPx(AppContext.context, 2);

        paint.setColor(0xffffffff);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Negative hides the bars, 0 is the three-bar layout and 1 is the chevron. Values above 1
     * overshoot the targets because the blend is not clamped.
     */
    private float progress = -1.0f;

    @Override
    public void onDraw(Canvas canvas) {
        if (progress < 0.0f) {
            return;
        }

        float arrowHeight = viewWidth;
        float arrowWidth = viewHeight;

        // For a 96 px wide view these come to 72, 48, 8 and 12 px. The bars then span x from 12 to
        // 84 and, in a 96 px tall view, sit at y 24, 44 and 64, each step being lineInterval plus
        // lineFixInterval.
        float lineHeight = viewWidth * 0.75f;
        float lineWidth = viewWidth * 0.5f;

        float lineInterval = viewWidth / 12.0f;

        float lineFixInterval = viewWidth * 0.125f;

        float leftUpLine1X1, leftUpLine1Y1, leftUpLine1X2, leftUpLine1Y2
                , leftUpLine2X1, leftUpLine2Y1, leftUpLine2X2, leftUpLine2Y2
                , leftUpLine3X1, leftUpLine3Y1, leftUpLine3X2, leftUpLine3Y2;

        // Each end point moves from its place in the three-line layout to its target position as progress goes to 1.
        leftUpLine1X1 = (arrowHeight - lineHeight) * 0.5f;
        // Blend of the form a + (b - a) * p: at progress 0.5 and density 3, a start of 12 px and a
        // target of 8 dp (24 px) give 18 px.
        leftUpLine1X1 = leftUpLine1X1 +
                (DensityUtil.dpToPx(AppContext.context, 8) - leftUpLine1X1) * getProgress();

        leftUpLine1Y1 = (arrowWidth - lineWidth) * 0.5f;
        leftUpLine1Y1 = leftUpLine1Y1 +
                (DensityUtil.dpToPx(AppContext.context, 13) - leftUpLine1Y1) * getProgress();


        leftUpLine1X2 = (arrowHeight + lineHeight) * 0.5f;
        leftUpLine1X2 = leftUpLine1X2 +
                (DensityUtil.dpToPx(AppContext.context, 17) - leftUpLine1X2) * getProgress();

        leftUpLine1Y2 = (arrowWidth - lineWidth) * 0.5f;
        leftUpLine1Y2 = leftUpLine1Y2 +
                (DensityUtil.dpToPx(AppContext.context, 4) - leftUpLine1Y2) * getProgress();


        leftUpLine2X1 = (arrowHeight - lineHeight) * 0.5f;
        leftUpLine2X1 = leftUpLine2X1 +
                (DensityUtil.dpToPx(AppContext.context, 8) - leftUpLine2X1) * getProgress();

        leftUpLine2Y1 = (arrowWidth - lineWidth) * 0.5f + lineInterval + lineFixInterval;
        leftUpLine2Y1 = leftUpLine2Y1 +
                (DensityUtil.dpToPx(AppContext.context, 13) - leftUpLine2Y1) * getProgress();

        leftUpLine2X2 = (arrowHeight + lineHeight) * 0.5f;
        leftUpLine2X2 = leftUpLine2X2 +
                (DensityUtil.dpToPx(AppContext.context, 17) - leftUpLine2X2) * getProgress();

        leftUpLine2Y2 = (arrowWidth - lineWidth) * 0.5f + lineInterval + lineFixInterval;
        leftUpLine2Y2 = leftUpLine2Y2 +
                (DensityUtil.dpToPx(AppContext.context, 4) - leftUpLine2Y2) * getProgress();


        leftUpLine3X1 = (arrowHeight - lineHeight) * 0.5f;
        leftUpLine3X1 = leftUpLine3X1 +
                (DensityUtil.dpToPx(AppContext.context, 8) - leftUpLine3X1) * getProgress();

        // At progress 1, bars one and two both run from (8, 13) dp to (17, 4) dp and the third
        // runs from (8, 12) dp to (17, 21) dp, so they meet near the left and form the chevron.
        leftUpLine3Y1 = (arrowWidth - lineWidth) * 0.5f + (lineInterval + lineFixInterval) * 2;
        leftUpLine3Y1 = leftUpLine3Y1 +
                (DensityUtil.dpToPx(AppContext.context, 12) - leftUpLine3Y1) * getProgress();

        leftUpLine3X2 = (arrowHeight + lineHeight) * 0.5f;
        leftUpLine3X2 = leftUpLine3X2 +
                (DensityUtil.dpToPx(AppContext.context, 17) - leftUpLine3X2) * getProgress();

        leftUpLine3Y2 = (arrowWidth - lineWidth) * 0.5f + (lineInterval + lineFixInterval) * 2;
        leftUpLine3Y2 = leftUpLine3Y2 +
                (DensityUtil.dpToPx(AppContext.context, 21) - leftUpLine3Y2) * getProgress();

        // The path is reused, so reset clears the previous frame. Each moveTo starts a separate
        // segment, which keeps the bars from being joined.
        path.reset();
        path.moveTo(leftUpLine1X1, leftUpLine1Y1);
        path.lineTo(leftUpLine1X2, leftUpLine1Y2);
        path.moveTo(leftUpLine2X1, leftUpLine2Y1);
        path.lineTo(leftUpLine2X2, leftUpLine2Y2);
        path.moveTo(leftUpLine3X1, leftUpLine3Y1);
        path.lineTo(leftUpLine3X2, leftUpLine3Y2);

        canvas.drawPath(path, paint);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void onClick(View v) {
        getPresenter();
    }

    @Override
    public void setViewProgress(float progress) {
        setProgress(progress);
    }

    @Override
    public final void playAnimation(int res) {
        // A fresh animator is inflated and targeted at this view on every call, so each call
        // starts an independent run.
        Animator animator = AnimatorInflater.loadAnimator(getContext(), res);
        animator.setTarget(this);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // The presenter is cast to ArrowPresenter, so the attached presenter must be of
                // that type. finished is set before the listener runs, so the callback already
                // sees it as true.
                super.onAnimationEnd(animation);
                ArrowPresenter presenter = (ArrowPresenter)getPresenter();
                presenter.finished = true;
                if (presenter.listener != null) {
                    presenter.listener.onFinished();
                }
            }
        });
        animator.start();
    }
}
