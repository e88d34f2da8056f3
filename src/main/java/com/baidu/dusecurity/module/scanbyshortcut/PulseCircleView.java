/*
 * Draws a filled circle sized in dp and runs a fade-in then fade-out pulse through one shared
 * listener. When animationListener is attached to the two AnimationSet fields, the start of
 * fadeInAnimation makes the view visible. Its end starts fadeOutAnimation, and the end of
 * fadeOutAnimation hides the view with GONE. One pulse therefore shows the circle and then removes
 * it.
 */
package com.baidu.dusecurity.module.scanbyshortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.baidu.xsecurity.common.ui.DensityUtil;

public final class PulseCircleView extends View {


    Context context;

    AnimationSet fadeInAnimation;
    AnimationSet fadeOutAnimation;

    int circleSize; /* dp */
    Paint paint;

    /**
     * Steps are matched with equals against the two fields, so a step runs only when the animation
     * is the object stored in fadeInAnimation or fadeOutAnimation; any other animation is ignored.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public final void onAnimationStart(final Animation animation) {
            if (animation.equals(fadeInAnimation)) {
                PulseCircleView.this.setVisibility(VISIBLE);
            }
        }

        @Override
        public final void onAnimationEnd(final Animation animation) {
            if (animation.equals(fadeInAnimation)) {
                PulseCircleView.this.startAnimation(fadeOutAnimation);
            }
            if (animation.equals(fadeOutAnimation)) {
                PulseCircleView.this.setVisibility(GONE);
            }
        }

        @Override
        public final void onAnimationRepeat(final Animation animation) {
            // empty
        }
    };

    public PulseCircleView(final Context context) {
        super(context);

        this.context = context;
        this.paint = new Paint();
    }

    /**
     * Draws a filled circle whose diameter is circleSize dp.
     *
     * @param canvas the canvas on which to draw the view
     */
    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Center and radius are all half the pixel size, so the circle touches the view's left and
        // top edges. If dpToPx returns 80 for circleSize 40, the circle is centered at (40, 40)
        // with radius 40.
        canvas.drawCircle(DensityUtil.dpToPx(context, circleSize) / 2.0f,
                DensityUtil.dpToPx(context, circleSize) / 2.0f,
                DensityUtil.dpToPx(context, circleSize) / 2.0f, paint);
    }
}
