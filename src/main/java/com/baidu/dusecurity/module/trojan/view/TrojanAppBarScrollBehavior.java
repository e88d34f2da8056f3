/*
 * Customises the AppBarLayout behavior so the app bar ignores touches while it sits at offset 0
 * and the attached TrojanRecycleView reports that it cannot scroll. In every other case, both
 * touch callbacks defer to the standard AppBarLayout.Behavior.
 */
package com.baidu.dusecurity.module.trojan.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.sw.debug.DebugLogger;

public class TrojanAppBarScrollBehavior extends AppBarLayout.Behavior
{

    public static final String TAG = TrojanAppBarScrollBehavior.class.getSimpleName();

    /**
     * Assigned from outside the class. While it is null, the behavior acts exactly like its
     * superclass.
     */
    public TrojanRecycleView recycleView;

    public TrojanAppBarScrollBehavior() {
        super();
    }

    public TrojanAppBarScrollBehavior(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        DebugLogger.log();
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        AppBarLayout appBarLayout = (AppBarLayout) child;
        int top = getTopAndBottomOffset();
        DebugLogger.log();
        // Returning false leaves the gesture uncaptured, so dragging cannot move the app bar when
        // the list has nothing to scroll.
        if (recycleView != null &&(top == 0) && !recycleView.canScroll()) {
            DebugLogger.log();
            return false;
        }
        return super.onInterceptTouchEvent(parent,appBarLayout,ev);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        AppBarLayout appBarLayout = (AppBarLayout) child;
        int top = getTopAndBottomOffset();
        // Same test as in onInterceptTouchEvent, so a touch that reaches this point is also
        // refused under the same condition.
        if (recycleView != null && (top == 0) && !recycleView.canScroll()) {
            DebugLogger.log();
            return false;
        }
        return super.onTouchEvent(parent,appBarLayout,ev);
    }

}
