/*
 * A RecyclerView that can be told to take every touch event away from its children. Apart from
 * that, the measure, layout and nested-scroll overrides only call the superclass.
 */
package com.baidu.dusecurity.module.trojan.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TrojanRecycleView extends RecyclerView {

    public TrojanRecycleView(Context context) {
        super(context);
    }

    public TrojanRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrojanRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * When true, onInterceptTouchEvent claims every gesture, so child item views receive no
     * touches.
     */
    private boolean interferEvent = false;

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return super.startNestedScroll(axes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interferEvent) {
            return true;
        } else {
            // When the flag is off, the normal RecyclerView interception decision applies.
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Can be toggled at any time; the change takes effect on the next intercept check.
     */
    public void setbInterferEvent(boolean b){
        interferEvent = b;
    }
}
