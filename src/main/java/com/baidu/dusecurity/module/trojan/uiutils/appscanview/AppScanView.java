/*
 * Shows a scan's type, content and risk count in three text views found after inflation, and plays
 * animator resources on itself for the presenter. Each animation method inflates a fresh Animator,
 * targets this whole view, and calls one AppScanListener method when the animation ends; a null
 * listener skips that call. Clicks on the type line reach the presenter's stored listener. When
 * spanned type text is set, SpanLinkMovementMethod makes the spans in it respond to taps.
 */
package com.baidu.dusecurity.module.trojan.uiutils.appscanview;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.uiutils.span.SpanLinkMovementMethod;
import com.baidu.dusecurity.mvp.view.PresenterRelativeLayout;

/**
 * AppScanView， app 扫描进度View。 包含了类型， 内容， 风险count
 *
 */
public class AppScanView extends PresenterRelativeLayout
        implements View.OnClickListener, AppScanContract {

    private TextView typeView;

    private TextView contentView;
    private TextView riskCountView;

    public AppScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain all three ids: setOnClickListener below throws if the type view
        // is missing, and the setters throw if any of the views is missing.
        typeView = (TextView) findViewById(R.id.view_scanapp_type);
        contentView = (TextView) findViewById(R.id.view_scanapp_content);
        riskCountView = (TextView) findViewById(R.id.view_scanapp_riskcount);

        // setOnClickListener also makes the type view clickable; setContentClickable can switch
        // that off later.
        typeView.setOnClickListener(this);

    }

    @Override
    public void flyIn(final AppScanPresenter.AppScanListener listener) {
        Animator appScanInAnimator = AnimatorInflater.loadAnimator(getContext(),
                R.animator.homepage_appscanview_fly_in);
        appScanInAnimator.setTarget(this);
        // onAnimationEnd also fires after a cancel, so the listener is told even when the fly-in
        // is cut short.
        appScanInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (listener != null) {
                    listener.onFlyInEnd();
                }
            }
        });
        appScanInAnimator.start();
    }

    @Override
    public void flyOut(final AppScanPresenter.AppScanListener listener) {

        Animator appScanOutAnimator = AnimatorInflater.loadAnimator(getContext(),
                R.animator.homepage_appscanview_fly_out);
        appScanOutAnimator.setTarget(this);
        appScanOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (listener != null) {
                    listener.onFlyOutEnd();
                }
            }
        });
        appScanOutAnimator.start();
    }

    @Override
    public void showWording(final AppScanPresenter.AppScanListener listener) {
        Animator wordingInAnimator = AnimatorInflater.loadAnimator(getContext(),
                R.animator.homepage_wordingview_in);
        wordingInAnimator.setTarget(this);
        wordingInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (listener != null) {
                    listener.onWordingInEnd();
                }
            }
        });
        wordingInAnimator.start();
    }

    @Override
    public void hideWording(final AppScanPresenter.AppScanListener listener) {
        Animator wordingOutAnimator = AnimatorInflater.loadAnimator(getContext(),
                R.animator.homepage_wordingview_out);
        wordingOutAnimator.setTarget(this);
        wordingOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (listener != null) {
                    listener.onWordingOutEnd();
                }
            }
        });
        wordingOutAnimator.start();
    }

    @Override
    public void playAnimation(int animatorId, final AppScanPresenter.AppScanListener listener) {
        // animatorId must name an animator resource; loadAnimator throws
        // Resources.NotFoundException otherwise.
        Animator animator = AnimatorInflater.loadAnimator(getContext(), animatorId);
        animator.setTarget(this);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (listener != null) {
                    listener.onPlayEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    public void setScanAppType(String type) {

        typeView.setText(type);

    }

    @Override
    public void setScanAppType(SpannableString type) {

        typeView.setText(type);
        // Spanned text may hold clickable or image spans, and this movement method routes taps to
        // them; single-line mode is turned off so long spanned text can wrap.
        typeView.setMovementMethod(SpanLinkMovementMethod.getInstance());
        typeView.setSingleLine(false);

    }

    /**
     * This overload is not declared in AppScanContract, and unlike the String overload it leaves
     * single-line mode as it is.
     */
    public void setScanAppContent(SpannableString string) {

        contentView.setText(string);

    }

    @Override
    public void setScanAppContent(String content) {
        contentView.setText(content);
        // Holds the content to one line however long the app name passed through
        // setScanningContent is.
        contentView.setSingleLine(true);

    }

    @Override
    public void setScanAppRiskCount(String count) {
        riskCountView.setText(count);
    }

    @Override
    public void setScanningAppStateStaticText(SpannableString text) {
        // Writes to the risk-count view, so the static state text and the risk count share one
        // slot and each replaces the other.
        riskCountView.setText(text);
    }

    @Override
    public void setContentClickable(boolean clickable) {
        typeView.setClickable(clickable);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.view_scanapp_type:

                // Expects the presenter to be an AppScanPresenter; any other type makes this cast
                // throw ClassCastException.
                AppScanPresenter presenter = (AppScanPresenter) getPresenter();

                // The listener is the one set by setContentClickable; until one is given, clicks
                // are ignored.
                if (presenter.listener != null) {
                    presenter.listener.onTypeClicked();
                }

                break;

            default:
                break;
        }

    }
}
