/*
 * Extends RecyclerView with a switch that makes it claim every touch event before its children see
 * it. While setbInterferEvent has set the flag to true, onInterceptTouchEvent returns true and the
 * list consumes the touches itself; otherwise normal RecyclerView interception applies.
 */
package com.baidu.dusecurity.module.notificationmanagement.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可拦截触摸事件的RecyclerView
 */
public class NotificationRecycleView extends RecyclerView {

    /**
     * False by default, so the view behaves like a plain RecyclerView until the flag is set.
     */
    private boolean interceptEvents;

    public NotificationRecycleView(final Context context) {
        super(context);
    }

    public NotificationRecycleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationRecycleView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean startNestedScroll(final int axes) {
        return super.startNestedScroll(axes);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent e) {

        if (interceptEvents) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * 动画期间,需要阻止滑动事件
     */
    public void setbInterferEvent(final boolean bInterferEvent) {
        // Callers must set this back to false once the animation ends, or children stay cut off
        // from touches.
        this.interceptEvents = bInterferEvent;
    }
}
