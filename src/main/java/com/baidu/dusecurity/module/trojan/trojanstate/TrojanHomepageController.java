/*
 * Wires the homepage layout's views and animation controllers once, in the constructor. Its inner
 * state classes then answer the ITrojanState lifecycle calls for the homepage. HomepageState links
 * resume and pause to the wave animations and button clicks. The safe and danger states set which
 * wording is visible, a layout state code (2 or 3), the button text and the background. The danger
 * state listens to TrojanRiskManager from enter until exit, and sends command 1217 through
 * TrojanStateControl when the risk count reaches zero. The scan states drive the ring button's
 * animations. The two anima states play a transition and open TrojanscanningActivity when it ends.
 * Every state reads mTrojanHomepageLayout, so the constructor must have run first.
 */
package com.baidu.dusecurity.module.trojan.trojanstate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.antivirus.model.scan.Risk;
import com.baidu.dusecurity.module.trojan.DelayHandler;
import com.baidu.dusecurity.module.trojan.HomepageAnimListener;
import com.baidu.dusecurity.module.trojan.RiskListener;
import com.baidu.dusecurity.module.trojan.model.TrojanRiskManager;
import com.baidu.dusecurity.module.trojan.view.ScanResultManager;
import com.baidu.dusecurity.module.trojan.view.TrojanHomepageLayout;
import com.baidu.dusecurity.module.trojan.view.TrojanscanningActivity;
import com.baidu.dusecurity.module.trojan.view.anima.AutoAdjustTextSizeTextView;
import com.baidu.dusecurity.module.trojan.view.anima.BeaconAnimController;
import com.baidu.dusecurity.module.trojan.view.anima.BeaconLightView;
import com.baidu.dusecurity.module.trojan.view.anima.RingBtn;
import com.baidu.dusecurity.module.trojan.view.anima.SeaWave;
import com.baidu.dusecurity.module.trojan.view.anima.SeaWaveController;
import com.baidu.dusecurity.module.trojan.view.anima.TrojanHomepageAnimLayout;
import com.baidu.sw.debug.DebugLogger;

import java.util.List;

public class TrojanHomepageController
{
    private static final String TAG 					= "TrojanHomepageController";

    private Activity            mHomepageActivity;
    private TrojanHomepageLayout mTrojanHomepageLayout;
    private TrojanStateControl mTrojanStateControl;

    /**
     * The activity's content must already contain trojan_homepage_layout, or every assignment
     * below fails on a null layout. Views are looked up before the controllers are built because
     * the controllers copy those view references. animLayout is filled last for the same reason,
     * including stateControl, which is copied from the layout.
     */
    public TrojanHomepageController(Activity homepage, TrojanStateControl statechangeControl)
    {
        mHomepageActivity = homepage;
        mTrojanStateControl = statechangeControl;

        mTrojanHomepageLayout = (TrojanHomepageLayout) mHomepageActivity.findViewById(R.id.trojan_homepage_layout);
        TrojanHomepageLayout layout = mTrojanHomepageLayout;
        layout.stateControl = mTrojanStateControl;
        layout.titleView = layout.findViewById(R.id.trojan_homepage_title);
        layout.wordingView = layout.findViewById(R.id.trojan_wording_all);
        layout.safeWordingText = (TextView) layout.findViewById(R.id.text_wording_safe);
        layout.scanWordingText = (TextView) layout.findViewById(R.id.text_wording_scan);
        layout.dangerWordingLayout = layout.findViewById(R.id.trojan_homepage_dangerous_wording_layout);
        layout.dangerCountText = (TextView) layout.findViewById(R.id.homepage_dangerous_count);
        layout.firstWave = (SeaWave) layout.findViewById(R.id.trojan_homepage_sea_wave_first);
        layout.secondWave = (SeaWave) layout.findViewById(R.id.trojan_homepage_sea_wave_second);
        layout.mountainView = layout.findViewById(R.id.trojan_homepage_mountain);
        layout.beaconView = (BeaconLightView) layout.findViewById(R.id.trojan_homepage_beacon);

        layout.waveController = new SeaWaveController();
        SeaWaveController waveController = layout.waveController;
        waveController.firstWave = layout.firstWave;
        waveController.secondWave = layout.secondWave;

        layout.beaconController = new BeaconAnimController();
        BeaconAnimController beaconController = layout.beaconController;
        // Both controllers start with state code 1 and clicks and animation enabled. The safe and
        // danger states later move the beacon to 2.
        beaconController.state = 1;
        beaconController.beaconView = layout.beaconView;

        layout.animLayout = (TrojanHomepageAnimLayout) layout.findViewById(R.id.homepage_btn_layout);
        TrojanHomepageAnimLayout animLayout = layout.animLayout;
        animLayout.enableClick = true;
        animLayout.enableAnim = true;
        animLayout.btnState = 1;
        animLayout.titleView = layout.titleView;
        animLayout.wordingView = layout.wordingView;
        animLayout.beaconController = layout.beaconController;
        animLayout.beaconView = layout.beaconView;
        animLayout.mountainView = layout.mountainView;
        animLayout.firstWave = layout.firstWave;
        animLayout.secondWave = layout.secondWave;
        animLayout.stateControl = layout.stateControl;
        animLayout.floatBtn = animLayout.findViewById(R.id.float_btn);
        animLayout.ringBtn = (RingBtn) animLayout.findViewById(R.id.homepagebtn);
        animLayout.btnImage = animLayout.findViewById(R.id.trojan_homepagebtn_img);
        animLayout.middleText = (AutoAdjustTextSizeTextView) animLayout.findViewById(R.id.middlebtn);
        // animLayout itself handles both clicks and touches on the button image.
        animLayout.btnImage.setOnClickListener(animLayout);
        animLayout.btnImage.setOnTouchListener(animLayout);
        DebugLogger.debug();
    }

    /**
     * Shared base for every homepage state. Resume turns on button clicks and starts the waves;
     * pause stops them.
     */
    public class HomepageState extends TrojanStateWrapper
    {
        public void enter()
        {
            // Don't do anything.
        }
        public void resume()
        {
            resumeAnima();
        }
        public void pause()
        {
            pauseAnima();
        }
        public void exit()
        {
            super.exit();
        }
        public void destroy()
        {
            // Don't do anything.
        }
        private void resumeAnima()
        {
            // Button clicks are on while the homepage is resumed.
            mTrojanHomepageLayout.animLayout.setClickableState(true);
            // 开始海浪动画。
            SeaWaveController waveController = mTrojanHomepageLayout.waveController;
            new StringBuilder("WaveStart bWaveAnimStarted：").append(String.valueOf(waveController.bWaveAnimStarted));
            DebugLogger.debug();
            // The flag stops a second resume from restarting waves that are already running. Only
            // the first wave gets speed 6.
            if (!waveController.bWaveAnimStarted)
            {
                waveController.firstWave.setM_speed(6);
                waveController.firstWave.startAnim();
                waveController.secondWave.startAnim();
                waveController.bWaveAnimStarted = true;
            }
        }
        public void pauseAnima()
        {
            mTrojanHomepageLayout.animLayout.btnImage.clearAnimation();
            // 停止海浪动画。
            SeaWaveController waveController = mTrojanHomepageLayout.waveController;
            new StringBuilder("WaveStop bWaveAnimStarted：").append(String.valueOf(waveController.bWaveAnimStarted));
            DebugLogger.debug();
            // Stopping is unconditional and resets the flag, so the next resume always restarts
            // both waves.
            waveController.firstWave.stopAnim();
            waveController.secondWave.stopAnim();
            waveController.bWaveAnimStarted = false;
        }
    }

    /**
     * Homepage state after a scan that found nothing. It shows only the safe wording and the safe
     * background.
     */
    public class HomepageSafeStateImpl extends HomepageState
    {
        @Override
        public void enter()
        {
            TrojanHomepageLayout layout = mTrojanHomepageLayout;
            layout.scanWordingText.setVisibility(View.GONE);
            layout.safeWordingText.setVisibility(View.VISIBLE);
            layout.dangerWordingLayout.setVisibility(View.GONE);
            layout.state = 2;
            layout.updateWording();
            layout.updateWaves();
            layout.updateMountain();
            layout.updateBeacon();
            ScanResultManager.getInstance().refresh();
            layout.animLayout.setBtnText(layout.context.getResources().getString(R.string.homepage_safety_btn));
            ScanResultManager.getInstance();
            ScanResultManager.setBackground(layout, R.drawable.trojan_homepage_background_safe);
            // The count is read after refresh() has run. For example, 120 scanned apps is passed
            // to the format string as "120".
            int scannedCount = ScanResultManager.getInstance().scannedCount;
            layout.safeWordingText.setText(layout.context.getString(R.string.sdcard_scan_rst_safety_detail, String.valueOf(scannedCount)));
            layout.beaconController.setState(2);
        }

        public void resume()
        {
            super.resume();
        }

        /**
         * Unlike the danger state, this plays the transition without calling prepareTransition
         * first, and passes no listener.
         */
        public void enterWithAnima()
        {
            enter();
            mTrojanHomepageLayout.playTransition(false, null);
        }

        public void pause()
        {
            super.pause();
        }

        public void exit()
        {
            super.exit();
        }
    }

    /**
     * Behaves exactly like the danger state. It exists as a separate type for the state machine to
     * use.
     */
    public class HomepageScanCancelDangerStateImpl extends HomepageDangerStateImpl
    {
    }

    public class HomepageScanFinishDangerStateImpl extends HomepageDangerStateImpl
    {
    }

    /**
     * Homepage state when risks remain. It also reacts to risk changes while active.
     */
    public class HomepageDangerStateImpl extends HomepageState implements RiskListener
    {
        @Override
        public void enter()
        {
            // Registers for ignore and uninstall events. exit removes the registration; if exit is
            // skipped, this state stays registered.
            TrojanRiskManager.getInstance().addRiskListener(this);
            TrojanHomepageLayout layout = mTrojanHomepageLayout;
            layout.scanWordingText.setVisibility(View.GONE);
            layout.safeWordingText.setVisibility(View.GONE);
            layout.dangerWordingLayout.setVisibility(View.VISIBLE);
            layout.state = 3;
            layout.updateWording();
            layout.updateWaves();
            layout.updateMountain();
            layout.updateBeacon();
            ScanResultManager.getInstance().refresh();
            ScanResultManager.getInstance();
            // The button text below depends on this list, while the count shown at the end comes
            // from TrojanRiskManager.
            List riskList = ScanResultManager.getRiskList();

            // 有高危风险时按钮显示高危文案
            int riskLevel = 4;
            if (riskList != null)
            {
                for (Object item : riskList)
                {
                    Risk risk = (Risk) item;
                    // Any risk at level 8 wins and ends the scan. For example, levels [4, 8, 4]
                    // stop at the second item and choose the high-risk text. A null or all-4 list
                    // keeps the normal risky text, and the default branch is never reached.
                    if (risk.level == 8)
                    {
                        riskLevel = 8;
                        break;
                    }
                }
            }

            String btnText = layout.context.getResources().getString(R.string.homepage_risky_btn);
            switch (riskLevel)
            {
                case 4:
                    btnText = layout.context.getResources().getString(R.string.homepage_risky_btn);
                    break;
                case 8:
                    btnText = layout.context.getResources().getString(R.string.homepage_high_risk_btn);
                    break;
                default:
                    break;
            }
            layout.animLayout.setBtnText(btnText);
            ScanResultManager.getInstance();
            ScanResultManager.setBackground(layout, R.drawable.trojan_homepage_background_dangerous);
			mTrojanHomepageLayout.showLastResultInfo(TrojanRiskManager.getInstance().getRiskCount());					
        }

        public void enterWithAnima()
        {
            enter();
            mTrojanHomepageLayout.prepareTransition();
            mTrojanHomepageLayout.playTransition(false, null);
        }

        public void resume()
        {
            super.resume();
        }

        public void pause()
        {
            super.pause();
        }

        public void exit()
        {
            TrojanRiskManager.getInstance().removeRiskListener(this);
            super.exit();
        }

		@Override
		public void ignoreRiskApp(Risk risk)
		{
			// Recounts after each ignore. For example, ignoring the last of one risk leaves 0 and
			// sends command 1217 instead of updating the count.
			int totleRiskCount = TrojanRiskManager.getInstance().getRiskCount();
			if(totleRiskCount > 0)
				mTrojanHomepageLayout.showLastResultInfo(totleRiskCount);
			else{
				mTrojanStateControl.ChangeStateCommand(1217, null);
			}
		}

		/**
		 * APK-level callbacks make no change on the homepage.
		 */
		public void ignoreRiskApk(Risk risk)
		{
			
		}

		@Override
		public void undoIgnoreRiskApp(Risk risk)
		{
			// After an undo the count should be positive. Zero only logs an error and leaves the
			// state unchanged.
			int totleRiskCount = TrojanRiskManager.getInstance().getRiskCount();
			if(totleRiskCount > 0)
				mTrojanHomepageLayout.showLastResultInfo(totleRiskCount);
			else
				DebugLogger.error();
		}

		@Override
		public void undoIgnoreRiskApk(Risk risk)
		{
			
		}

		@Override
		public void unInstallRiskApp(Risk risk)
		{	
			// Same rule as ignore: a positive count refreshes the display, and zero sends command
			// 1217.
			int totleRiskCount = TrojanRiskManager.getInstance().getRiskCount();
			if(totleRiskCount > 0)
				mTrojanHomepageLayout.showLastResultInfo(totleRiskCount);
			else
				mTrojanStateControl.ChangeStateCommand(1217, null);
		}

		public void deleteRiskApk(Risk risk)
		{
			
		}
    }

    /*
     * 扫描状态，扫描按钮开始动画
     * */
    public class HomepageScanStateImpl extends HomepageState
    {
        @Override
        public void enter()
        {
            // Only the plain enter starts the ring's rotation thread; enterWithAnima does not.
            RingBtn ringBtn = mTrojanHomepageLayout.animLayout.ringBtn;
            DebugLogger.debug();
            ringBtn.startRotateThread();
            mTrojanHomepageLayout.onScanStart();
        }

        @Override
        public void enterWithAnima()
        {
            mTrojanHomepageLayout.onScanStart();
            mTrojanHomepageLayout.prepareTransition();
            mTrojanHomepageLayout.playTransition(false, null);
        }

        @Override
        public void newIntent()
        {
            // Hides the button image, then animates the ring after an 800 ms delay. The start
            // angle goes from 0 to 270 and M_count from 10 to 90, each over 1500 ms, while alpha
            // rises from 0.1 to DelayHandler.homepageBtnAlpha over 2000 ms. All three play
            // together, so everything ends about 2800 ms after start(). ObjectAnimator finds the
            // matching setters on RingBtn by property name (setM_start_angle, setM_count,
            // setAlpha).
            TrojanHomepageAnimLayout animLayout = mTrojanHomepageLayout.animLayout;
            animLayout.btnImage.setVisibility(View.GONE);
            animLayout.updateBtnState(false);
            ObjectAnimator angleAnimator = ObjectAnimator.ofFloat(animLayout.ringBtn, "M_start_angle", new float[]{0.0F, 270.0F});
            angleAnimator.setDuration(1500L);
            ObjectAnimator countAnimator = ObjectAnimator.ofInt(animLayout.ringBtn, "M_count", new int[]{10, 90});
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animLayout.ringBtn, "Alpha", new float[]{0.1F, DelayHandler.homepageBtnAlpha});
            alphaAnimator.setDuration(2000L);
            AnimatorSet ringSet = new AnimatorSet();
            countAnimator.setDuration(1500L);
            ringSet.playTogether(angleAnimator, countAnimator, alphaAnimator);
            AnimatorSet delayedSet = new AnimatorSet();
            delayedSet.setStartDelay(800L);
            delayedSet.addListener(animLayout.createScanAnimListener());
            delayedSet.playSequentially(ringSet);
            delayedSet.start();
        }

        /**
         * Left empty, so this state never reaches super.exit(), unlike the other states.
         */
        @Override
        public void exit()
        {
        }

    }

    /**
     * Plays the transition with itself as the listener. Only the end of the homepage animation
     * matters: it opens the scanning activity.
     */
    public class HomepageScanAnimaStateImpl extends HomepageState implements HomepageAnimListener
    {
        @Override
        public void enter()
        {
            mTrojanHomepageLayout.playTransition(true, this);
        }

        @Override
        public void onHomepageAnimEnd()
        {
            Intent intent = new Intent();
            intent.setClass(mHomepageActivity, TrojanscanningActivity.class);
            mHomepageActivity.startActivity(intent);
        }

        @Override
        public void onHomepageBtnDoneEnd()
        {

        }

        @Override
        public void onAdvanceScanAnimEnd()
        {

        }

        @Override
        public void onScanpageFinishAnimEnd()
        {

        }

		@Override
		public void onScanpageBackAnimEnd()
		{
			
		}

    }

    /**
     * Behaves the same as the scan anima state and opens the same scanning activity.
     */
    public class HomepageDetailAnimaStateImpl extends HomepageState implements HomepageAnimListener
    {
        @Override
        public void enter()
        {
            mTrojanHomepageLayout.playTransition(true, this);
        }

        @Override
        public void onHomepageAnimEnd()
        {
            Intent intent = new Intent();
            intent.setClass(mHomepageActivity, TrojanscanningActivity.class);
            mHomepageActivity.startActivity(intent);
        }

        @Override
        public void onHomepageBtnDoneEnd()
        {

        }

        @Override
        public void onAdvanceScanAnimEnd()
        {

        }

        @Override
        public void onScanpageFinishAnimEnd()
        {

        }

		@Override
		public void onScanpageBackAnimEnd()
		{
			
		}
    }
}
