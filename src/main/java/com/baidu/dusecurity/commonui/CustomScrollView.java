/*
 * ScrollView whose measured height never exceeds maxHeight. The constructors that take attributes
 * read maxHeight from the CustomScrollView styleable, with 200 pixels as the default. onMeasure
 * then replaces the parent's height constraint with that cap.
 */
package com.baidu.dusecurity.commonui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.baidu.dusecurity.StyleableAttrs;

/**
 * Scroll view whose height is limited by a configured maximum
 * 
 */
public class CustomScrollView extends ScrollView {

    /**
     * Used when the attribute is absent; it is 200 pixels, not dp, because getDimensionPixelSize
     * returns the default unchanged.
     */
    private final int defaultHeight = 200;

    private int maxHeight;

    /**
     * Reads no attributes, so maxHeight stays 0 and the view measures zero height.
     */
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor, where maxHeight stays 0.
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    public CustomScrollView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomScrollView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    StyleableAttrs.Styleable.CustomScrollView);
            // Index 0 is the first attribute in the CustomScrollView styleable array.
            maxHeight = a.getDimensionPixelSize(0,
                    defaultHeight);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets content be shorter than maxHeight but never taller, and the parent's height
        // spec is discarded; for example, maxHeight 200 with 500 pixels of children measures 200
        // and scrolls.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
