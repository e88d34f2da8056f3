/*
 * Runs the virus-database update animation as a chain of animators linked through one shared
 * listener. The constructor finds the circles, arcs, check mark and line in the inflated layout.
 * The chain begins when startSet or resultSet ends with animatorListener attached, then runs arc
 * growth, rotation of the whole layout, a state-dependent move, and a check or line reveal, and
 * finally notifies the AnimationEndListener. The public state field picks the path: -1 keeps
 * spinning until spinAnimator is cancelled, 0 leads to the check mark and 1 to the line.
 */
package com.baidu.dusecurity.module.antivirus.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.ui.DensityUtil;

public class UpdateAnimationLayout extends RelativeLayout {

    /**
     * -1 means no result yet; 0 and 1 select the two ending sequences read in onAnimationEnd.
     */
    public int state = -1;

    public boolean     animating     = false;

    public Context                     context;

    public CheckMarkView checkMark;

    public CircleView           leftCircle, rightCircle;

    public ArcView              smallArc, bigArc, backgroundArc;

    public LineView line;

    public ObjectAnimator                    spinAnimator;

    private ObjectAnimator                    rotateOnceAnimator;

    private ObjectAnimator                    rotateAnimator;

    private AnimatorSet                          expandSet, moveSet, checkSet;

    public AnimatorSet                          startSet, resultSet;

    private AnimationEndListener endListener;

    public UpdateAnimationLayout(Context context) {
        this(context, null);
    }

    public UpdateAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View v = LayoutInflater.from(this.context).inflate(R.layout.update_animation_view, this, true);
        leftCircle = (CircleView)v.findViewById(R.id.circle_left);
        rightCircle = (CircleView)v.findViewById(R.id.circle_right);
        smallArc = (ArcView)v.findViewById(R.id.small_arc);
        bigArc = (ArcView)v.findViewById(R.id.big_arc);
        backgroundArc = (ArcView)v.findViewById(R.id.background_arc);
        checkMark = (CheckMarkView)findViewById(R.id.check_mark);
        // Stays hidden until the one-off rotation ends, where it is shown together with bigArc.
        backgroundArc.setVisibility(View.INVISIBLE);
        line = (LineView)findViewById(R.id.line);

    }

    /**
     * Receives onFinished once checkSet ends; without a listener the chain simply stops there.
     */
    public void setOnAnimationEndListener(AnimationEndListener listener) {
        endListener = listener;
    }

    public interface AnimationEndListener {
        public void onFinished();
    }

    /**
     * Each handler tells animators apart by identity against the fields, so every new animator is
     * stored in its field before it starts and gets this same listener; otherwise its end would
     * match no branch and the chain would stop.
     */
    public AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            if (animation == expandSet) {
                smallArc.setVisibility(View.VISIBLE);
                bigArc.setVisibility(View.VISIBLE);
            }
            super.onAnimationStart(animation);
        };

        @Override
        public void onAnimationCancel(Animator animation) {
            if (animation == spinAnimator) {
                // Cancelling the endless spin hands over to a faster finish: two 500 ms turns,
                // since a repeat count of 1 plays twice, slowing at the end; its end then triggers
                // the result move.
                rotateOnceAnimator = ObjectAnimator.ofFloat(UpdateAnimationLayout.this, "rotation", 0, 360);
                rotateOnceAnimator.setRepeatCount(1);
                rotateOnceAnimator.setDuration(500);
                rotateOnceAnimator.addListener(animatorListener);
                rotateOnceAnimator.setInterpolator(new DecelerateInterpolator());
                rotateOnceAnimator.start();
            }
            super.onAnimationCancel(animation);
        };

        @Override
        public void onAnimationEnd(Animator animation) {
            if (animation == startSet) {
                // Both arcs grow together to almost full circles in 200 ms, accelerating; the 340
                // and 342 degree sweeps leave slightly different gaps.
                ObjectAnimator growSmallArc = ObjectAnimator.ofFloat(smallArc, "currentProcess", 0, 340);
                ObjectAnimator growBigArc = ObjectAnimator.ofFloat(bigArc, "currentProcess", 0, 342);
                expandSet = new AnimatorSet();
                expandSet.playTogether(growSmallArc, growBigArc);
                expandSet.setDuration(200);
                expandSet.setInterpolator(new AccelerateInterpolator());
                expandSet.addListener(animatorListener);
                expandSet.start();
            } else if (animation == expandSet || animation == resultSet) {
                // Animating the layout's own rotation turns all children at once; 0 to 360 with
                // one repeat gives two 1000 ms turns.
                rightCircle.setVisibility(View.VISIBLE);
                rotateAnimator = ObjectAnimator.ofFloat(UpdateAnimationLayout.this, "rotation", 0, 360);
                rotateAnimator.setRepeatCount(1);
                rotateAnimator.setDuration(1000);
                rotateAnimator.addListener(animatorListener);
                rotateAnimator.start();
            } else if (animation == rotateAnimator) {
                // A state still at -1 means the result is unknown, so an endless spin (repeat
                // count -1) runs until cancelled; otherwise two plain turns follow.
                if (state == -1) {
                    spinAnimator = ObjectAnimator.ofFloat(UpdateAnimationLayout.this, "rotation", 0, 360);
                    spinAnimator.setRepeatCount(-1);
                    spinAnimator.setDuration(1000);
                    spinAnimator.addListener(animatorListener);
                    spinAnimator.setInterpolator(new AccelerateInterpolator());
                    spinAnimator.start();
                } else {
                    rotateOnceAnimator = ObjectAnimator.ofFloat(UpdateAnimationLayout.this, "rotation", 0, 360);
                    rotateOnceAnimator.setRepeatCount(1);
                    rotateOnceAnimator.setDuration(1000);
                    rotateOnceAnimator.addListener(animatorListener);
                    rotateOnceAnimator.start();
                }

            } else if (animation == rotateOnceAnimator) {

                backgroundArc.setVisibility(View.VISIBLE);
                bigArc.setVisibility(View.VISIBLE);
                ObjectAnimator disappearSmallArc = ObjectAnimator.ofFloat(smallArc, "alpha", 1, 0);
                // For state 0, within 300 ms the small arc fades, the big arc sweeps 18 degrees
                // clockwise, the right circle moves from the big arc radius to 47 dp right and 28
                // dp up, and the left circle shifts 8 dp right.
                if (state == 0) {
                    ObjectAnimator growBigArc2 = ObjectAnimator.ofFloat(bigArc, "currentProcess", 0, -18);
                    ObjectAnimator moveRight = ObjectAnimator.ofFloat(rightCircle, "translationX",
                            bigArc.getRadius(), DensityUtil.dpToPx(context, 47));
                    ObjectAnimator moveUp = ObjectAnimator.ofFloat(rightCircle, "translationY", 0, -1
                            * DensityUtil.dpToPx(context, 28));
                    ObjectAnimator moveLeft = ObjectAnimator.ofFloat(leftCircle, "translationX", -1
                            * (smallArc.getRadius()), -1 * (smallArc.getRadius())
                            + DensityUtil.dpToPx(context, 8));
                    moveSet = new AnimatorSet();
                    moveSet.playTogether(disappearSmallArc, growBigArc2, moveRight, moveUp, moveLeft);
                    moveSet.setDuration(300);
                } else if (state == 1) {
                    ObjectAnimator disappearRightCircle = ObjectAnimator.ofFloat(leftCircle, "alpha", 1, 0);
                    disappearRightCircle.setDuration(100);
                    ObjectAnimator growBigArc2 = ObjectAnimator.ofFloat(bigArc, "currentProcess", 0, -18);
                    growBigArc2.setDuration(100);
                    ObjectAnimator moveRight = ObjectAnimator.ofFloat(rightCircle, "translationX",
                            bigArc.getRadius(), 0);
                    moveRight.setDuration(200);
                    moveRight.setInterpolator(new AccelerateInterpolator());
                    ObjectAnimator moveUp = ObjectAnimator.ofFloat(rightCircle, "translationY", 0, -1
                            * DensityUtil.dpToPx(context, 45));
                    moveUp.setDuration(200);
                    moveUp.setInterpolator(new AccelerateInterpolator());
                    moveSet = new AnimatorSet();
                    moveSet.playTogether(disappearRightCircle, disappearSmallArc, growBigArc2, moveRight, moveUp);
                }

                moveSet.addListener(animatorListener);
                moveSet.start();
            } else if (animation == moveSet) {
                if (state == 0) {
                    // For state 0 the check mark is traced from 0 to 1 in 200 ms.
                    ObjectAnimator showCheckOrError = ObjectAnimator.ofFloat(checkMark, "currentProcess", 0, 1);
                    checkSet = new AnimatorSet();
                    checkSet.setInterpolator(new AccelerateInterpolator());
                    checkSet.play(showCheckOrError);
                    checkSet.setDuration(200);
                } else if (state == 1) {
                    // For state 1 the line draws itself while the right circle drops to 22 dp,
                    // both at the default duration, and then a 100 ms move from 22 to 35 dp
                    // follows after a 100 ms delay.
                    line.setVisibility(View.VISIBLE);
                    ObjectAnimator showTitle = ObjectAnimator.ofFloat(line, "currentProcess", 0, 1);
                    showTitle.setInterpolator(new AccelerateDecelerateInterpolator());
                    ObjectAnimator moveError = ObjectAnimator.ofFloat(rightCircle, "translationY", -1
                            * (smallArc.getRadius()), DensityUtil.dpToPx(context, 22));
                    moveError.setInterpolator(new AccelerateDecelerateInterpolator());
                    ObjectAnimator shrinkError = ObjectAnimator.ofFloat(rightCircle, "translationY",
                            DensityUtil.dpToPx(context, 22), DensityUtil.dpToPx(context, 35));
                    shrinkError.setInterpolator(new DecelerateInterpolator());
                    shrinkError.setDuration(100);
                    shrinkError.setStartDelay(100);
                    checkSet = new AnimatorSet();
                    checkSet.play(showTitle).with(moveError).before(shrinkError);
                }

                checkSet.addListener(animatorListener);
                checkSet.start();
            } else if (animation == checkSet) {
                if (endListener != null) {
                    endListener.onFinished();
                }
            }
            super.onAnimationEnd(animation);
        };

    };

}
