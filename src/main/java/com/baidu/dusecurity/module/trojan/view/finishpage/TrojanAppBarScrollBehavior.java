/*
 * App bar behavior for a CoordinatorLayout that keeps default scrolling but overrides nested
 * flings without calling the base handling, so fling velocity is not applied to the app bar.
 */
package com.baidu.dusecurity.module.trojan.view.finishpage;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.xsecurity.common.util.log.DebugLog;

public class TrojanAppBarScrollBehavior extends AppBarLayout.Behavior {
    public static final String TAG = TrojanAppBarScrollBehavior.class.getSimpleName();
    public TrojanAppBarScrollBehavior() {
        DebugLog.log();
    }

    /**
     * Constructor used when the behavior is declared through layout XML attributes.
     */
    public TrojanAppBarScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child,
            View target, float velocityX, float velocityY, boolean consumed) {
        DebugLog.log();
        // Flings are never consumed here
        return false;
    }
}
