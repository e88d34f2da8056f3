/*
 * Lets a LinearLayout move up clear of a design-library Snackbar inside a CoordinatorLayout,
 * through the nested Behavior that CoordinatorLayout attaches to it by default. layoutDependsOn
 * picks the snackbars to track, and onDependentViewChanged recomputes the layout's vertical
 * translation whenever one of them moves, keeping the last value between calls.
 */
package com.baidu.dusecurity.commonui;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

@CoordinatorLayout.DefaultBehavior(FloatLinearLayout.Behavior.class)
public final class FloatLinearLayout extends LinearLayout {
    protected FloatLinearLayout() {
        super(null);
    }

    public FloatLinearLayout(Context context) {
        super(context);
    }

    public FloatLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class Behavior extends CoordinatorLayout.Behavior {
        /**
         * On API levels under 11 no dependency is reported, so no snackbar is tracked.
         */
        private static final boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= 11;
        /**
         * Last translation this behavior applied, so an unchanged result causes no work.
         */
        private float translationOffset;

        @Override
        public boolean layoutDependsOn(CoordinatorLayout layout, View view, View dependency) {
            return isHoneycombOrLater && dependency instanceof Snackbar.SnackbarLayout;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout layout, View view, View dep) {
            FloatLinearLayout child = (FloatLinearLayout) view;
            float f;
            if (dep instanceof Snackbar.SnackbarLayout) {
                f = 0.0F;
                List dependencies = layout.getDependencies(child);
                int size = dependencies.size();
                for (int i = 0; i < size; i++) {
                    View dependency = (View) dependencies.get(i);
                    // Only snackbars overlapping the layout count, and the smallest value wins: a
                    // 60 px snackbar halfway in at translationY 30 gives 30 - 60 = -30, so the
                    // layout rises 30 px.
                    f = dependency instanceof Snackbar.SnackbarLayout && layout.doViewsOverlap(child, dependency) ? Math.min(f, ViewCompat.getTranslationY(dependency) - dependency.getHeight()) : f;
                }
                if (f != this.translationOffset) {
                    // Cancels any running slide first, or it could finish later and overwrite the
                    // new offset.
                    ViewCompat.animate(child).cancel();
                    // A change equal to the snackbar's full height, such as 0 to -60, animates
                    // with deceleration; any other change is set directly so the layout follows
                    // the snackbar's own motion.
                    if (Math.abs(f - this.translationOffset) == dep.getHeight()) {
                        ViewCompat.animate(child).translationY(f).setInterpolator(AnimationInterpolators.DECELERATE).setListener(null);
                    } else {
                        ViewCompat.setTranslationY(child, f);
                    }
                    this.translationOffset = f;
                }
            }
            // False because position in the layout is untouched; only translationY moves.
            return false;
        }
    }
}
