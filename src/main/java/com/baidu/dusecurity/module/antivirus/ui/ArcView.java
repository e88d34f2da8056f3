/*
 * Draws a stroked circular arc whose sweep follows a progress value, so an animator can grow it.
 * The constructor reads radius, start angle, stroke width, colour and initial progress from XML
 * into one rounded stroke paint. onLayout centres a square of side twice the radius in the view,
 * and onDraw sweeps from the start angle. UpdateAnimationLayout animates the "currentProcess"
 * property by reflection, so the setter name must stay, and its invalidate call makes each frame
 * redraw.
 */
package com.baidu.dusecurity.module.antivirus.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.dusecurity.StyleableAttrs;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.ui.DensityUtil;

public class ArcView extends View {
    private RectF       rect;

    private int         radius;

    private float       startAngle;

    private float       strokeWidth;

    /**
     * Sweep in degrees; UpdateAnimationLayout drives it to 340, 342 or -18.
     */
    private float       currentProcess            = 0;

    private int         color;

    private Paint       paint;

    private Context     context;

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.ArcView);
        if (null != a) {
            try {
                radius = a.getDimensionPixelSize(2, 50);
                startAngle = a.getFloat(3, 0);
                strokeWidth = a.getDimensionPixelSize(0, (int)DensityUtil.dpToPx(this.context, 2));
                color = a.getColor(1, ContextCompat.getColor(context, R.color.common_cb));
                currentProcess = a.getFloat(4, 0);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    public float getCurrentProcess() {
        return currentProcess;
    }

    public void setCurrentProcess(float currentProcess) {
        this.currentProcess = currentProcess;
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        rect = new RectF();
        float x = getWidth();
        float y = getHeight();
        float edge = radius * 2;
        float margin = (x - edge) * 0.5f;
        float heightMargin = (y - edge) * 0.5f;
        // With radius 50 in a 200 by 150 view the margins are 50 and 25, so the arc box is (50,
        // 25, 150, 125); a view smaller than the diameter gives negative margins.
        rect.set(margin, heightMargin, margin + edge, heightMargin + edge);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The sweep is negated, so positive progress runs counter-clockwise from startAngle and
        // negative progress clockwise; rect is only set in onLayout, so drawing relies on layout
        // having run first.
        canvas.drawArc(rect, startAngle, -1 * currentProcess, false, paint);
    }

}
