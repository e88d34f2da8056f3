/*
 * Reports the end of a touch inside this layout to an optional listener without taking over the
 * touch. onInterceptTouchEvent fires the callback on ACTION_UP and then defers to LinearLayout's
 * normal interception, so child views still get the event.
 */
package com.baidu.dusecurity.module.notificationmanagement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class RemoteViewLayout extends LinearLayout{

    public RemoteViewLayout(Context context) {
        super(context);
    }

    public RemoteViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until set; while it is null, ACTION_UP triggers nothing.
     */
    private OnRemoteViewClickListener listener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if(listener != null) {
                    listener.onRemoteViewClick();
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnRemoteViewLayoutOnClickListener(OnRemoteViewClickListener listener) {
        this.listener = listener;
    }
}
