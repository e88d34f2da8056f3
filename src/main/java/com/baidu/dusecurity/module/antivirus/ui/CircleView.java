/*
 * Fills a circle whose diameter is the view width, in a colour read from XML. onLayout caches the
 * width and onDraw fits the circle in a square at the top-left corner, so a view taller than wide
 * leaves space below.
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

public class CircleView extends View {

    private float diameter;

    private int   color;

    private Paint paint;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.ArcView);
        if (null != a) {
            try {
                // The colour comes from index 0 of the ArcView attribute array, with common_cb as
                // the fallback.
                color = a.getColor(0, ContextCompat.getColor(context, R.color.common_cb));
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        diameter = getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre and radius all equal half the width, so a 60-pixel-wide view gets a circle at
        // (30, 30) with radius 30.
        canvas.drawCircle(diameter * 0.5f, diameter * 0.5f, diameter * 0.5f, paint);
    }

}
