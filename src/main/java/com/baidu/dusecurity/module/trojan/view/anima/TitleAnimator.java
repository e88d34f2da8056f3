/*
 * Runs the header, list and footer animations of a results page and reports their end through
 * ScanProgressListener. setAnimator must run first: it stores the views and finds the title and
 * subtitle views inside the header. animateIn and animateOutAndDone then slide those texts down 15
 * dp into place while fading them in. Both sets use this object as their listener, whose
 * onAnimationEnd clears animating and calls the listener for some actionType values;
 * slideOutAndUpdatePage reports through SlideOutEndListener instead. actionType starts at 0, a
 * value no switch handles.
 */
package com.baidu.dusecurity.module.trojan.view.anima;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.ScanProgressListener;
import com.baidu.dusecurity.module.trojan.TrojanTag;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;

public class TitleAnimator implements Animator.AnimatorListener {
    public final static String TAG = TitleAnimator.class.getSimpleName();

    public Context context;
    public ScanProgressListener listener;
    public TrojanTag callback;
    public View header;
    public View footer;
    public RecyclerView recyclerView;

    public TextView titleText;
    public TextView subtitleText;
    public TextView infoText;

    /**
     * Set to 60 dp in setAnimator. The list slides up from here to 0 on entry and back down to
     * here when leaving.
     */
    public float startY;

    public AnimatorSet animatorSet;
    /**
     * Set when animateIn or animateOutAndDone starts and cleared by an end that was not cancelled.
     * A cancelled run leaves it true, so animateIn then does nothing until another run ends
     * normally.
     */
    public volatile boolean animating;
    /**
     * Reset on start and set on cancel, because Android still calls onAnimationEnd after a cancel.
     */
    private boolean cancelled;

    /**
     * Carries the four title and subtitle animators that buildAnimators fills, so each entry
     * routine can add them to its own set.
     */
    public static final class AnimatorBundle {
        public ObjectAnimator titleTranslate;
        public ObjectAnimator titleFade;
        public ObjectAnimator subTranslate;
        public ObjectAnimator subFade;
    }

    public int actionType;

    public TitleAnimator() {
        context = AppContext.context;
        animating = false;
        cancelled = false;
        actionType = 0;
    }

    /**
     * Makes new animators on each call. titleText and subtitleText must already be found by
     * setAnimator, or the animators have no target.
     */
    public final void buildAnimators(AnimatorBundle bundle) {
        bundle.titleTranslate = ObjectAnimator.ofFloat(titleText, "TranslationY", DensityUtil.dpToPx(context, -15), DensityUtil.dpToPx(context, 0));
        bundle.titleFade = ObjectAnimator.ofFloat(titleText, "Alpha", 0f, 1f);
        bundle.subTranslate = ObjectAnimator.ofFloat(subtitleText, "TranslationY", DensityUtil.dpToPx(context, -15), DensityUtil.dpToPx(context, 0));
        bundle.subFade = ObjectAnimator.ofFloat(subtitleText, "Alpha", 0f, 1f);
    }

    public final void animateIn(TrojanTag callback) {
        // A call made while a run is active only logs a warning, and the callback passed in is
        // dropped.
        if (animating) {
            DebugLog.warn();
        } else {
            DebugLog.debug();
            this.callback = callback;
            AnimatorBundle bundle = new AnimatorBundle();
            buildAnimators(bundle);

            // Moves the list up from startY to its laid-out position at the same time as the
            // titles.
            ObjectAnimator listTranslate = ObjectAnimator.ofFloat(recyclerView, "TranslationY", startY, DensityUtil.dpToPx(context, 0));
            // A fresh set each run, so the children of an earlier run are not replayed.
            animatorSet = new AnimatorSet();
            animatorSet.addListener(this);
            // The 500 ms applies to every child and replaces their own durations.
            animatorSet.setDuration(500);
            animatorSet.getChildAnimations().clear();
            animatorSet.playTogether(bundle.titleTranslate, bundle.titleFade, bundle.subTranslate, bundle.subFade, listTranslate);
            animatorSet.start();

            animating = true;
        }
    }

    /**
     * Keeps the finish page's header, list and footer; the title and subtitle are the header's
     * own text views.
     */
    public final void setAnimator(View header, RecyclerView recyclerView, View footer) {
        this.header = header;
        this.recyclerView = recyclerView;
        this.footer = footer;
        titleText = (TextView) header.findViewById(R.id.header_view_title);
        subtitleText = (TextView) header.findViewById(R.id.header_view_sub_title);
        startY = DensityUtil.dpToPx(context, 60);
        animatorSet = new AnimatorSet();
        animatorSet.addListener(this);
    }

    /**
     * Slides the list out and shows the footer (the done button), with the title fading in.
     */
    public final void animateOutAndDone(TrojanTag callback) {
        // It neither checks animating nor cancels a set already running, so both sets would report
        // to this listener.
        this.callback = callback;
        AnimatorBundle bundle = new AnimatorBundle();
        buildAnimators(bundle);
        // The list fades out while the footer fades in, over the same 500 ms.
        ObjectAnimator listOut = ObjectAnimator.ofFloat(recyclerView, "Alpha", 1f, 0f);
        ObjectAnimator footerIn = ObjectAnimator.ofFloat(footer, "Alpha", 0f, 1f);
        animatorSet = new AnimatorSet();
        animatorSet.addListener(this);
        animatorSet.setDuration(500);
        animatorSet.getChildAnimations().clear();
        animatorSet.playTogether(bundle.titleTranslate, bundle.titleFade, bundle.subTranslate, bundle.subFade, listOut, footerIn);
        animatorSet.start();
        animating = true;
    }

    /**
     * Slides the header and list out; the listener hears of the end through SlideOutEndListener.
     */
    public final void slideOutAndUpdatePage(ScanProgressListener listener) {
        // Stores the listener that SlideOutEndListener will call. This set does not use this
        // object as its listener, so animating is left unchanged.
        this.listener = listener;
        ObjectAnimator headerOut = ObjectAnimator.ofFloat(header, "Alpha", 1f, 0f);
        // The reverse of animateIn's list move: from 0 down to startY while fading out, over 300
        // ms.
        ObjectAnimator listOut = ObjectAnimator.ofFloat(recyclerView, "TranslationY", DensityUtil.dpToPx(context, 0), startY);
        ObjectAnimator listFade = ObjectAnimator.ofFloat(recyclerView, "Alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.addListener(new SlideOutEndListener(this));
        set.playTogether(headerOut, listOut, listFade);
        set.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            animating = false;

            // Only actionType 1 and 5 lead to a call, onAnimationFinished and onBackFinished on
            // the listener; 2, 3, 4 and any other value end without one.
            switch (actionType) {
                case 1:
                    if (null != listener) {
                        listener.onAnimationFinished();
                    }
                    break;

                case 2:
                    if (null != listener) {
                    }
                    break;

                case 3:
                    if (null != callback) {
                    }
                    break;

                case 4:
                    if (null != callback) {
                    }
                    break;

                case 5:
                    if (null != listener) {
                        listener.onBackFinished();
                    }
                    break;
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Has no cancel callback of its own, so cancelled stays false and a cancelled slide-out still
     * reaches the switch in onAnimationEnd.
     */
    public static final class SlideOutEndListener extends AnimatorListenerAdapter {
        boolean cancelled;
        final TitleAnimator titleAnimator;

        public SlideOutEndListener(final TitleAnimator titleAnimator) {
            super();
            this.titleAnimator = titleAnimator;
            this.cancelled = false;
        }

        @Override
        public final void onAnimationStart(final Animator animator) {
        }

        @Override
        public final void onAnimationEnd(final Animator animator) {
            if (!this.cancelled) {
                // Uses the same mapping as TitleAnimator.onAnimationEnd for 1 and 5; every other
                // value, 2 included, ends without a listener call.
                switch (titleAnimator.actionType) {
                    case 1: {
                        if (titleAnimator.listener != null) {
                            titleAnimator.listener.onAnimationFinished();
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (titleAnimator.listener != null) {
                            ScanProgressListener listener = titleAnimator.listener;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (titleAnimator.listener != null) {
                            titleAnimator.listener.onBackFinished();
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }
}
