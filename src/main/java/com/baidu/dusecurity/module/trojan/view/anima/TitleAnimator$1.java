package com.baidu.dusecurity.module.trojan.view.anima;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.baidu.dusecurity.module.trojan.ScanProgressListener;

/**
 * Completion listener that reports to the outer animator's listener according to its actionType.
 * cancelled is never set here, so every end is treated as completed.
 */
public final class TitleAnimator$1 extends AnimatorListenerAdapter {
    boolean cancelled;
    final TitleAnimator this$0;

    public TitleAnimator$1(final TitleAnimator this$0) {
        super();
        this.this$0 = this$0;
        this.cancelled = false;
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        if (!this.cancelled) {
            // Only types 1 and 5 call the listener. Type 2 and any other value do nothing.
            switch (this$0.actionType) {
                case 1: {
                    if (this$0.listener != null) {
                        this$0.listener.onAnimationFinished();
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this$0.listener != null) {
                        ScanProgressListener listener = this$0.listener;
                        break;
                    }
                    break;
                }
                case 5: {
                    if (this$0.listener != null) {
                        this$0.listener.onBackFinished();
                        break;
                    }
                    break;
                }
            }
        }
    }
}
