/*
 * A TextView that lowers its text size one pixel at a time until the current text fits the view
 * width minus padding. The size never goes above the size set at inflation nor below one dp. It
 * refits when the text changes and when the width changes.
 */
package com.baidu.dusecurity.module.trojan.view.anima;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.dusecurity.util.DensityUtil;

public class AutoAdjustTextSizeTextView extends TextView {
    /**
     * Static field written from each instance's constructor; it holds the pixel size of one dp.
     */
    private static float density = 1.0F;
    private float maxTextSize;
    private float minTextSize;
    /**
     * Separate paint used only for measuring, so trial sizes never touch the paint that draws.
     */
    private Paint measurePaint;

    public AutoAdjustTextSizeTextView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.measurePaint = new Paint();
        this.measurePaint.set(getPaint());
        this.density = DensityUtil.dpToPx(getContext(), 1.0F);
        // The inflated text size is the upper bound, and every fit starts again from it rather
        // than from the current size.
        this.maxTextSize = getTextSize();
        this.minTextSize = this.density;
    }

    /**
     * A width at or below zero, as before layout, leaves the size untouched. Otherwise it tries
     * sizes downward from the maximum; e.g. with a maximum of 48 px and text that fits at 44 px,
     * it measures 48, 47, 46, 45 and 44, then applies 44.
     */
    private void fitTextToWidth(String paramString, int paramInt) {
        if (paramInt > 0) {
            int i = paramInt - getPaddingLeft() - getPaddingRight();
            float size = this.maxTextSize;
            this.measurePaint.reset();
            this.measurePaint.setTextSize(size);
            while (size > this.minTextSize) {
                float loopSize = size - 1.0f;
                if (this.measurePaint.measureText(paramString) <= i) {
                    break;
                }
                // If the next step would reach the floor, the floor is used without measuring, so
                // the result is never below minTextSize even if the text still overflows.
                if (loopSize > this.minTextSize) {
                    size = loopSize;
                    this.measurePaint.setTextSize(size);
                    continue;
                }
                size = this.minTextSize;
                break;
            }

            // Unit 0 applies the size as raw pixels, matching the pixel values that getTextSize
            // returns.
            setTextSize(0, size);
        }
    }

    protected void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,
                                 int paramInt3) {
        super.onTextChanged(paramCharSequence, paramInt1, paramInt2, paramInt3);
        // getWidth() is 0 until the first layout, so text set earlier is fitted later by
        // onSizeChanged.
        fitTextToWidth(paramCharSequence.toString(), getWidth());
    }

    protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        // Refits only when the width changes, since only the width limits the text.
        if (paramInt1 != paramInt3) {
            fitTextToWidth(getText().toString(), paramInt1);
        }
    }
}
