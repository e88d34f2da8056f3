package com.baidu.dusecurity.module.trojan.view.anima;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.baidu.xsecurity.common.util.log.DebugLog;

/**
 * Reads the animated value as a Float. The animator must therefore animate floats, or the cast
 * throws.
 */
public final class FadeItem$2 implements ValueAnimator.AnimatorUpdateListener
{
    ObjectAnimator objectAnimator;
    final FadeItem this$0;
    
    public FadeItem$2(final FadeItem this$0) {
        this.this$0 = this$0;
        this.objectAnimator = null;
    }
    
    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final float floatValue = (Float)valueAnimator.getAnimatedValue();
        DebugLog.debug();
        // This is the value's distance from the midpoint 0.5, which ranges from 0 to 0.5.
        final double abs = Math.abs(floatValue - 0.5);
    }
}
