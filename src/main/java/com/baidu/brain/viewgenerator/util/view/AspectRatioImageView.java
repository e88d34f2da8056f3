/*
 * An ImageView whose measured height follows its drawable's proportions. After the normal measure
 * pass, onMeasure takes the width from the incoming spec and derives the height from the
 * drawable's intrinsic size. It keeps the default measurement when there is no drawable or when
 * either intrinsic dimension is zero or negative.
 */
package com.baidu.brain.viewgenerator.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getDrawable() != null && getDrawable().getIntrinsicWidth() > 0 && getDrawable().getIntrinsicHeight() > 0) {
            // Scale the height so the drawable keeps its aspect ratio at the measured width.
            int measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width spec of 400 with a 300x200 drawable gives 400 * 200 / 300 = 266,
            // because the division truncates; multiplying before dividing keeps that precision.
            int measureHeight = measureWidth * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
            setMeasuredDimension(measureWidth, measureHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
