/*
 * A TextView that shrinks its font in 1px steps until the text fits the width inside its padding.
 * It runs again when the text changes or the width changes. Each attempt starts from the text size
 * the view had at construction, so text can grow back when more room becomes available.
 */
package com.baidu.dusecurity.module.trojan.uiutils;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.baidu.dusecurity.util.DensityUtil;

/**
 * 标题缩小
 */
public class AutoAdjustTextSizeTextView extends TextView {

    /**
     * Static, so every instance shares it, and each constructor overwrites it with the pixel size
     * of 1dp.
     */
    private static float density = 1.0f;
    private Paint paint;
    private float currentTextSize;
    private float minTextSize;

    public AutoAdjustTextSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.set(this.getPaint());  //获取当前的字体尺寸
        density = DensityUtil.dpToPx(getContext(), 1.0F);

        // Captured once, so later setTextSize calls made by adjustTextSize never change the
        // starting size.
        currentTextSize = getTextSize(); //默认px
        // The font never shrinks below 1dp in pixels.
        minTextSize = 1 * density;
    }

    private void adjustTextSize(String string, int viewWidth) {
        //宽度无效时不调整
        if (!(viewWidth > 0)) {
            return;
        }

        int availableWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight();
        float trySize = currentTextSize;

        // reset returns the paint to its default settings, so only the size set next affects the
        // measurement.
        paint.reset();
        paint.setTextSize(trySize);
        // For example, at a start size of 16px the loop tries 15px, then 14px, and so on, stopping
        // at the first size that fits or at minTextSize.
        while (trySize > minTextSize && paint.measureText(string) > availableWidth) {

            trySize -= 1;
            if (trySize <= minTextSize) {
                trySize = minTextSize;
                break;
            }
            paint.setTextSize(trySize);
        }

        //第一个参数为 TypedValue.COMPLEX_UNIT_PX，意味着按px来实现 //因为是动态调小textsize，应该不会溢出
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
    }


    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // getWidth() is 0 before the first layout, so the early return skips the work until
        // onSizeChanged supplies a width.
        adjustTextSize(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) { //宽度变化才resize字体
            adjustTextSize(this.getText().toString(), w);
        }
    }
}
