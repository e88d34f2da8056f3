package com.baidu.brain.viewgenerator.util;

import android.view.View;

/**
 * Implemented by whoever receives taps from ViewGestureListener.
 */
public interface TapListener {
    /**
     * Callback method to be invoked when a single tap on a view has been detected.
     *
     * @param v The view that was tapped.
     */
    boolean onTap(View v);
}
