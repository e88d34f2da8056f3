/*
 * Maps animation progress onto 12 equal levels by reading the input as a fraction of a 360-degree
 * turn and rounding down to the previous multiple of 30 degrees.
 */
package com.baidu.dusecurity.commonui;

import android.view.animation.Interpolator;

public final class StepInterpolator implements Interpolator {
    // degrees of every step
    private int steps;
    private float totalDegrees;
    private float scale;

    public StepInterpolator() {
        totalDegrees = 360;
        steps = 30;
        scale = 1;
    }

    @Override
    public float getInterpolation(final float input) {
        // e.g. input 0.1 gives 36 degrees, which drops to 30, and 30 / 360 ≈ 0.083; input 1.0
        // gives exactly 1.0.
        final int currentDegrees = (int) (input * totalDegrees);
        final int currentStep = currentDegrees - currentDegrees % steps;
        final float f = currentStep / totalDegrees * scale;
        return f;
    }

}
