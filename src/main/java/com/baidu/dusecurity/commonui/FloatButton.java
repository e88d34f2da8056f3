/*
 * Lets a button slide up out of the way of a design-library Snackbar inside a CoordinatorLayout,
 * which attaches the nested Behavior to it by default. CoordinatorLayout asks layoutDependsOn
 * which siblings to track, then calls onDependentViewChanged each time one of them moves. That
 * method folds the overlap of every tracked snackbar into one upward offset and keeps it between
 * calls.
 */
package com.baidu.dusecurity.commonui;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.List;

@CoordinatorLayout.DefaultBehavior(FloatButton.Behavior.class)
public final class FloatButton extends Button {
    protected FloatButton() {
        super(null);
    }

    public FloatButton(Context context) {
        super(context);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class Behavior extends CoordinatorLayout.Behavior {
        /**
         * Below API 11 layoutDependsOn is false for every view, so the button never tracks a
         * snackbar there.
         */
        private static final boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= 11;
        /**
         * Offset applied on the previous call; an unchanged result is not applied again.
         */
        private float translationOffset;

        @Override
        public boolean layoutDependsOn(CoordinatorLayout layout, View view, View dependency) {
            return isHoneycombOrLater && dependency instanceof Snackbar.SnackbarLayout;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout layout, View view, View dep) {
            FloatButton child = (FloatButton) view;
            float f;
            if (dep instanceof Snackbar.SnackbarLayout) {
                f = 0.0F;
                List dependencies = layout.getDependencies(child);
                int size = dependencies.size();
                for (int i = 0; i < size; i++) {
                    View dependency = (View) dependencies.get(i);
                    // Keeps the most negative value over all overlapping snackbars: one 48 px high
                    // resting at translationY 0 gives 0 - 48 = -48, lifting the button 48 px,
                    // while non-overlapping ones leave f unchanged.
                    f = dependency instanceof Snackbar.SnackbarLayout && layout.doViewsOverlap(child, dependency) ? Math.min(f, ViewCompat.getTranslationY(dependency) - dependency.getHeight()) : f;
                }
                if (f != this.translationOffset) {
                    ViewCompat.animate(child).cancel();
                    // A jump of exactly one snackbar height, such as 0 to -48 in one step, is
                    // animated; smaller steps, as while the snackbar slides, are applied at once
                    // so the button follows it.
                    if (Math.abs(f - this.translationOffset) == dep.getHeight()) {
                        ViewCompat.animate(child).translationY(f).setInterpolator(AnimationInterpolators.DECELERATE).setListener(null);
                    } else {
                        ViewCompat.setTranslationY(child, f);
                    }
                    this.translationOffset = f;
                }
            }
            // False because only translation changed, not the button's layout position.
            return false;
        }
    }
}
