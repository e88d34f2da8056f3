/*
 * Lays out the homepage: on inflation it finds its child views, posts work that reads the measured
 * sizes of the ring, waves and beacon and passes them to HomepagePresenter, and wires the middle
 * button. The presenter then drives the screen through the HomepageView2 methods here, which swap
 * background drawables, run property animators, change the state text and show the app scan view.
 * Touches on the middle button are filtered by hand so that only a press released inside it starts
 * a scan through onClick, which ends by sending command 1201 to the presenter's state control.
 */
package com.baidu.dusecurity.module.trojan.view.homepage;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.dusecurity.module.trojan.uiutils.span.SpanTextBuilder;
import com.baidu.dusecurity.module.trojan.uiutils.appscanview.AppScanView;
import com.baidu.dusecurity.module.trojan.uiutils.beaconview.BeaconLightView;
import com.baidu.dusecurity.module.trojan.uiutils.moonbtnview.MoonButtonPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.moonbtnview.MoonButtonView;
import com.baidu.dusecurity.module.trojan.uiutils.ringbtnview.RingButtonPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.ringbtnview.RingButtonView;
import com.baidu.dusecurity.module.trojan.uiutils.seawaveview.SeaWaveView;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;
import com.baidu.dusecurity.mvp.view.PresenterRelativeLayout;
import com.baidu.dusecurity.notification.BackgroundNotificationManager;
import com.baidu.dusecurity.module.trojan.uiutils.AutoAdjustTextSizeTextView;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;

public class HomepageView extends PresenterRelativeLayout implements
        View.OnClickListener, View.OnTouchListener, HomepageView2 {

    private View innerButtonView;

    /**
     * Set once a move leaves the button bounds and kept until the next ACTION_DOWN, so leaving and
     * coming back still cancels the click.
     */
    private volatile boolean touchOutside = false;

    BeaconLightView beaconLightView;
    private View scanBackgroundView;
    private View safeBackgroundView;
    private View buttonLayout;
    private View mountainView;
    private ViewStub appScanStub;
    private AppScanView appScanView;

    private AutoAdjustTextSizeTextView homepageStateTextView;

    /**
     * Mirrors the inner button's clickable flag; onTouch ignores every event while it is false.
     */
    private boolean middleButtonClickable = false;

    SeaWaveView firstSeaWaveView;

    SeaWaveView secondSeaWaveView;

    RingButtonView ringButtonView;

    private MoonButtonView moonButtonView;

    // set to true when the background transition animation starts
    boolean scanAnimationDone = true;

    private RelativeLayout positionLayout;

    public HomepageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomepageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // inner ring
        ringButtonView = (RingButtonView) findViewById(R.id.ringbtn);
        // Posted so the size is read later on the UI thread instead of during inflation, when
        // width and height are still zero. If the ring presenter is null, nothing is loaded.
        ringButtonView.post(new Runnable() {
            @Override
            public void run() {
                final int width = ringButtonView.getWidth();
                final int height = ringButtonView.getHeight();
                new StringBuilder("mRingButtonView post width: ").append(width).append("height: ").append(height);
                HomepagePresenter presenter = (HomepagePresenter) HomepageView.this.getPresenter();
                Context context = getContext();
                if (presenter.ringButtonView != null) {
                    RingButtonPresenter ring = presenter.ringButtonView;
                    // computes the ring points on a background thread
                    ring.loadPoints(width, context);
                }
            }
        });

        // first sea wave
        firstSeaWaveView = (SeaWaveView) findViewById(R.id.seawave_first);
        // Same deferral for each wave; the presenter gets both width and height to build the wave.
        firstSeaWaveView.post(new Runnable() {
            @Override
            public void run() {
                final int width = firstSeaWaveView.getWidth();
                final int height = firstSeaWaveView.getHeight();
                new StringBuilder("mSeawave_first post width: ").append(width).append("height: ").append(height);
                ((HomepagePresenter) getPresenter()).updateFirstSeaWave(getContext(), width, height);
            }
        });

        // second sea wave
        secondSeaWaveView = (SeaWaveView) findViewById(R.id.seawave_second);
        secondSeaWaveView.post(new Runnable() {
            @Override
            public void run() {
                final int width = secondSeaWaveView.getWidth();
                final int height = secondSeaWaveView.getHeight();
                new StringBuilder("mSeawave_second post width: ").append(width).append("height: ").append(height);
                ((HomepagePresenter) getPresenter()).updateSecondSeaWave(getContext(), width, height);
            }
        });

        // outer button
        moonButtonView = (MoonButtonView) findViewById(R.id.floatbtn);
        moonButtonView.post(new Runnable() {
            @Override
            public void run() {
                HomepagePresenter presenter = (HomepagePresenter) HomepageView.this.getPresenter();
                Context context = getContext();

                // Loads two frame arrays into each of the moon presenter's point loaders, copies
                // out the first and second shapes, then calls finishListener once all four shapes
                // are set.
                if (presenter.moonButtonView != null) {
                    MoonButtonPresenter moon = presenter.moonButtonView;
                    moon.context = context;
                    moon.firstPoints.loadPoints(context, R.array.frame_first);
                    moon.firstPoints.loadPoints(context, R.array.frame_last);
                    moon.firstShapeA = moon.firstPoints.getFirstPoints();
                    moon.firstShapeB = moon.firstPoints.getSecondPoints();

                    moon.secondPoints.loadPoints(context, R.array.frame_third);
                    moon.secondPoints.loadPoints(context, R.array.frame_forth);
                    moon.secondShapeA = moon.secondPoints.getFirstPoints();
                    moon.secondShapeB = moon.secondPoints.getSecondPoints();
                    moon.finishListener.onFinished();
                }
            }
        });

        innerButtonView = findViewById(R.id.innerbuttonimg);
        innerButtonView.setOnClickListener(this);
        innerButtonView.setOnTouchListener(this);
        // Must follow setOnClickListener, which makes the view clickable again; the button starts
        // disabled until the presenter enables it.
        setMiddleButtonLayoutClickable(false);

        // beacon light
        beaconLightView = (BeaconLightView) findViewById(R.id.beacon);
        beaconLightView.post(new Runnable() {
            @Override
            public void run() {
                final int width = beaconLightView.getWidth();
                final int height = beaconLightView.getHeight();
                new StringBuilder("mBeaconLightView post width: ").append(width).append("height: ").append(height);
                final HomepagePresenter homepagePresenter = (HomepagePresenter) HomepageView.this.getPresenter();
                final Context context = HomepageView.this.getContext();
                // The beacon gradient is sized from the view's laid-out width and height.
                homepagePresenter.updateBeaconGradient(width, height);
            }
        });
        homepageStateTextView = (AutoAdjustTextSizeTextView) findViewById(R.id.adjusttextview);
        // set Middle button textview
        setAdjustViewText("SCAN");

        safeBackgroundView = findViewById(R.id.trojan_scanning_background_safe);
        scanBackgroundView = findViewById(R.id.trojan_scanning_background_scan);
        buttonLayout = findViewById(R.id.homepage_btn_layout);
        appScanStub = (ViewStub) findViewById(R.id.appscan_stubview);
        mountainView = findViewById(R.id.trojan_homepage_mountain);
        positionLayout = (RelativeLayout) findViewById(R.id.homepage_position_layout);
    }

    @Override
    public void setHomepageStateText(String text) {
        homepageStateTextView.setText(text);
    }

    @Override
    public void setHomepageStateTextWithAlpha(int resId) {
        // Loads the animator anew on each call and targets the state text; resId must name an
        // animator resource.
        Animator animator = AnimatorInflater.loadAnimator(getContext(), resId);
        animator.setTarget(homepageStateTextView);
        animator.start();
    }

    @Override
    public void setMountainDrawable(int res) {
        TrojanHomeUtil.getInstance().setViewBackgroundRes(mountainView, res);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void setAdjustViewText(String text) {
        // Null text is ignored, keeping the previous label.
        if (text != null) {
            homepageStateTextView.setText(text);
        }
    }


    @Override
    public final void setSeaWaveOffsets(int scanResId, int mountainResId) {
        // Sets the scan background and mountain drawables together; no offset is applied here.
        TrojanHomeUtil homeUtil = TrojanHomeUtil.getInstance();
        homeUtil.setViewBackgroundRes(scanBackgroundView, scanResId);
        homeUtil.setViewBackgroundRes(mountainView, mountainResId);
    }

    public void setBackground(int resId) {
        TrojanHomeUtil.getInstance().setViewBackgroundRes(scanBackgroundView, resId);
    }

    /**
     * Cross-fades from the scan background to the safe one over duration milliseconds: scan alpha
     * goes 1 to 0, safe alpha 0.5 to 1, and the position layout 0.2 to 0.4, all in one
     * AnimatorSet. Both backgrounds are made visible first so the fade can show. Mountain and wave
     * styles switch at once through setBackgroundState, before the set starts.
     */
    @Override
    public final void setLayoutBounds(int scanResId, int safeResId, int duration,
                                      int state) {

        TrojanHomeUtil homeUtil = TrojanHomeUtil.getInstance();
        homeUtil.setViewBackgroundRes(scanBackgroundView, scanResId);
        homeUtil.setViewBackgroundRes(safeBackgroundView, safeResId);

        View scanLayout = scanBackgroundView;
        View safeLayout = safeBackgroundView;
        scanLayout.setVisibility(View.VISIBLE);
        safeLayout.setVisibility(View.VISIBLE);

        ObjectAnimator objectAnimator_scan = ObjectAnimator.ofFloat(scanLayout,
                "Alpha", new float[] {
                1.0f, 0.0f
        });
        ObjectAnimator objectAnimator_safe = ObjectAnimator.ofFloat(safeLayout,
                "Alpha", new float[] {
                0.5f, 1.0f
        });
        setBackgroundState(state);

        ObjectAnimator objectAlpha = ObjectAnimator.ofFloat(positionLayout, "Alpha",
                new float[] {
            0.2f, 0.4f
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.playTogether(objectAnimator_scan, objectAnimator_safe, objectAlpha);
        objectAnimator_scan.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
            }
        });

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Set when the set starts, not when it ends.
                scanAnimationDone = true;
            }
        });

        animatorSet.start();
    }

    /**
     * Maps state to a mountain colour and a pair of wave styles: 1 gives yellow with styles 1 and
     * 4, 2 blue with 2 and 5, 3 red with 3 and 6. Any other value changes nothing.
     */
    private void setBackgroundState(int state) {
        switch (state) {
        case 1:
            applyMountainState(R.drawable.bg_dusecurity_main_mountain_yellow, 1, 4);
            break;
        case 2:
            applyMountainState(R.drawable.bg_dusecurity_main_mountain_blue, 2, 5);
            break;
        case 3:
            applyMountainState(R.drawable.bg_dusecurity_main_mountain_red, 3, 6);
            break;
        default:
            break;
        }
    }

    private void applyMountainState(int colorResId, int bottomType, int topType) {
        setMountainDrawable(colorResId);
        HomepagePresenter presenter1 = (HomepagePresenter) getPresenter();
        // Either wave presenter field may be null, so each is checked before setStyle.
        if (presenter1.firstSeaWaveView != null) {
            presenter1.firstSeaWaveView.setStyle(bottomType);
        }
        HomepagePresenter presenter2 = (HomepagePresenter) getPresenter();
        if (presenter2.secondSeaWaveView != null) {
            presenter2.secondSeaWaveView.setStyle(topType);
        }
    }

    @Override
    public void setMiddleButtonLayoutClickable(boolean enable) {
        DebugLog.e();
        innerButtonView.setClickable(enable);
        middleButtonClickable = enable;
    }

    @Override
    public final void setMountainOffset(int resId) {
        Animator animator = AnimatorInflater.loadAnimator(getContext(), resId);
        animator.setTarget(buttonLayout);
        // The middle button is disabled when the animation starts; this listener does not enable
        // it again afterwards.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setMiddleButtonLayoutClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        animator.start();
    }

    @Override
    public final void playEntranceAnimation() {

        // Both animators start together: the inner button's rotation and the state text's
        // entrance.
        Animator innerBtnAnim = AnimatorInflater.loadAnimator(getContext(),
                R.animator.homepage_innerbutton_rotate_animation);
        innerBtnAnim.setTarget(innerButtonView);
        innerBtnAnim.start();

        Animator autoAdjAnim = AnimatorInflater.loadAnimator(getContext(),
                R.animator.homepage_autoajusttext_animation);
        autoAdjAnim.setTarget(homepageStateTextView);
        autoAdjAnim.start();
    }

    @Override
    public final void setScanStarted(boolean scanStarted) {

        if (scanStarted) {
            // Shrinks the button layout to 95 percent while a scan runs and restores full size
            // otherwise.
            buttonLayout.setScaleX(0.95f);
            buttonLayout.setScaleY(0.95f);
        } else {
            buttonLayout.setScaleX(1.0f);
            buttonLayout.setScaleY(1.0f);
        }
    }

    @Override
    public void setSecondSeaWaveVisiable(int visiable) {
        secondSeaWaveView.setVisibility(visiable);
    }

    @Override
    public void setFirstSeaWaveVisiable(int visiable) {
        firstSeaWaveView.setVisibility(visiable);
    }

    @Override
    public void setPositionAlpha(float alpha) {
        positionLayout.setAlpha(alpha);
    }

    @Override
    public final void playExitAnimation() {
        // Shows a toast through the app-wide context with the sdcard-removed string; no animator
        // runs.
        CustomToast.makeText(AppContext.context, R.string.sdcard_scan_exception_sdcard_pull_out).toast.show();
    }

    @Override
    public final void showScanningState() {
        // A ViewStub can be inflated only once, so the inflated view is kept and later calls only
        // make it visible.
        if (appScanView == null) {
            appScanView = (AppScanView) appScanStub.inflate();
        } else {
            appScanView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports the one-key scan click, clears firstScan, toggles the presenter listener, lowers the
     * position layout alpha to 0.4, issues command 1201 and cancels any background notification.
     */
    @Override
    public void onClick(View view) {
        HomepagePresenter presenter = (HomepagePresenter) getPresenter();
        TrojanStatReporter.reportOneKeyScanClick();
        TrojanHomeUtil.getInstance().firstScan = false;
        if (presenter.listener != null) {
            presenter.listener.onToggle(true);
        }
        if (presenter.listener != null) {
            presenter.listener.onToggle(true);
        }
        if (presenter.homepageView != null) {
            presenter.homepageView.setPositionAlpha(0.4f);
        }
        presenter.stateControl.ChangeStateCommand(1201, null);
        BackgroundNotificationManager.cancelNotification(presenter.context);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event unhandled while the button is disabled.
        if (!middleButtonClickable) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && middleButtonClickable) {
            touchOutside = false;
            ((HomepagePresenter) getPresenter()).setViewEnabled(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Coordinates are in the button's own frame, so on a 100 by 100 button an up at (50,
            // 50) is inside and one at (120, 50) is outside.
            final float x = event.getX();
            final float y = event.getY();
            final float width = view.getWidth();
            final float height = view.getHeight();
            if ((x < 0) || (y < 0) || (x > width) || (y > height) || touchOutside) {
                ((HomepagePresenter) getPresenter()).setViewEnabled(false);
            } else {
                ((HomepagePresenter) getPresenter()).setViewEnabled(false);
                // A release inside that never left the bounds counts as a click; returning true
                // consumes the up, so the view's own click handling does not run onClick a second
                // time. Every release sets the presenter's view enabled state to false.
                onClick(view);
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !touchOutside) {
            final float x = event.getX();
            final float y = event.getY();
            final float width = view.getWidth();
            final float height = view.getHeight();
            if ((x < 0) || (y < 0) || (x > width) || (y > height)) {
                // Example: a down at (10, 10), a move to (-5, 10) and an up back at (50, 50) gives
                // no click, because the flag stays set.
                touchOutside = true;
            }
        }
        return false;
    }

    @Override
    public void setScanningProgress(String text) {
        // Lets clickable spans in the text respond to taps.
        homepageStateTextView.setMovementMethod(LinkMovementMethod.getInstance());
        AutoAdjustTextSizeTextView textView = homepageStateTextView;
        SpanTextBuilder.Builder builder = new SpanTextBuilder.Builder()
                .withText(null, text);
        // The last character is treated as the unit: for "45%" the digits "45" get the light
        // typeface and size 70, and "%" gets size 36. Text must be non-null and non-empty, since
        // length minus one sets the span bounds.
        int typefaceEnd = text.length() - 1;
        builder.text.setSpan(new TypefaceSpan("sans-serif-light"), 0, typefaceEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder
                .setTextSize(70, 0, text.length() - 1)
                .setTextSize(36, text.length() - 1, text.length())
                .text);
    }
}
