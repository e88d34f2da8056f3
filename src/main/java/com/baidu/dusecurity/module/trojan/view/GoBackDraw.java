/*
 * Draws three white stroked line segments whose endpoints are interpolated between two layouts by
 * a progress value from 0 to 1. At 0 they are three evenly spaced horizontal bars scaled to the
 * drawable's bounds; at 1 they move to fixed dp positions. The "Progress" property is driven by an
 * ObjectAnimator, which finds setProgress and getProgress through reflection. setProgress stores
 * the value and calls invalidateSelf, so each animation frame triggers draw, which rebuilds the
 * path from the current progress. m_state tracks which end the last animation headed toward.
 */
package com.baidu.dusecurity.module.trojan.view;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.dusecurity.util.AppContext;
import com.baidu.dusecurity.util.DensityUtil;

public class GoBackDraw extends Drawable
{

    /**
     * The two values of m_state. In changeState, MENU animates progress up to 1, and GOBACK
     * animates it back down to 0.
     */
    public static final int MENU = 0;
    public static final int GOBACK = 1;

    protected Paint m_paint;
    private Path mgo_back ;
    protected int m_width;
    /**
     * Interpolation factor passed to lerp for every endpoint in draw; 0 gives the bar layout and 1
     * the fixed dp layout.
     */
    protected float m_progress;
    protected int m_state;
    /**
     * Animation length in milliseconds, used by both ChangeToState and changeState.
     */
    private int mnduration = 300;

    public GoBackDraw()
    {
        m_paint = new Paint();
        mgo_back = new Path();
        m_width = 2;
        m_progress = 0f;
        m_state = MENU;
        // Converts the 2 assigned above from dp to pixels before it becomes the stroke width, so
        // the line thickness follows screen density.
        m_width = (int) DensityUtil.dip2px(AppContext.context, m_width);
        m_paint.setColor(Color.WHITE);
        m_paint.setStrokeWidth(m_width);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Named so the ObjectAnimator property "Progress" resolves to it. Renaming it stops the
     * animations from updating the drawing.
     */
    public void setProgress(float progress)
    {
        m_progress = progress;
        invalidateSelf();
    }

    public float getProgress()
    {
        return m_progress;
    }

    public int getCurState()
    {
        return m_state;
    }

    /**
     * Jumps without animation, and only when the state actually changes. Progress is reset to 0
     * (the bar layout) whichever state is chosen.
     */
    public void SetCurState(int state)
    {
        if(m_state != state)
        {
            m_state = state;
            setProgress(0);
        }

    }
    /**
     * Unlike SetCurState, this always animates progress from 1 down to 0 over mnduration, even
     * when the state is unchanged.
     */
    public void ChangeToState(int state)
    {
        m_state = state;
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "Progress", new float[] {
                1f, 0f
        });
        animator.setDuration(mnduration);
        animator.start();
    }

    /**
     * Toggles between the two states and animates toward the new one. It returns true whatever
     * m_state held.
     */
    public boolean changeState()
    {
        ObjectAnimator animator = null;
        switch (m_state)
        {
        case MENU:
            animator = ObjectAnimator.ofFloat(this, "Progress", new float[] {
                    0f, 1f
            });
            m_state = GOBACK;
            break;
        case GOBACK:
            animator = ObjectAnimator.ofFloat(this, "Progress", new float[] {
                    1f, 0f
            });
            m_state = MENU;
            break;
        }
        // animator stays null only when m_state is neither MENU nor GOBACK; then nothing animates
        // and the state is left unchanged.
        if (animator != null)
        {
            animator.setDuration(mnduration);
            animator.start();
        }
        return true;
    }

    public void setAlpha(int alpha)
    {
        m_paint.setAlpha(alpha);
    }

    /**
     * Ignored, so a colour filter set on this drawable has no effect on the paint.
     */
    public void setColorFilter(ColorFilter cf)
    {

    }

    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Linear interpolation. For example, a=10, b=20, t=0.25 gives 10 + 10*0.25 = 12.5; t=0 returns
     * a and t=1 returns b.
     */
    protected float lerp(float a, float b, float t)
    {
        return a + (b - a) * t;
    }

    public void draw(Canvas canvas)
    {
        final Rect bounds = getBounds();
        final float w = bounds.width();
        final float h = bounds.height();

        // All four sizes come from the bounds width. For w=48: midW=36, midH=24, line_width=4,
        // line_size=6, so the bars run from x=6 to x=42 and sit 10 px apart vertically.
        final float midW = w * 0.75f;
        final float midH = w * 0.5f;
        final float line_width = w / 12.0f;
        final float line_size = w * 0.125f;
        // Each endpoint blends a bounds-relative bar position with a fixed dp target. With w=h=48
        // and progress 0, y0=12, y2=22 and y4=32. At progress 1 the first two segments both run
        // from (8,13)dp to (17,4)dp, and the third runs from (8,12)dp to (17,21)dp.
        float x0 = lerp((w - midW) * 0.5f, DensityUtil.dip2px(AppContext.context, 8), getProgress());
        float y0 = lerp((h - midH) * 0.5f, DensityUtil.dip2px(AppContext.context, 13), getProgress());
        float x1 = lerp((w + midW) * 0.5f, DensityUtil.dip2px(AppContext.context, 17), getProgress());
        float y1 = lerp((h - midH) * 0.5f, DensityUtil.dip2px(AppContext.context, 4), getProgress());
        float x2 = lerp((w - midW) * 0.5f, DensityUtil.dip2px(AppContext.context, 8), getProgress());
        float y2 = lerp((h - midH) * 0.5f + line_width + line_size, DensityUtil.dip2px(AppContext.context, 13), getProgress());
        float x3 = lerp((w + midW) * 0.5f, DensityUtil.dip2px(AppContext.context, 17), getProgress());
        float y3 = lerp((h - midH) * 0.5f + line_width + line_size, DensityUtil.dip2px(AppContext.context, 4), getProgress());
        float x4 = lerp((w - midW) * 0.5f, DensityUtil.dip2px(AppContext.context, 8), getProgress());
        float y4 = lerp((h - midH) * 0.5f + (line_width + line_size) * 2.0f, DensityUtil.dip2px(AppContext.context, 12), getProgress());
        float x5 = lerp((w + midW) * 0.5f, DensityUtil.dip2px(AppContext.context, 17), getProgress());
        float y5 = lerp((h - midH) * 0.5f + (line_width + line_size) * 2.0f, DensityUtil.dip2px(AppContext.context, 21), getProgress());

        // The path object is reused across frames, so it must be cleared first or segments from
        // earlier frames would accumulate.
        mgo_back.reset();
        // Each moveTo starts a separate subpath, so the three segments are drawn unconnected in a
        // single drawPath call.
        mgo_back.moveTo(x0, y0);
        mgo_back.lineTo(x1, y1);
        mgo_back.moveTo(x2, y2);
        mgo_back.lineTo(x3, y3);
        mgo_back.moveTo(x4, y4);
        mgo_back.lineTo(x5, y5);
        canvas.drawPath(mgo_back, m_paint);
    }
}
