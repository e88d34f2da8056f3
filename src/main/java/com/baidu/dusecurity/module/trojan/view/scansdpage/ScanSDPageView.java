/*
 * Shows an SD-card scan page that a presenter drives through ScanSDPageContract. onFinishInflate
 * looks up the child views, groups the header, list, frame and backgrounds into a FadeItem for the
 * header show and hide animations, and inflates a static finish view. Each reported risk becomes a
 * row appended to a list that scrolls itself and trims old rows. Back, cancel and scan completion
 * send numeric commands to a TrojanStateControl. A row count in the TrojanHomeUtil singleton,
 * raised per risk, sets logo alpha and, at scan end, the list offset that decides how the header
 * hides.
 */
package com.baidu.dusecurity.module.trojan.view.scansdpage;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.ScanProgressListener;
import com.baidu.dusecurity.module.trojan.manager.TrojanRiskManager;
import com.baidu.dusecurity.module.trojan.state.TrojanStateControl;
import com.baidu.dusecurity.module.trojan.uiutils.finishpagestaticview.FinishpageStaticPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.finishpagestaticview.FinishpageStaticView;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;
import com.baidu.dusecurity.module.trojan.view.TrojanItem;
import com.baidu.dusecurity.module.trojan.view.anima.FadeItem;
import com.baidu.dusecurity.mvp.view.PresenterRelativeLayout;
import com.baidu.dusecurity.module.trojan.uiutils.AutoAdjustTextSizeTextView;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.ui.UiUtils;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.core.antivirus.Risk;

public class ScanSDPageView extends PresenterRelativeLayout implements
        View.OnClickListener, ScanSDPageContract {

    private View headerWordingView;
    private View frameView;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private TextView progressView;
    private TextView scanningWordingView;
    /**
     * Groups the views animated together; its offset is set in onScanFinishedDelayed and read by
     * playHeaderHideAnimation.
     */
    private FadeItem sdAnimator;
    private View backgroundView;


    private TextView scanningContentView;
    /**
     * Each page builds its own control, which receives every state command sent from this view.
     */
    private TrojanStateControl trojanStateControl;
    /**
     * Application context used to inflate risk rows and resolve dimensions and drawables.
     */
    private Context appContext;
    private AutoAdjustTextSizeTextView headerTextView;
    private FinishpageStaticView staticFinishView;

    public ScanSDPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        trojanStateControl = new TrojanStateControl();
        appContext = context.getApplicationContext();
    }

    /**
     * Delegates with a default style of 0.
     */
    public ScanSDPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        // Every view field is looked up here, so the contract methods must not be called before
        // inflation finishes.
        super.onFinishInflate();
        headerWordingView = findViewById(R.id.trojan_scanning_header_wording);
        frameView = findViewById(R.id.trojan_frame);
        scrollView = (ScrollView) findViewById(R.id.smooth_scroll);
        LinearLayout mBackBtn = (LinearLayout) findViewById(R.id.img_homepage_back);
        mBackBtn.setOnClickListener(this);
        headerTextView = (AutoAdjustTextSizeTextView) findViewById(R.id.scanning_wording);
        scanningWordingView = (TextView) findViewById(R.id.trojan_scanning_scanning_wording);
        scanningContentView = (TextView) findViewById(R.id.scanning_content);
        progressView = (TextView) findViewById(R.id.trojan_scanning_progress);
        contentLayout = (LinearLayout) findViewById(R.id.smooth_con);
        // Consuming every touch keeps the user from scrolling the list; it moves only through
        // fullScroll in addScannedRisk.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        backgroundView = findViewById(R.id.trojan_scansd_background);
        View old = findViewById(R.id.trojan_scansd_background_back);
        // The FadeItem receives the background pair, the header as fade target, the scroll view as
        // slide target and the frame as trail view.
        sdAnimator = new FadeItem();

        sdAnimator.backgroundView = backgroundView;
        sdAnimator.oldBackgroundView = old;
        sdAnimator.fadeView = headerWordingView;
        sdAnimator.slideView = scrollView;
        sdAnimator.trailView = frameView;
        // The stub is inflated straight away so setBodyStaticViewVisible can animate the finish
        // view; it is given the SD icon and its caption once.
        ViewStub viewStub = (ViewStub) findViewById(R.id.static_stubview);
        staticFinishView = (FinishpageStaticView) viewStub.inflate();
        FinishpageStaticPresenter staticFinishPresenter = new FinishpageStaticPresenter(
                staticFinishView);
        staticFinishPresenter.showImage(TrojanHomeUtil.getDrawable(appContext,
                R.drawable.ic_dusecurity_sd_160));
        staticFinishPresenter
                .showText(getResources()
                        .getString(
                                R.string.trojan_scan_sd_traversing_middle_static_content));
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; it sends command 1203 with no
        // payload.
        switch (v.getId()) {
        case R.id.img_homepage_back:
            trojanStateControl
                    .ChangeStateCommand(1203,
                            null);
            break;
        default:
            break;
        }
    }

    @Override
    public void setHeaderWordingView(String wording) {
        // Hides the secondary wording line so only the given text shows in the header.
        scanningWordingView.setVisibility(GONE);
        headerTextView.setText(wording);
    }


    @Override
    public void setProgressViewVisible(int visible) {
        progressView.setVisibility(visible);
    }

    /**
     * Not part of the contract. Progress of 0 or below leaves the previous text; 42 becomes "42% "
     * with a trailing space.
     */
    public void setScanningProgress(int progress) {
        if (progress > 0) {
            String s = String.valueOf(progress) + "% ";
            progressView.setText(s);
        }
    }

    @Override
    public void setScanningContent(String content) {
        // Multi-line mode undoes the single-line, middle-ellipsized setting left by
        // setEnumFileContent.
        scanningContentView.setSingleLine(false);
        scanningContentView.setText(content);
    }

    @Override
    public void setEnumFileContent(String content) {
        // A single line with a middle ellipsis keeps both ends of a long file path visible.
        scanningContentView.setSingleLine(true);
        scanningContentView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
        scanningContentView.setText(content);
    }

    @Override
    public void setScanningContextType(int status) {
        // Status 1 and 2 each set both header texts; any other value leaves them unchanged.
        switch (status) {
        case 1:
            scanningWordingView.setText(R.string.during_scan_page_dynamic_text);
            headerTextView.setText(R.string.during_scan_page_static_text);
            break;
        case 2:
            scanningWordingView.setText(R.string.sdcard_scan_append_text);
            headerTextView
                    .setText(R.string.trojan_scan_sd_traversing_main_content);
        }
    }

    @Override
    public final void addScannedRisk(Risk risk) {
        // A null risk is ignored entirely, without touching the scan count or the risk manager.
        if (risk != null) {
            // Inflated without attaching so the row gets the list's layout parameters; it is added
            // below once the logo is set.
            View itemView = LayoutInflater.from(appContext).inflate(
                    R.layout.trojan_scanning_list, contentLayout, false);
            ImageView appLogo = (ImageView) itemView
                    .findViewById(R.id.trojan_scanning_applogo);
            TextView appNameView = (TextView) itemView
                    .findViewById(R.id.scanned_appname);
            ImageView safeIcon = (ImageView) itemView
                    .findViewById(R.id.trojan_scanitem_safe);
            ImageView dangerIcon = (ImageView) itemView
                    .findViewById(R.id.trojan_scanitem_dangerous);

            String appName = risk.appName;
            int appSecrity = risk.level;
            TrojanItem item = new TrojanItem(appName, appSecrity, false);
            // any non-zero priority means the item carries a virus
            if (item.priority != 0) {
                item.progress = 2;
            } else {
                item.progress = 1;
            }
            appLogo.setImageResource(R.drawable.ic_dusecurity_default_apk_40);
            // Uses the count before this row is counted, so logos cycle 1.0, 0.8, 0.54, 0.3 down
            // the list.
            setImageAlpha(appLogo);
            appNameView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
            contentLayout.addView(itemView);
            appNameView.setText(item.name);
            View result = null;
            // Progress 2 shows the danger icon and 1 the safe icon; only those two values are
            // assigned above.
            switch (item.progress) {
            case 0:
                safeIcon.setVisibility(GONE);
                dangerIcon.setVisibility(GONE);
                break;
            case 1:
                safeIcon.setVisibility(VISIBLE);
                dangerIcon.setVisibility(GONE);
                result = safeIcon;
                break;
            case 2:
                safeIcon.setVisibility(GONE);
                dangerIcon.setVisibility(VISIBLE);
                result = dangerIcon;
                break;
            default:
                break;
            }

            // Every non-null risk is counted and recorded, safe ones included;
            // onScanFinishedDelayed later multiplies this count by the row height.
            TrojanHomeUtil.getInstance().incrementScanCount();
            TrojanRiskManager.getInstance().addRisk(risk);
            // The first row is shown without animation; later rows slide the list and fade in the
            // status icon.
            if (contentLayout.getChildCount() != 1) {
                int itemHeight = UiUtils.dimenToDp(appContext,
                        R.dimen.trojan_scan_loading_list_height);
                // The row-height dimension is converted to dp and back to pixels to get one row's
                // height in px.
                final int contentHeight = (int) DensityUtil.dpToPx(appContext,
                        itemHeight);
                final int frameHeightPixel = findViewById(R.id.trojan_frame)
                        .getMeasuredHeight();
                final int contextHeight = contentLayout.getHeight();
                // While the list plus one row still fits in the frame, the list starts one row
                // lower and slides up; e.g. row 120, list 600, frame 1000 gives 720 < 1000 and an
                // offset of 120. Otherwise the offset is -0.005, effectively no shift.
                float scrollHeightOffset = contextHeight + contentHeight < frameHeightPixel ? contentHeight
                        : -0.005f;
                final AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setDuration(500);
                final TranslateAnimation anim = new TranslateAnimation(0, 0,
                        scrollHeightOffset, 0);
                anim.setDuration(280);
                contentLayout.setAnimation(anim);

                // The listener and the start only happen when a status icon was chosen.
                if (null != result) {
                    result.setAnimation(alpha);
                    final View imageView = result;
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation animation) {
                            // Heights here were captured before the animation. Clearing both
                            // animations lets later rows set new ones; the oldest row is dropped
                            // once the list exceeds the frame by more than three rows, e.g. 1400 -
                            // 1000 = 400 > 360 for 120 px rows.
                            imageView.clearAnimation();
                            contentLayout.clearAnimation();
                            if (contextHeight - frameHeightPixel > 3 * contentHeight) {
                                contentLayout.removeViewAt(0);
                            }
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                            // Scrolling to the bottom as the slide starts keeps the new row in
                            // view.
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    anim.start();
                }
            }
        }
    }

    @Override
    public final void onScanFinishedDelayed() {
        // List height is capped at the trail view's height and offset is the space left below it:
        // 5 rows of 120 px in a 1000 px frame give offset 400, while 10 rows give 1200, capped to
        // 1000, and offset 0.
        int listHeight = TrojanHomeUtil.getInstance().scanCount
                * sdAnimator.context.getResources().getDimensionPixelOffset(
                        R.dimen.trojan_scan_loading_list_height);
        int usedHeight = listHeight >= sdAnimator.trailView.getHeight() ? sdAnimator.trailView
                .getHeight() : listHeight;
        sdAnimator.offset = sdAnimator.trailView.getHeight() - usedHeight;
        // The handler binds to the calling thread's looper, so this must run on a looper thread
        // such as the UI thread; command 1335 is sent 700 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                trojanStateControl
                        .ChangeStateCommand(1335,
                                null);
            }
        }, 700);
    }

    @Override
    public final void onCancelClicked() {
        // Cancel sends command 1625 with no payload.
        trojanStateControl
                .ChangeStateCommand(1625,
                        null);
    }

    @Override
    public void setScanError(int flag) {
        // Only flag 1 shows a toast, through the static AppContext.context; other flags are
        // ignored.
        switch (flag) {
        case 1:
            CustomToast.makeText(AppContext.context,
                    R.string.sdcard_scan_exception_sdcard_pull_out).toast.show();
            break;
        default:
            break;
        }
    }

    @Override
    public void setScanningPageBackground(int resID) {
        TrojanHomeUtil.getInstance().setViewBackgroundRes(backgroundView, resID);
    }

    @Override
    public final void setScanningPageBackgroundWithAnimation(int resID) {
        // The back layer is reset to the safe background before the two layers are cross-faded
        // toward resID.
        TrojanHomeUtil.getInstance().setViewBackgroundRes(
                sdAnimator.oldBackgroundView,
                R.drawable.trojan_homepage_background_safe);
        TrojanHomeUtil.getInstance().crossFadeViews(
                sdAnimator.oldBackgroundView, sdAnimator.backgroundView, resID);
    }

    @Override
    public final void playHeaderShowAnimation() {
        // Runs only when the FadeItem is not visible: the header fades in and drops from 15 dp
        // above its place over 300 ms.
        if (!sdAnimator.isVisible()) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                    sdAnimator.fadeView, "Alpha", new float[] { 0.0f, 1.0f });
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(
                    sdAnimator.fadeView, "TranslationY", new float[] {
                            DensityUtil.dpToPx(sdAnimator.context, -15.0f),
                            DensityUtil.dpToPx(sdAnimator.context, 0.0f) });
            AnimatorSet set = new AnimatorSet();
            set.setDuration(300);
            set.addListener(new FadeItem.ShowSlideViewOnStartListener(sdAnimator));
            set.playTogether(alphaAnimator, translationAnimator);
            set.start();
        }
    }

    @Override
    public final void playHeaderHideAnimation(ScanProgressListener listener) {
        // The listener is stored even when no animation runs, so the FadeItem keeps the latest
        // one.
        sdAnimator.listener = listener;
        if (sdAnimator.isVisible()) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                    sdAnimator.fadeView, "Alpha", new float[] { 1.0f, 0.0f });
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(
                    sdAnimator.fadeView, "TranslationY", new float[] {
                            DensityUtil.dpToPx(sdAnimator.context, 0.0f),
                            DensityUtil.dpToPx(sdAnimator.context, -15.0f) });
            // The list slides left by its full width, e.g. from 0 to -1080 for a 1080 px wide
            // scroll view.
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(
                    sdAnimator.slideView, "TranslationX", new float[] {
                            DensityUtil.dpToPx(sdAnimator.context, 0.0f),
                            -sdAnimator.slideView.getWidth() });
            alphaAnimator.addUpdateListener(new FadeItem.FadeValueLogger(sdAnimator));
            AnimatorSet set = new AnimatorSet();
            set.setDuration(300);
            set.addListener(new FadeItem.HideSlideViewThenFadeOutListener(sdAnimator));
            // the header only moves together with the list when there is no scroll offset left
            if (sdAnimator.offset <= DensityUtil.dpToPx(sdAnimator.context, 0.0f)) {
                set.playTogether(alphaAnimator, translationAnimator, slideAnimator);
            } else {
                set.playTogether(slideAnimator);
            }
            set.start();
        }
    }

    @Override
    public void setBodyStaticViewVisible(int animatorID) {
        // A fully transparent finish view is skipped; otherwise the animator resource runs on it.
        if (staticFinishView.getAlpha() != 0.0f) {
            Animator animator = AnimatorInflater.loadAnimator(getContext(),
                    animatorID);
            animator.setTarget(staticFinishView);
            animator.start();
        }
    }

    private void setImageAlpha(ImageView appLogo) {
        // Cycles four alpha steps by scanCount modulo 4, fading each successive logo.
        switch (TrojanHomeUtil.getInstance().scanCount % 4) {
        case 0:
            appLogo.setAlpha(1.0f);
            break;
        case 1:
            appLogo.setAlpha(0.8f);
            break;
        case 2:
            appLogo.setAlpha(0.54f);
            break;
        case 3:
            appLogo.setAlpha(0.3f);
            break;
        default:
            break;

        }
    }
}
