/*
 * Draws a two-stroke check mark, start to mid and then mid to end, revealed as a progress value
 * goes from 0 to 1. The three points are read from XML as pixel offsets from the view centre and
 * made absolute once in onLayout. onDraw splits progress at 0.5 between the two strokes.
 * UpdateAnimationLayout animates the "currentProcess" property from 0 to 1, so the setter name
 * must stay, and its invalidate call triggers each redraw.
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

public class CheckMarkView extends View {

    private int startX, startY;

    private int midX, midY;

    private int endX, endY;

    private int strokeWidth;

    private int color;

    private Paint paint;

    private float currentProcess = 0;

    /**
     * Guards the one-time shift from centre-relative to view coordinates; without it every layout
     * pass would add half the size again.
     */
    private boolean layoutDone = false;

    public CheckMarkView(Context context) {
        this(context, null);
    }

    public CheckMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.CheckMarkView);
        if (null != a) {
            try {
                color = a.getColor(5, ContextCompat.getColor(context, R.color.common_cb));
                strokeWidth = a.getDimensionPixelSize(2, (int)DensityUtil.dpToPx(context, 2));
                startX = a.getDimensionPixelSize(3, 0);
                startY = a.getDimensionPixelSize(4, 0);
                endX = a.getDimensionPixelSize(0, 0);
                endY = a.getDimensionPixelSize(1, 0);
                midX = a.getDimensionPixelSize(6, 0);
                midY = a.getDimensionPixelSize(7, 0);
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
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    };

    public float getCurrentProcess() {
        return currentProcess;
    }

    public void setCurrentProcess(float currentProcess) {
        this.currentProcess = currentProcess;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!layoutDone) {
            // Width and height are halved with integer division, so a 41-pixel width shifts by 20;
            // a later size change is not applied because the shift runs only once.
            startX += getWidth() / 2;
            startY += getHeight() / 2;
            midX += getWidth() / 2;
            midY += getHeight() / 2;
            endX += getWidth() / 2;
            endY += getHeight() / 2;
            layoutDone = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentProcess < 0.5f) {
            // First half: the first stroke grows from start, and at progress 0.25 it is halfway to
            // mid, because 0.25 / 0.5 = 0.5.
            float curX = startX + (midX - startX) * currentProcess / 0.5f;
            float curY = startY + (midY - startY) * currentProcess / 0.5f;
            canvas.drawLine(startX, startY, curX, curY, paint);
        } else {
            // Second half: the first stroke is drawn whole and the second grows from mid; at 0.75
            // it is halfway to end, and at 1 it reaches end.
            float curX = midX + (endX - midX) * (currentProcess - 0.5f) / 0.5f;
            float curY = midY + (endY - midY) * (currentProcess - 0.5f) / 0.5f;
            canvas.drawLine(startX, startY, midX, midY, paint);
            canvas.drawLine(midX, midY, curX, curY, paint);
        }

    }
}
