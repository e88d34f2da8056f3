/*
 * Package-private holder for shared interpolators; the private constructor keeps it
 * uninstantiated.
 */
package com.baidu.dusecurity.commonui;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Interpolators shared by the snackbar and the floating views.
 */
final class AnimationInterpolators {
    /**
     * One DecelerateInterpolator with the default factor, reused instead of creating one per
     * animation.
     */
    static final Interpolator DECELERATE = new DecelerateInterpolator();

    private AnimationInterpolators() {
    }
}
