/*
 * Drives the trojan-scan home screen through numbered scan stages. Stage 1 is yellow, 2 is blue
 * and 3 is red, each setting matching wave parameters and a mountain background. The public view
 * and controller fields are assigned from outside and dereferenced without null checks, so they
 * must be set before any method here runs. onScanStart resets the screen to stage 1, pushes that
 * stage into the anim layout, the beacon controller, the sea waves and the mountain view, then
 * shows a tip based on the last scan time. playTransition fades and slides the anim layout's parts
 * together, either out when a scan finishes or back in. showLastScanInfo builds a tappable
 * "details" link that forwards at most once to stateControl.
 */
package com.baidu.dusecurity.module.trojan.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.DelayHandler;
import com.baidu.dusecurity.module.trojan.HomepageAnimListener;
import com.baidu.dusecurity.module.trojan.store.TrojanScanTimeStore;
import com.baidu.dusecurity.module.trojan.trojanstate.TrojanStateControl;
import com.baidu.dusecurity.module.trojan.view.anima.BeaconAnimController;
import com.baidu.dusecurity.module.trojan.view.anima.BeaconLightView;
import com.baidu.dusecurity.module.trojan.view.anima.SeaWave;
import com.baidu.dusecurity.module.trojan.view.anima.SeaWaveController;
import com.baidu.dusecurity.module.trojan.view.anima.TrojanHomepageAnimLayout;
import com.baidu.dusecurity.util.AppContext;
import com.baidu.dusecurity.util.DensityUtil;
import com.baidu.sw.debug.DebugLogger;

public class TrojanHomepageLayout extends RelativeLayout
{
    /**
     * Captured once at field initialisation and used for string lookups instead of the view's own
     * context.
     */
    public Context appContext = AppContext.context;

    public TextView scanTipView;
    public BeaconLightView beaconView;
    public TextView detailLinkView;
    public View resultView;

    public View mountainView;
    public SeaWave leftSeaWave;
    public SeaWave rightSeaWave;
    /**
     * Holds 1, 2 or 3. Any other value makes setSeaWaveState and setMountainBackground return
     * without changing anything.
     */
    public int scanStage;

    public TrojanHomepageAnimLayout animLayout;

    public TrojanStateControl stateControl;
    public View titleView;
    public View subtitleView;

    public TextView idleTextView;

    public SeaWaveController seaWaveController;

    public BeaconAnimController stateController;

    public TrojanHomepageLayout(final Context context) {
        super(context);
    }

    public TrojanHomepageLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TrojanHomepageLayout(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * tips_1 ends with a space, and the span covers only the appended details text, from
     * tips_1.length() to the end. So only that suffix is clickable.
     */
    public final void showLastScanInfo(final int threatCount) {
        final String tips_1 =  appContext.getString(R.string.homepage_last_scan_info_btn_tips, String.valueOf(threatCount)) + " ";
        final String tips_2 = tips_1  + appContext.getString(R.string.homepage_last_scan_info_btn_tips_details);

        final SpannableString ss = new SpannableString(tips_2);
        // A new span is created on every call, so its one-shot clicked flag starts fresh each time
        // the text is rebuilt.
        ss.setSpan(new DetailLinkSpan(this), tips_1.length(), tips_2.length(), 0);

        // Without LinkMovementMethod, the TextView does not deliver taps to the ClickableSpan.
        detailLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        detailLinkView.setText(ss);
    }

    public final void onScanStart() {
        scanTipView.setVisibility(VISIBLE);
        idleTextView.setVisibility(GONE);
        resultView.setVisibility(GONE);
        // The stage must be set before the four apply/set calls below, since each of them reads
        // scanStage.
        this.scanStage = 1;
        this.applyStageToAnimLayout();
        this.applyStageToController();
        this.setSeaWaveState();
        this.setMountainBackground();
        // The shared result manager is reset here, before the background is applied to this
        // layout.
        ScanResultManager.getInstance().reset();
        animLayout.setStatusText(appContext.getResources().getString(R.string.homepage_scan_btn));
        ScanResultManager.getInstance().setBackground(this, R.drawable.trojan_homepage_background_scan);
        // A stored value of 0 is treated as "never scanned", and the first-scan tip is shown.
        Long time = TrojanScanTimeStore.getLastScanTime(appContext);
        String hintText = "";
        // 判断上次扫描是否为首次扫描
        if (time != 0l) {
            //计算距上次扫描时间
            Long delta = System.currentTimeMillis() - time;//求时间差值  单位是毫秒
            //显示上次扫描时间
            if (delta > 0 && delta <= 1000 * 60 * 60) {  //不超过1小时
                // Covers an elapsed time greater than 0 and up to exactly one hour, and always
                // shows "1".
                hintText = appContext.getString(R.string.homepage_last_scan_time1_btn_tips, "1");
            } else if (delta > 1000 * 60 * 60 && delta < 1000 * 60 * 60 * 24) {     //大于1小时 小于1天
                // Rounds up to whole hours. For example, 2.5 h = 9,000,000 ms gives 9,000,000 /
                // 3,600,000 = 2, plus 1 = 3.
                int delta_time = (int)(delta / (1000 * 60 * 60)) + 1;  //后面 1表示不足 1个小时按1个小时算
                hintText = appContext.getString(R.string.homepage_last_scan_time2_btn_tips, String.valueOf(delta_time));
            } else if (delta > 1000 * 60 * 60 * 24 && delta <= 1000 * 60 * 60 * 24 * 10) {  //大于1天 小于等于10天
                // Rounds up to whole days. For example, 3.2 days gives 3 + 1 = 4. Even 10 days
                // (864,000,000 ms) still fits in int arithmetic.
                int delta_time = (int)(delta / (1000 * 60 * 60 * 24)) + 1;  //后面 1表示不足 1天按1天算
                hintText = appContext.getString(R.string.homepage_last_scan_time3_btn_tips, delta_time + "");
            } else if (delta > 1000 * 60 * 60 * 24 * 10) {   //大于10天, 不显示提示

            } else {
                // Reached when delta is zero or negative, or exactly one day (86,400,000 ms),
                // which none of the ranges above include.
                hintText = appContext.getString(R.string.homepage_first_scan_btn_tips);
            }
        } else {
            hintText = appContext.getString(R.string.homepage_first_scan_btn_tips);
        }

        // An empty hint means more than ten days have passed. INVISIBLE hides the tip but keeps
        // its layout space.
        if (hintText.equals("")) {
            scanTipView.setVisibility(INVISIBLE);
        } else {
            scanTipView.setVisibility(VISIBLE);
            scanTipView.setText(hintText);
        }
    }

    /**
     * Only stores the stage on the controller. refreshController is what calls switchStage to act
     * on it.
     */
    public final void applyStageToController() {
        this.stateController.stage = scanStage;
    }

    public final void refreshController() {
        stateController.switchStage(scanStage);
    }

    public final void setSeaWaveState() {
        SeaWaveController controller = seaWaveController;
        int stage = this.scanStage;
        new StringBuilder("SetSeawaveState：").append(String.valueOf(stage));
        DebugLogger.log();
        switch (stage) {
            case 1:
                controller.setWaveParams(DelayHandler.YELLOW_WAVE_1, DelayHandler.YELLOW_WAVE_2, DelayHandler.YELLOW_WAVE_3, DelayHandler.YELLOW_WAVE_4);
                controller.setWaveMotion(120, 8, 3);
                controller.setStage(1);
                return;
            case 2:
                controller.setWaveParams(DelayHandler.BLUE_WAVE_1, DelayHandler.BLUE_WAVE_2, DelayHandler.BLUE_WAVE_3, DelayHandler.BLUE_WAVE_4);
                controller.setWaveMotion(130, 6, 2);
                controller.setStage(2);
                return;
            case 3:
                controller.setWaveParams(DelayHandler.RED_WAVE_1, DelayHandler.RED_WAVE_2, DelayHandler.RED_WAVE_3, DelayHandler.RED_WAVE_4);
                controller.setWaveMotion(100, 10, 3);
                controller.setStage(3);
                return;
            default:
                return;
        }
    }

    /**
     * Stores the stage on the anim layout without further action.
     */
    public final void applyStageToAnimLayout() {
        animLayout.state = this.scanStage;
    }

    public final void setMountainBackground() {
        switch (this.scanStage) {
            case 1:
                ScanResultManager.getInstance().setBackground(mountainView, R.drawable.bg_dusecurity_main_mountain_yellow);
                return;
            case 2:
                ScanResultManager.getInstance().setBackground(mountainView, R.drawable.bg_dusecurity_main_mountain_blue);
                return;
            case 3:
                ScanResultManager.getInstance().setBackground(mountainView, R.drawable.bg_dusecurity_main_mountain_red);
                return;
            default:
                return;
        }
    }

    /**
     * When scanFinished is true, the parts fade to 0 alpha, the whole anim layout rises 70dp and
     * the info view drops 20dp. When it is false, the same values run in reverse, from the hidden
     * state back to the resting one.
     */
    public final void playTransition(boolean scanFinished, HomepageAnimListener listener) {
        float alphaFrom;
        float alphaTo;
        float translationFrom;
        float translationTo;
        float infoTranslationFrom;
        float infoTranslationTo;
        int glowDelay;
        int glowDuration;
        int waveDelay;
        int waveDuration;

        // Turns off clicks on the anim layout for the transition. DetailLinkSpan also checks
        // animLayout.clickable before acting.
        animLayout.setClickableState(false);
        animLayout.scanFinished = scanFinished;

        // Most parts animate over 500 ms. When finishing, the glow and beacon run from 0 to 200 ms
        // and the waves from 150 to 400 ms. When entering, the waves run from 0 to 200 ms and the
        // glow and beacon from 100 to 500 ms, so every part ends by 500 ms.
        if (scanFinished) {
            alphaFrom = 1.0f;
            alphaTo = 0.0f;
            translationFrom = 0.0f;
            translationTo = -70.0f;
            infoTranslationFrom = 0.0f;
            infoTranslationTo = 20.0f;
            glowDelay = 0;
            glowDuration = 200;
            waveDelay = 150;
            waveDuration = 250;
        } else {
            alphaFrom = 0.0f;
            alphaTo = 1.0f;
            translationFrom = -70.0f;
            translationTo = 0.0f;
            infoTranslationFrom = 20.0f;
            infoTranslationTo = 0.0f;
            glowDelay = 100;
            glowDuration = 400;
            waveDelay = 0;
            waveDuration = 200;
        }
        final ObjectAnimator placeholderViewAlpha = ObjectAnimator
                .ofFloat(animLayout.placeholderView, "Alpha", alphaFrom,alphaTo);
        placeholderViewAlpha.setDuration(500L);

        final ObjectAnimator homepageButton = ObjectAnimator.ofFloat(animLayout.homepageButton, "Alpha", alphaFrom,alphaTo);
        along(homepageButton, 500L);
        final ObjectAnimator statusText = ObjectAnimator.ofFloat(animLayout.statusText, "Alpha", alphaFrom,alphaTo);
        along(statusText,500L);
        final ObjectAnimator scanButton = ObjectAnimator.ofFloat(animLayout.rotatingView, "Alpha", alphaFrom,alphaTo);
        along(scanButton, 500L);
        // Moves the whole anim layout, not only the home button, and converts the dp offsets to
        // pixels with the layout's own context.
        final ObjectAnimator homepageButtonY = ObjectAnimator.ofFloat(animLayout,
                "TranslationY", new float[] {
                        DensityUtil.dip2px(animLayout.getContext(), translationFrom),
                        DensityUtil.dip2px(animLayout.getContext(), translationTo)
                });
        along(homepageButtonY, 500L);
        final ObjectAnimator infoViewAlpha = ObjectAnimator.ofFloat(animLayout.infoView,
                "Alpha", alphaFrom ,alphaTo);
        along(infoViewAlpha, 500L);
        final ObjectAnimator infoViewTransitionY = ObjectAnimator.ofFloat(animLayout.infoView,
                "TranslationY", new float[] {
                        DensityUtil.dip2px(animLayout.getContext(), infoTranslationFrom),
                        DensityUtil.dip2px(animLayout.getContext(), infoTranslationTo)
                });
        along(infoViewTransitionY, 500L);
        final ObjectAnimator glowViewAlpha = ObjectAnimator.ofFloat(animLayout.glowView, "Alpha", alphaFrom ,alphaTo);
        alongDelay(glowViewAlpha, glowDelay, glowDuration);
        final ObjectAnimator beaconAlpha = ObjectAnimator.ofFloat(animLayout.beaconLightView,"Alpha", alphaFrom ,alphaTo);
        alongDelay(beaconAlpha, glowDelay, glowDuration);
        final ObjectAnimator seaWaveLeftAlpha = ObjectAnimator.ofFloat(animLayout.seaWaveLeft,"Alpha", alphaFrom,alphaTo);
        alongDelay(seaWaveLeftAlpha, waveDelay, waveDuration);
        final ObjectAnimator seaWaveRightAlpha = ObjectAnimator.ofFloat(animLayout.seaWaveRight,"Alpha", alphaFrom,alphaTo);
        alongDelay(seaWaveRightAlpha, waveDelay, waveDuration);
        // playTogether starts all eleven animators at once, and the start delays set above stagger
        // the glow, beacon and waves. The listener receives both the anim layout and the caller's
        // listener.
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new TrojanHomepageAnimLayout.HomepageSwitchAnimListener(animLayout, listener));
        animatorSet.playTogether(new Animator[] {
                placeholderViewAlpha, scanButton, homepageButton, statusText, homepageButtonY, infoViewAlpha,
                infoViewTransitionY, glowViewAlpha, beaconAlpha, seaWaveLeftAlpha,
                seaWaveRightAlpha
        });
        animatorSet.start();
    }

    /**
     * Sets only the duration; alongDelay also sets a start delay.
     */
    private void along(ObjectAnimator objectAnimator, long duration_time) {
        objectAnimator.setDuration(duration_time);
    }

    private void alongDelay(ObjectAnimator objectAnimator,int delaytime, int duration_time) {
        objectAnimator.setDuration(duration_time);
        objectAnimator.setStartDelay(delaytime);
    }

    /**
     * Link span for the "details" text. It fires its action at most once per span instance.
     */
    private static final class DetailLinkSpan extends ClickableSpan {
        private boolean clicked = false;
        private TrojanHomepageLayout layout;

        public DetailLinkSpan(final TrojanHomepageLayout layout) {
            super();
            this.layout = layout;
        }

        /**
         * Does not call super, so the link keeps the normal text colour and only gains an
         * underline.
         */
        @Override
        public final void updateDrawState(final TextPaint ds) {
            ds.setUnderlineText(true);
        }

        @Override
        public final void onClick(final View widget) {
            // Later taps are ignored once the flag is set.
            if (this.clicked) {
                return;
            }

            final TrojanHomepageLayout layout = this.layout;
            if (layout.animLayout.clickable) {
                layout.stateControl.OnDetailButtonClick();
            }
            // The flag is set even when animLayout was not clickable, so a tap during a transition
            // uses up the link without calling OnDetailButtonClick.
            this.clicked = true;
        }
    }
}
