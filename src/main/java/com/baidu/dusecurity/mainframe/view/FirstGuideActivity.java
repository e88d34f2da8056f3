/*
 * First-run guide screen. It plays two looping wave views behind an agreement checkbox and a
 * continue button, and the button is enabled only while the box is ticked. If the
 * "firstAgree"/"agree" preference is already true, or once the user taps continue (which stores
 * it), playEntryAnimation runs a chain of animations: a fading slide of the guide and logo, a
 * timer-driven ship slide delivered through the handler, then a mountain slide that opens
 * SlidingMenuActivity. The exitOnResume flag, cleared by onPause and back, decides whether that
 * chain's end or a later onResume opens the main screen.
 */
package com.baidu.dusecurity.mainframe.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.dusecurity.base.SingleInstanceActivity;
import com.baidu.dusecurity.commonui.CommonAlertDialog;
import com.baidu.dusecurity.report.DataReporter2;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.TrojanStyle;
import com.baidu.dusecurity.module.trojan.uiutils.span.SpanTextBuilder;
import com.baidu.dusecurity.module.trojan.view.anima.SeaWave;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.util.WeakHandler;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;

import java.util.Timer;
import java.util.TimerTask;

public class FirstGuideActivity extends SingleInstanceActivity implements SpanTextBuilder.Builder.ClickCallback,
        WeakHandler.MessageListener {

    /**
     * Static, and reassigned by every onCreate. The timer task reads it only when it fires, so the
     * ship message goes to the most recently created instance.
     */
    private static WeakHandler handler = null;

    private SeaWave seaWaveFirst;
    private SeaWave seaWaveSecond;

    /**
     * Set when the waves start; onDestroy stops them only when this is true.
     */
    private boolean waveStarted = false;
    private final int guideStep = 6;
    private final int requestCode = 1009;
    private final int shipMessageWhat = 24;
    private Button continueButton = null;
    private TextView agreementInfo = null;
    CheckBox agreeCheckBox = null;
    /**
     * True means the end of the animation chain may open the main screen. It starts true, so the
     * first onResume does nothing; onPause and back clear it, and onAgreeToNext sets it again
     * before replaying the animation.
     */
    private boolean exitOnResume = true;
    /**
     * Set once the entry animation has begun. After that, a resume following any pause opens the
     * main screen from onResume instead of from the animation end.
     */
    private boolean guideShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.trace();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_guide);

        DebugLog.trace();
        seaWaveFirst = (SeaWave)findViewById(R.id.welcome_guide_sea_wave_first);
        seaWaveSecond = (SeaWave)findViewById(R.id.welcome_guide_sea_wave_second);

        int colorHd = TrojanStyle.colorHd;
        int colorDd = TrojanStyle.colorDd;
        int colorH = TrojanStyle.colorH;
        int colorD = TrojanStyle.colorD;

        seaWaveFirst.setColors(colorHd, colorDd);
        seaWaveSecond.setColors(colorH, colorD);

        seaWaveFirst.setM_speed(2);
        seaWaveFirst.setM_wave_len(130);
        seaWaveFirst.setM_amplitude(6);
        seaWaveSecond.setM_speed(2);
        seaWaveSecond.setM_wave_len(130);
        seaWaveSecond.setM_amplitude(6);

        seaWaveFirst.set_animData(2);
        seaWaveSecond.set_animData(2);

        // The second wave is given speed 6 after both were set to 2, so the two layers drift at
        // different rates.
        if (!waveStarted) {
            seaWaveFirst.startWave();
            seaWaveSecond.setM_speed(6);
            seaWaveSecond.startWave();
            waveStarted = true;
        }

        DebugLog.trace();
        // Created before the entry animation can start, because its timer task posts the ship
        // message through this handler.
        handler = new WeakHandler(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must run before the agreement check below, which relies on the agreement text already
        // being set up.
        finalSpan();

        continueButton = (Button)findViewById(R.id.continue_btn);
        agreeCheckBox = (CheckBox)findViewById(R.id.checkagree);
        // The button's enabled state and alpha follow the box (full alpha when ticked, 0.5 when
        // not). Clearing the box also reports an event. Programmatic setChecked calls from
        // onCheckAgreement and the license dialog go through this same listener.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                continueButton.setEnabled(isChecked);
                if (isChecked) {
                    continueButton.setAlpha(1.0f);
                } else {
                    continueButton.setAlpha(0.5f);
                    DataReporter2.reportEvent(FirstGuideActivity.this, "MAINFRAME_GUIDE_CANCLE_CHECK", "");
                    DataReporter.instance().record(1001, 10010100, 1);
                }
            }
        });

        // A stored acceptance skips the agreement UI and goes straight to the exit animation.
        // Otherwise the button and the agreement row are made visible.
        boolean isAgresslisenses = PrefsManager.getInstance().getBoolean(this.getApplicationContext(), "firstAgree", "agree", false);
        if (isAgresslisenses) {
            playEntryAnimation();
        } else {
            continueButton.setVisibility(View.VISIBLE);
            findViewById(R.id.wel_check_agreement).setVisibility(View.VISIBLE);
        }
        DebugLog.trace();
    }

    private void finalSpan() {
        agreementInfo = (TextView) findViewById(R.id.welcome_agreement_info);
        TextView base = agreementInfo;
        String string = getApplicationContext().getResources().getString(R.string.welcome_agree_with);
        // index is the prefix length, so the clickable range covers only the appended agreement
        // name. For example, a 10-character prefix plus an 8-character name gives a span from 10
        // to 18.
        int index = string.length();
        String fullText = string + getApplicationContext().getResources().getString(R.string.welcome_du_security_agreement);
        SpanTextBuilder.Builder builder = new SpanTextBuilder.Builder();
        builder.withText(this, fullText);
        int size = fullText.length();
        // only the agreement part after the prefix is clickable
        builder.text.setSpan(builder.new ClickSpan(), index, size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        base.setText(builder.text);
        // A highlight color of 0 is fully transparent, so tapping the link leaves no tinted
        // background. The LinkMovementMethod is what lets the click span receive touches.
        agreementInfo.setHighlightColor(0);
        agreementInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The guide and logo fade from 1 to 0 and slide 200 dp left together, over 500 ms after a 1000
     * ms delay. Start and end listeners chain the ship and mountain steps onto this set.
     */
    private void playEntryAnimation() {
        guideShown = true;
        final View guide = findViewById(R.id.first_guide_layout);
        final View guideLogo = findViewById(R.id.logo_name);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(guide, "Alpha",
                new float[] { 1.0F, 0.0F });
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(guideLogo, "Alpha", 1.0F, 0.0F);

        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(guide, "TranslationX", new float[] { DensityUtil.dpToPx(this, 0.0F), DensityUtil.dpToPx(this, -200.0F) } );
        ObjectAnimator objectAnimator5 = ObjectAnimator.ofFloat(guideLogo, "TranslationX", new float[] { DensityUtil.dpToPx(this, 0.0F), DensityUtil.dpToPx(this, -200.0F) } );

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(1000);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator arg0) {
                super.onAnimationStart(arg0);

                // The timer runs on its own thread, so it only sends message 24; the ship
                // animation itself is built in onMessage. It fires 1300 ms after the set reports
                // its start.
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask(){
                    @Override
                    public void run()
                    {
                        if (handler != null) {
                            handler.sendEmptyMessage(shipMessageWhat);
                        }
                    }
                };
                timer.schedule( timerTask, 1300 );
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                super.onAnimationEnd(arg0);

                final ImageView mountain = (ImageView)findViewById(R.id.wel_mountain);
                // The mountain is made visible when its own 500 ms slide of 129 dp starts, so it
                // appears only after the guide has moved out.
                ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(mountain, "TranslationX", new float[] { DensityUtil.dpToPx(FirstGuideActivity.this, 0.0F), DensityUtil.dpToPx(FirstGuideActivity.this, -129.0F) } );
                AnimatorSet soundAnimator = new AnimatorSet();
                soundAnimator.setDuration(500);
                soundAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator arg0) {
                        super.onAnimationStart(arg0);
                        mountain.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        super.onAnimationEnd(arg0);
                        // Navigation happens here only if the activity was not paused or sent back
                        // while the animations ran. In that case the main screen is opened with
                        // CLEAR_TOP and launch type 64, and this activity finishes.
                        if (exitOnResume) {
                            Intent startServiceIntent = new Intent(FirstGuideActivity.this, SlidingMenuActivity.class);
                            startServiceIntent.putExtra("main_launch_type", 64);
                            startServiceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(startServiceIntent);
                            FirstGuideActivity.this.finish();
                        }
                    }
                });
                soundAnimator.playTogether(objectAnimator4);
                soundAnimator.start();
            }
        });
        // All four animators share the set's duration and delay because they are played together.
        animatorSet.playTogether(objectAnimator1, objectAnimator3, objectAnimator2, objectAnimator5);
        animatorSet.start();
    }

    /**
     * The button is disabled at once so that repeated taps cannot start the chain twice. The
     * stored flag makes the next launch skip the agreement UI.
     */
    public void onAgreeToNext(View view) {
        continueButton.setEnabled(false);
        continueButton.setAlpha(0.5f);
        PrefsManager.getInstance().putBoolean(this.getApplicationContext(), "firstAgree", "agree", true);
        exitOnResume = true;
        playEntryAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waveStarted) {
            seaWaveFirst.stopWave();
            seaWaveSecond.stopWave();
        }
    }

    @Override
    public void onBackPressed() {
        // The task goes to the background instead of this activity finishing. Clearing the flag
        // stops a running animation from opening the main screen while the app is hidden.
        exitOnResume = false;
        moveTaskToBack(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, including a dialog or leaving the app, cancels navigation at the animation's
        // end.
        exitOnResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This catches the case where the animation finished or continued while the activity was
        // paused. The main screen is opened on return, but this activity is not finished here.
        if( !exitOnResume &&  guideShown ) {
                Intent startServiceIntent = new Intent(FirstGuideActivity.this, SlidingMenuActivity.class);
                startServiceIntent.putExtra("main_launch_type", 64);
                startServiceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startServiceIntent);
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // The ship slides 100 dp left over 500 ms, started on the handler's side rather than
            // on the timer thread.
            case shipMessageWhat:
                final ImageView ship = (ImageView)findViewById(R.id.welcome_main_ship);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ship, "TranslationX", new float[] { DensityUtil.dpToPx(FirstGuideActivity.this, 0.0F), DensityUtil.dpToPx(FirstGuideActivity.this, -100.0F) } );
                AnimatorSet shipAnimator = new AnimatorSet();
                shipAnimator.setDuration(500);
                shipAnimator.playTogether(objectAnimator);
                shipAnimator.start();
                break;
            default:
                break;
        }
    }

    public void onCheckAgreement(View view) {
        // Toggling the box goes through its change listener, so the button state stays in step
        // with it.
        final boolean isChecked = agreeCheckBox.isChecked();

        if (isChecked) {
            agreeCheckBox.setChecked(false);
        } else {
            agreeCheckBox.setChecked(true);
        }
    }

    @Override
    public void onSpanClick() {
        DataReporter2.reportEvent(FirstGuideActivity.this, "MAINFRAME_ENTER_USER_AGREE", "");
        DataReporter.instance().record(1001, 10010200, 1);

        // The accept button is wired to LicenseDialogListener, which ticks the agreement box, so
        // reading the license and accepting it also enables continue.
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this);
        builder.setTitle(R.string.about_user_license_title).setPositiveButton(R.string.welcome_license_accept_btn, new LicenseDialogListener(this));
        builder.useFixedHeight();
        CommonAlertDialog dialog = builder.create();
        dialog.showLicenseAgreement();
    }

}
