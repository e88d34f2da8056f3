/*
 * Hosts the animated scan button of the trojan home screen: it plays the intro, handles presses
 * and clicks, and runs the animation when the page switches. Touch events on the button image go
 * through onTouch. A press shrinks the whole layout to 95%, and a release inside the button calls
 * onClick, which starts the scan through stateControl and disables the button. The intro runs in a
 * chain: PlayIntroOnEndListener starts playIntroAnimation, and ShowButtonAfterIntroListener then
 * enables the button and starts its rotation. The shared clickable, scanFinished and state fields
 * steer the listeners, and a state of 2 suppresses every rotation animation.
 */
package com.baidu.dusecurity.module.trojan.view.anima;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.HomepageAnimListener;
import com.baidu.dusecurity.module.trojan.model.TrojanReportKeys;
import com.baidu.dusecurity.module.trojan.model.TrojanRiskManager;
import com.baidu.dusecurity.module.trojan.trojanstate.TrojanStateControl;
import com.baidu.dusecurity.module.trojan.view.ScanResultManager;
import com.baidu.dusecurity.report.ActionReporter;
import com.baidu.dusecurity.util.AppContext;
import com.baidu.dusecurity.util.DensityUtil;
import com.baidu.security.datareport.DataReporter;
import com.baidu.sw.log.DebugLogger;

public class TrojanHomepageAnimLayout extends RelativeLayout implements
        View.OnClickListener, View.OnTouchListener {
    public View rotatingView;
    public RingBtn ringBtn;
    public View homepageBtn;
    public AutoAdjustTextSizeTextView statusText;
    public View backgroundView;
    public View tipView;
    public BeaconAnimController stateAnimator;
    public SeaWave frontWave;
    public SeaWave backWave;
    public View beaconContainer;
    public BeaconLightView beaconLightView;
    public boolean clickable;
    public boolean scanFinished;
    public int state;
    public TrojanStateControl stateControl = new TrojanStateControl();
    // Set once the finger leaves the button while pressed, so the release does not count as a click.
    private volatile boolean touchMovedOut = false;

    /**
     * Fades in and rotates the dial, slides the status text up 30dp and the tip up 20dp, all
     * together over 800 ms; ShowButtonAfterIntroListener makes the button clickable when it
     * ends.
     */
    static void playIntroAnimation(TrojanHomepageAnimLayout layout) {
        // Ends at 184 degrees, the same resting angle HomepageSwitchAnimListener restores when
        // state is not 2.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(layout.rotatingView, "Rotation", new float[]{-90.0F, 184.0F});
        ObjectAnimator rotatingAlpha = ObjectAnimator.ofFloat(layout.rotatingView, "Alpha", new float[]{0.0F, 1.0F});
        ObjectAnimator textAlpha = ObjectAnimator.ofFloat(layout.statusText, "Alpha", new float[]{0.0F, 1.0F});
        ObjectAnimator textTranslation = ObjectAnimator.ofFloat(layout.statusText, "TranslationY",
                new float[]{DensityUtil.toPx(layout.getContext(), 30.0F), DensityUtil.toPx(layout.getContext(), 0.0F)});
        // ObjectAnimator looks up the setter by reflection from this property name, so RingBtn
        // must expose setM_start_angle(float).
        ObjectAnimator ringAngle = ObjectAnimator.ofFloat(layout.ringBtn, "M_start_angle", new float[]{270.0F, 260.0F});
        ObjectAnimator tipAlpha = ObjectAnimator.ofFloat(layout.tipView, "Alpha", new float[]{0.0F, 1.0F});
        ObjectAnimator tipTranslation = ObjectAnimator.ofFloat(layout.tipView, "TranslationY",
                new float[]{DensityUtil.toPx(layout.getContext(), 20.0F), DensityUtil.toPx(layout.getContext(), 0.0F)});
        AnimatorSet set = new AnimatorSet();
        // A duration set on the AnimatorSet overrides the duration of every child, so all seven
        // animations last 800 ms.
        set.setDuration(800L);
        set.addListener(new ShowButtonAfterIntroListener(layout));
        set.playTogether(rotation, rotatingAlpha, textAlpha, textTranslation, ringAngle, tipAlpha, tipTranslation);
        set.start();
    }

    /**
     * Undoes the 0.95 shrink that applyPressState applies on press.
     */
    static void resetScale(TrojanHomepageAnimLayout layout) {
        layout.setScaleX(1.0F);
        layout.setScaleY(1.0F);
    }

    public TrojanHomepageAnimLayout(Context context) {
        super(context);
    }

    public TrojanHomepageAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrojanHomepageAnimLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.trojan_homepagebtn_img) {
            // Action 0 is ACTION_DOWN; presses are ignored while clickable is false.
            if ((event.getAction() == 0) && (clickable)) {
                touchMovedOut = false;
                applyPressState(true);
            } else if ((event.getAction() == 1) && (clickable)) {
                float x = event.getX();
                float y = event.getY();
                float width = homepageBtn.getWidth();
                float height = homepageBtn.getHeight();
                // Coordinates are relative to the touched view but are checked against
                // homepageBtn's size; with a width of 200, a release at x = 210 cancels the press
                // instead of clicking.
                if ((x < 0.0F) || (y < 0.0F) || (x > width) || (y > height) || (touchMovedOut)) {
                    applyPressState(false);
                    return false;
                }
                onClick(v);
                return true;
            }
            // Action 2 is ACTION_MOVE; once the finger has left the bounds the flag stays set
            // until the next ACTION_DOWN, even if it moves back inside.
            if ((event.getAction() == 2) && (!touchMovedOut)) {
                float x = event.getX();
                float y = event.getY();
                float width = homepageBtn.getWidth();
                float height = homepageBtn.getHeight();
                if ((x < 0.0F) || (y < 0.0F) || (x > width) || (y > height)) {
                    touchMovedOut = true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (ScanResultManager.getInstance().reportEnabled) {
            DataReporter.instance().record(1005, 10051000, 1);
        }
        // The button is disabled right after the scan starts, so repeated taps do nothing until
        // something calls setClickableState(true) again.
        stateControl.OnScanButtonClick();
        setClickableState(false);
        ScanResultManager.getInstance().init(getContext());
        TrojanRiskManager.getInstance().refresh();
        DebugLogger.flush();
        ActionReporter.report(getContext(), TrojanReportKeys.SCAN_CLICK, "");
        DataReporter.instance().record(1002, 10020200, 1);
    }

    public final void setStatusText(String text) {
        statusText.setText(text);
    }

    /**
     * Keeps the field that onTouch reads in step with the view's own clickable flag.
     */
    public final void setClickableState(boolean clickable) {
        this.clickable = clickable;
        homepageBtn.setClickable(clickable);
    }

    /**
     * Scales the whole layout rather than the button; the rotation is cleared on press and
     * restarted on release unless state is 2.
     */
    private void applyPressState(boolean isPressed) {
        if (isPressed) {
            setScaleX(0.95F);
            setScaleY(0.95F);
            homepageBtn.clearAnimation();
        } else {
            setScaleX(1.0F);
            setScaleY(1.0F);
            if (this.state == 2) {
                homepageBtn.clearAnimation();
            } else {
                startRotateAnimation(false);
            }
        }
    }

    public final void startRotateAnimation(boolean useAlpha) {
        // In state 2 the button never rotates, and any running animation is left untouched.
        if (state == 2) {
            return;
        }
        // Clearing first stops the new animation from replacing one that is still running
        // mid-turn.
        homepageBtn.clearAnimation();
        // The alpha variant is used only after the intro, where the button first appears; press
        // releases and page switches use the plain rotation.
        Animation animation = useAlpha ?
                AnimationUtils.loadAnimation(AppContext.appContext, R.anim.trojan_ringbtn_rotate_alpha) :
                AnimationUtils.loadAnimation(AppContext.appContext, R.anim.trojan_ringbtn_rorate);
        homepageBtn.startAnimation(animation);
    }

    /**
     * Attached to a preceding animator, it starts the intro only once that animator has finished.
     */
    public static final class PlayIntroOnEndListener
        extends AnimatorListenerAdapter
    {
        final TrojanHomepageAnimLayout layout;

        public PlayIntroOnEndListener(TrojanHomepageAnimLayout layout)
        {
            this.layout = layout;
        }

        @Override
        public final void onAnimationStart(Animator animator)
        {
            super.onAnimationStart(animator);
        }

        @Override
        public final void onAnimationEnd(Animator animator)
        {
            super.onAnimationEnd(animator);
            TrojanHomepageAnimLayout.playIntroAnimation(layout);
        }
    }

    static final class ShowButtonAfterIntroListener
        extends AnimatorListenerAdapter
    {
        final TrojanHomepageAnimLayout layout;

        ShowButtonAfterIntroListener(TrojanHomepageAnimLayout layout)
        {
            this.layout = layout;
        }

        @Override
        public final void onAnimationStart(Animator animator)
        {
            // Sets the beacon visuals for the current state as soon as the intro begins, not after
            // it ends.
            layout.stateAnimator.applyState(layout.state);
            super.onAnimationStart(animator);
        }

        @Override
        public final void onAnimationEnd(Animator animator)
        {
            layout.setClickableState(true);
            // 8 is GONE and 0 is VISIBLE: the ring drawn during the intro is replaced by the real
            // button.
            layout.ringBtn.setVisibility(8);
            layout.homepageBtn.setVisibility(0);
            layout.startRotateAnimation(true);
            super.onAnimationEnd(animator);
        }
    }

    public static final class HomepageSwitchAnimListener
        extends AnimatorListenerAdapter
    {
        final TrojanHomepageAnimLayout layout;
        final HomepageAnimListener listener;

        public HomepageSwitchAnimListener(TrojanHomepageAnimLayout layout, HomepageAnimListener listener)
        {
            this.layout = layout;
            this.listener = listener;
        }

        @Override
        public final void onAnimationStart(Animator animator)
        {
            // A finished scan moves the status control on to its next state; otherwise it resets
            // to state 0 and the dial jumps to its resting angle.
            if (layout.scanFinished)
            {
                ScanResultManager.getInstance().statusControl.changeState();
            }
            else
            {
                ScanResultManager.getInstance().statusControl.ChangeToState(0);
                if (layout.state == 2) {
                    // 364 is the intro's end angle of 184 plus 180 degrees.
                    layout.rotatingView.setRotation(364.0F);
                } else {
                    layout.rotatingView.setRotation(184.0F);
                }
            }
            layout.tipView.setVisibility(0);
            super.onAnimationStart(animator);
        }

        @Override
        public final void onAnimationEnd(Animator animator)
        {
            // The home-page listener is told only when one is given and the scan has finished; in
            // every other case the button is restored for another tap.
            if ((listener != null) && (layout.scanFinished))
            {
                TrojanHomepageAnimLayout.resetScale(layout);
                listener.onHomepageAnimEnd();
                layout.tipView.setVisibility(8);
                layout.homepageBtn.clearAnimation();
            }
            else
            {
                if (layout.state == 2) {
                    layout.homepageBtn.clearAnimation();
                } else {
                    layout.startRotateAnimation(false);
                }
                // Makes the button tappable again, since onClick disabled it.
                layout.setClickableState(true);
            }
            super.onAnimationEnd(animator);
        }
    }
}
