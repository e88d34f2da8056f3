/*
 * Draws a straight line from a start point toward an end point, extended in proportion to a
 * progress value so the line can be animated drawing itself. The end points come from XML as pixel
 * offsets from the view centre and are converted once in onLayout. onDraw interpolates between
 * them. UpdateAnimationLayout animates "currentProcess" from 0 to 1 through the setter, which
 * invalidates to redraw.
 */
package com.baidu.dusecurity.module.antivirus.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.dusecurity.StyleableAttrs;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.ui.DensityUtil;

public class LineView extends View {
    private int   startX, startY;

    private int   endX, endY;

    private float strokeWidth;

    private int   color;

    private Paint paint;

    private float currentProcess = 0;

    /**
     * Makes the centre shift run only on the first layout, so repeated layout passes do not move
     * the points again.
     */
    private boolean layoutDone;

    public LineView(Context context) {
        this(context, null);
    }

    public float getCurrentProcess() {
        return currentProcess;
    }

    public void setCurrentProcess(float currentProcess) {
        this.currentProcess = currentProcess;
        invalidate();
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.LineView);
        if (null != a) {
            try {
                color = a.getColor(5, ContextCompat.getColor(context, R.color.common_cb));
                strokeWidth = a.getDimensionPixelSize(2, (int)DensityUtil.dpToPx(context, 2));
                startX = a.getDimensionPixelSize(3, 0);
                startY = a.getDimensionPixelSize(4, 0);
                endX = a.getDimensionPixelSize(0, 0);
                endY = a.getDimensionPixelSize(1, 0);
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
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!layoutDone) {
            // Integer halving: a 101 by 50 view shifts x by 50 and y by 25; later size changes are
            // ignored.
            startX += getWidth() / 2;
            startY += getHeight() / 2;
            endX += getWidth() / 2;
            endY += getHeight() / 2;
            layoutDone = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Linear interpolation: with start (0, 0), end (100, 40) and progress 0.5 the line ends at
        // (50, 20); progress above 1 would run past the end point.
        float curX = startX + (endX - startX) * (currentProcess);
        float curY = startY + (endY - startY) * (currentProcess);
        canvas.drawLine(startX, startY, curX, curY, paint);

    }
}
