/*
 * Holds the views of the trojan scan page and drives their texts, backgrounds and exit animation,
 * reading most target views from a shared ScanAnimator rather than from its own same-named fields.
 * Back clicks and the scan finish are turned into numeric commands on TrojanStateControl. Nothing
 * in this class assigns the public view fields, the animator or stateControl, so they must be set
 * before reset, setStatusText, the apply methods or any nested listener runs. The nested listeners
 * and the runnable each keep a reference to the layout and act on its public fields.
 */
package com.baidu.dusecurity.module.trojan.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.HomepageAnimListener;
import com.baidu.dusecurity.module.trojan.model.TrojanReportKeys;
import com.baidu.dusecurity.module.trojan.trojanstate.TrojanStateControl;
import com.baidu.dusecurity.module.trojan.view.anima.AutoAdjustTextSizeTextView;
import com.baidu.dusecurity.module.trojan.view.anima.ScanAnimator;
import com.baidu.dusecurity.module.trojan.view.anima.ScanAnimatorListener;
import com.baidu.dusecurity.module.trojan.view.anima.ScanUpdateListener;
import com.baidu.dusecurity.report.ActionReporter;
import com.baidu.dusecurity.util.DensityUtil;
import com.baidu.security.datareport.DataReporter;
import com.baidu.sw.debug.DebugLogger;

public class TrojanScanningLayout extends LinearLayout {
    /**
     * Receives the numeric commands sent by BackClickListener and ScanFinishCommandRunnable, so it
     * must be set before either fires.
     */
    public TrojanStateControl stateControl;
    /**
     * Application context taken in init and passed to ActionReporter by BackClickListener.
     */
    public Context appContext;

    public TextView statusText;
    public AutoAdjustTextSizeTextView staticText;
    public TextView dynamicText;
    public TextView hintText;
    public View topbarView;
    public LinearLayout topInfoLayout;
    /**
     * Supplies the beacon, shield, background, icons, top info layout and scan bar that
     * setStatusText, the apply methods and playStateAnimation act on; those are its fields, not
     * this layout's.
     */
    public ScanAnimator animator;
    public ScrollView scrollView;
    public LinearLayout logContainer;
    public View resultIconView;
    public View safeIconView;
    public View dangerIconView;
    /**
     * Cleared by reset; no other method here reads or writes it.
     */
    public boolean scanning;
    public View shieldView;
    public View beaconView;
    public View dividerView;

    public View rightIcon;
    public View leftIcon;

    public TrojanScanningLayout(Context paramContext) {
        super(paramContext);
        init(paramContext);
    }

    public TrojanScanningLayout(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init(paramContext);
    }

    public TrojanScanningLayout(Context paramContext, AttributeSet paramAttributeSet,
                                int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        init(paramContext);
    }

    /**
     * Called by all three constructors; it keeps only the application context, so every view field
     * stays null until assigned elsewhere.
     */
    private void init(Context paramContext) {
        this.appContext = paramContext.getApplicationContext();
    }

    /**
     * Returns the page to its idle look: scanning off, hint emptied and hidden, status cleared.
     * Because it goes through setStatusText, it also hides the beacon and shield if they are still
     * showing.
     */
    public final void reset() {
        scanning = false;
        hintText.setText("");
        setHintVisible(false);
        setStatusText("");
    }

    public final void setHintVisible(boolean paramBoolean) {
        if (!paramBoolean) {
            hintText.setVisibility(View.GONE);
        } else {
            hintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the beacon is visible, stops the shield animation and hides both views before setting
     * the text, so the first status update ends that effect and later calls only set the text.
     */
    public final void setStatusText(String paramString) {
        ScanAnimator localScanAnimator = animator;
        if (localScanAnimator.beaconView.getVisibility() == View.VISIBLE) {
            DebugLogger.log();
            localScanAnimator.shieldView.clearAnimation();
            localScanAnimator.beaconView.setVisibility(View.GONE);
            localScanAnimator.shieldView.setVisibility(View.GONE);
        }
        statusText.setText(paramString);
    }

    /**
     * Mode 16 selects the ordinary scan texts with end ellipsis; mode 32 selects the SD card texts
     * with middle ellipsis, so long paths keep their start and end. Any other value changes
     * nothing.
     */
    public final void applyStateText(int paramInt1) {
        switch (paramInt1) {

            case 16:
                this.statusText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                this.dynamicText.setText(R.string.during_scan_page_dynamic_text);
                this.staticText.setText(R.string.during_scan_page_static_text);
                break;
            case 32:
                this.statusText.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
                this.dynamicText.setText(R.string.sdcard_scan_append_text);
                this.staticText.setText(R.string.sdcard_scan_main_text);
                break;
        }
        return;
    }

    /**
     * Chooses the background by result, each after HomepageBackground.reset(): 1 scanning, 2 safe,
     * 3 dangerous. Any other value is ignored.
     */
    public final void applyBackgroundImage(int paramInt) {
        ScanAnimator localScanAnimator = animator;
        switch (paramInt) {
            case 3:
                HomepageBackground.reset();
                HomepageBackground.setBackground(localScanAnimator.backgroundView, R.drawable.trojan_homepage_background_dangerous);
                return;
            case 2:
                HomepageBackground.reset();
                HomepageBackground.setBackground(localScanAnimator.backgroundView, R.drawable.trojan_homepage_background_safe);
                return;
            case 1:
                HomepageBackground.reset();
                HomepageBackground.setBackground(localScanAnimator.backgroundView, R.drawable.trojan_homepage_background_scan);
                return;
        }
    }

    /**
     * Uses the same 1 to 3 selector as applyBackgroundImage, but picks the animator's first,
     * second or third icon and passes it with the background view and the alpha value.
     */
    public final void applyViewAlpha(int paramInt1, int paramInt2) {
        ScanAnimator localScanAnimator = animator;
        switch (paramInt1) {
            case 3:
                HomepageBackground.reset();
                HomepageBackground.setViewAlpha(localScanAnimator.backgroundView, localScanAnimator.thirdIcon,
                        paramInt2);
                return;
            case 2:
                HomepageBackground.reset();
                HomepageBackground.setViewAlpha(localScanAnimator.backgroundView, localScanAnimator.secondIcon,
                        paramInt2);
                return;
            case 1:
                HomepageBackground.reset();
                HomepageBackground.setViewAlpha(localScanAnimator.backgroundView, localScanAnimator.firstIcon,
                        paramInt2);
        }
    }

    /**
     * The listener is stored on the animator even when canAnimate() is false, in which case
     * nothing starts.
     */
    public final void playStateAnimation(HomepageAnimListener paramHomepageAnimListener) {
        ScanAnimator localScanAnimator = this.animator;
        localScanAnimator.listener = paramHomepageAnimListener;
        if (localScanAnimator.canAnimate()) {
            // Fades the top info block out while lifting it by 15 dp, and slides the scan bar left
            // by its full width.
            ObjectAnimator localObjectAnimator1 = ObjectAnimator
                    .ofFloat(localScanAnimator.topInfoLayout, "Alpha", new float[]{1.0F, 0.0F});
            ObjectAnimator localObjectAnimator3 = ObjectAnimator
                    .ofFloat(localScanAnimator.topInfoLayout, "TranslationY",
                            new float[]{DensityUtil.dpToPx(localScanAnimator.appContext, 0.0F),
                                    DensityUtil
                                            .dpToPx(localScanAnimator.appContext, -15.0F)});
            ObjectAnimator localObjectAnimator2 = ObjectAnimator
                    .ofFloat(localScanAnimator.scanBarView, "TranslationX",
                            new float[]{DensityUtil.dpToPx(localScanAnimator.appContext, 0.0F),
                                    -localScanAnimator.scanBarView.getWidth()});//移动出屏幕外

            // Only the fade carries the update listener, while the whole set carries
            // ScanAnimatorListener; both share one 300 ms run.
            localObjectAnimator1.addUpdateListener(new ScanUpdateListener(localScanAnimator));
            AnimatorSet localAnimatorSet = new AnimatorSet();
            localAnimatorSet.setDuration(300L);
            localAnimatorSet.addListener(new ScanAnimatorListener(localScanAnimator));
            // When the animator's translation is at or below the pixel value of 0 dp, all three
            // animations run; otherwise the top block is left alone and only the scan bar slides
            // out.
            if (localScanAnimator.translation <= DensityUtil
                    .dpToPx(localScanAnimator.appContext, 0.0F)) {
                localAnimatorSet.playTogether(new Animator[]{localObjectAnimator1,
                        localObjectAnimator3,localObjectAnimator2});
            } else {
                localAnimatorSet.playTogether(
                        new Animator[]{localObjectAnimator2});
            }
            localAnimatorSet.start();
        }
    }

    /**
     * Inner, non-static class, so it can read the outer layout's appContext and stateControl.
     */
    public final class BackClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View paramView) {
            // Only the back image reacts. It logs the back action locally and remotely with the
            // same keys as the activity's hardware back handling, then sends command 1203.
            switch (paramView.getId()) {
                case R.id.img_homepage_back:
                    ActionReporter.report(appContext, TrojanReportKeys.BACK_KEY, "");//统计
                    DataReporter.instance().record(1002, 10020500, 1);//云端统计
                    stateControl.ChangeStateCommand(1203, null);
                    break;
            }
        }
    }

    /**
     * Returns true for every event, so any view it is set on consumes all touches and the view's
     * own touch handling does not run.
     */
    public static final class TouchBlockingListener implements View.OnTouchListener {
        final TrojanScanningLayout layout;

        public TouchBlockingListener(TrojanScanningLayout paramTrojanScanningLayout) {
            this.layout = paramTrojanScanningLayout;
        }

        @Override
        public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
            return true;
        }
    }

    /**
     * Attached to the log scroll animation: it jumps to the bottom when the animation starts and
     * trims the log when it ends.
     */
    public static final class ScrollToBottomThenTrimListener implements Animation.AnimationListener {
        final TrojanScanningLayout layout;
        final ImageView resultIcon;
        /**
         * These heights are captured when the listener is built; onAnimationEnd compares them
         * instead of measuring again.
         */
        final int contentHeight;
        final int visibleHeight;
        final int itemHeight;

        public ScrollToBottomThenTrimListener(TrojanScanningLayout paramTrojanScanningLayout,
                               ImageView paramImageView, int paramInt1, int paramInt2, int paramInt3) {
            this.layout = paramTrojanScanningLayout;
            this.resultIcon = paramImageView;
            this.contentHeight = paramInt1;
            this.visibleHeight = paramInt2;
            this.itemHeight = paramInt3;
        }

        @Override
        public final void onAnimationStart(Animation paramAnimation) {
            this.layout.scrollView.fullScroll(130);//直接改部底
        }

        @Override
        public final void onAnimationRepeat(Animation paramAnimation) {
        }

        @Override
        public final void onAnimationEnd(Animation paramAnimation) {
            // Clears the finished animations from the result icon and the log list before possibly
            // removing a row.
            this.resultIcon.clearAnimation();
            this.layout.logContainer.clearAnimation();
            // Removes the oldest row only when the overflow exceeds three rows. For example,
            // content 500, visible 300 and item 50 give 200 > 150, so a row is trimmed; item 80
            // gives 200 > 240, which is false, so the row is kept.
            if (this.contentHeight - this.visibleHeight > this.itemHeight * 3) {
                this.layout.logContainer.removeViewAt(0);//滚过之后就删除第一个 首行
            }
        }
    }

    /**
     * Sends command 1334 through the layout's state control when run; stateControl must be set by
     * then.
     */
    public static final class ScanFinishCommandRunnable implements Runnable {
        final TrojanScanningLayout layout;

        public ScanFinishCommandRunnable(TrojanScanningLayout paramTrojanScanningLayout) {
            this.layout = paramTrojanScanningLayout;
        }

        @Override
        public final void run() {
            this.layout.stateControl.ChangeStateCommand(1334, null);
        }
    }
}
