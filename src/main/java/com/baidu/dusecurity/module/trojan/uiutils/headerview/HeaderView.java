/*
 * Header layout holding a title, the menu arrow and a tappable menu area, bound to a
 * HeaderPresenter through PresenterRelativeLayout. playAnimation runs an animator on the title,
 * and when it ends it sets the presenter's animationEnded flag and calls notifyIfReady. A tap on
 * the menu area is passed to the presenter's callback as onMenuClicked.
 */
package com.baidu.dusecurity.module.trojan.uiutils.headerview;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.uiutils.arrowview.ArrowView;
import com.baidu.dusecurity.mvp.view.PresenterRelativeLayout;
import com.baidu.xsecurity.common.util.log.DebugLog;

public class HeaderView extends PresenterRelativeLayout implements View.OnClickListener, HeaderViewContract {
    private ArrowView arrowView;
    private View mainMenuLayout;
    private TextView titleView;

    public HeaderView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HeaderView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DebugLog.trace();
        this.mainMenuLayout = findViewById(R.id.main_menu_layout);
        this.mainMenuLayout.setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.trojan_homepage_title);
        this.arrowView = (ArrowView) findViewById(R.id.main_menu);
    }

    @Override
    public final void playAnimation(int animatorId) {
        // The animator is inflated anew on each call and targets only the title view; the arrow is
        // animated by its own presenter in HeaderPresenter.resetHeader.
        Animator titleAnimator = AnimatorInflater.loadAnimator(getContext(), animatorId);
        titleAnimator.setTarget(this.titleView);
        titleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The cast assumes the attached presenter is a HeaderPresenter, and the flag set
                // here is one of the two that notifyIfReady waits for.
                HeaderPresenter headerPresenter = (HeaderPresenter) HeaderView.this.getPresenter();
                headerPresenter.animationEnded = true;
                headerPresenter.notifyIfReady();
            }
        });
        titleAnimator.start();
    }

    public void setHeaderState(int state) {
    }

    public void setViewVisiable(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // Only main_menu_layout gets this listener, in onFinishInflate. Any other id falls through
        // and does nothing, and so does a tap while the callback is null.
        switch (view.getId()) {
            case R.id.main_menu_layout:
                HeaderPresenter headerPresenter = (HeaderPresenter) getPresenter();
                if (headerPresenter.callback != null) {
                    headerPresenter.callback.onMenuClicked();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void setViewText(String str) {
        this.titleView.setText(str);
    }
}
