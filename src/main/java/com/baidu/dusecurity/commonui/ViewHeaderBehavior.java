/*
 * Animates a TrojanFinishHeaderView as an AppBarLayout collapses inside a CoordinatorLayout.
 * onOffsetChanged stores the collapse fraction in percentage. Each dependent-view change calls
 * updateHeader, which interpolates the child's left margin, the title block's top margin, the
 * title text size and the description alpha from that fraction. At full collapse the text moves
 * from the large title to the toolbar title. With animateEnabled false, the header is instead held
 * in its expanded layout.
 */
package com.baidu.dusecurity.commonui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.util.log.DebugLog;

public class ViewHeaderBehavior extends CoordinatorLayout.Behavior implements AppBarLayout.OnOffsetChangedListener {
    private static final String TAG = ViewHeaderBehavior.class.getSimpleName();

    /**
     * Pixel offsets that updateHeader loads from dimension resources while they are still 0.
     */
    private int endMarginLeft;
    private int endMarginRight;
    private int startMarginLeft;
    private int startMarginBottom;

    /**
     * Sampled once, on the first animated updateHeader call, as guarded by firstLayout.
     */
    private float titleStartY = 0;
    private float descriptionStartY = 0;
    private float startTopMargin = 0;
    private float titleOffset = 0;
    private boolean firstLayout = true;
    /**
     * Collapse fraction from onOffsetChanged: 0 when expanded, 1 when fully collapsed.
     */
    private float percentage = 0;
    private Context context;
    private float titleSize = 0;
    private float titleY = 0;
    float baseTitleSize = 0;

    public boolean animateEnabled = true;

    public ViewHeaderBehavior(Context context, AttributeSet attrs) {
        this.context = context;
        // Both sizes start from common_s1 in pixels; titleSize is then recomputed on every
        // animated update.
        titleSize = context.getResources().getDimensionPixelSize(R.dimen.common_s1);
        baseTitleSize = context.getResources().getDimensionPixelSize(R.dimen.common_s1);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Any AppBarLayout sibling is a dependency, so its changes trigger onDependentViewChanged.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        // The child must be a TrojanFinishHeaderView, since any other view type fails the cast;
        // returning true tells CoordinatorLayout the child changed.
        return updateHeader((TrojanFinishHeaderView) child, dependency);
    }

    private void updateMargins(float percentage, TrojanFinishHeaderView child, View dependency) {
        ((AppBarLayout) dependency).getTotalScrollRange();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // The left margin moves from startMarginLeft to startMarginLeft + endMarginLeft, e.g. 16
        // and 40 at 0.5 give 36; the right margin stays fixed.
        params.leftMargin = (int) (endMarginLeft * percentage) + startMarginLeft;
        params.rightMargin = endMarginRight;
        child.setLayoutParams(params);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int range = appBarLayout.getTotalScrollRange();
        // Fraction of the range consumed, e.g. offset -150 of range 300 gives 0.5; a zero range
        // makes the float division NaN instead of throwing. The value takes effect only at the
        // next updateHeader.
        percentage = (float) Math.abs(offset) / range;
        new StringBuilder("onOffsetChanged mPercenttage =").append(percentage);
        DebugLog.trace();
    }

    public final boolean updateHeader(TrojanFinishHeaderView child, View dependency) {

        // A dimension that resolves to 0 is read again on every call, because 0 also means not yet
        // loaded.
        if (startMarginLeft == 0) {
            startMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_left);
        }
        if (endMarginLeft == 0) {
            endMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_left);
        }
        if (startMarginBottom == 0) {
            startMarginBottom = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);
        }
        if (endMarginRight == 0) {
            endMarginRight = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_right);
        }

        float titleLayoutStickyY = context.getResources().getDimensionPixelOffset(R.dimen.trojan_sticky_offset);
        float statusBarBottomY = context.getResources().getDimensionPixelOffset(R.dimen.status_bar_height);
        // stickyY is the top margin the title block reaches at full collapse; newY offsets the
        // child's top by the status bar height.
        float stickyY = -titleLayoutStickyY;
        float newY = child.getTop() + statusBarBottomY;

        if (animateEnabled) {
            DebugLog.trace();
            updateMargins(percentage, child, dependency);
        } else {
            DebugLog.trace();
            float stickyPercentage = 0;

            updateMargins(stickyPercentage, child, dependency);

            CharSequence title = child.getTitle().getText();
            child.getToolbarTitle().setText(title);
            child.getTitle().setVisibility(View.VISIBLE);
            child.getToolbarTitle().setVisibility(View.GONE);
            child.setY(newY);
            child.postInvalidate();
        }
        if (animateEnabled) {

            final TextView title = child.getTitle();
            final TextView description = child.getDescription();
            float sticktTitleSize = context.getResources().getDimension(R.dimen.trojan_sticky_title_size);
            LinearLayout linearLayout = (LinearLayout) title.getParent();
            linearLayout.getParent();
            // Sampled only once, so later layout changes to these views do not move the start
            // values.
            if (firstLayout) {
                DebugLog.trace();
                titleStartY = title.getY();
                descriptionStartY = description.getY();
                startTopMargin = (((FrameLayout.LayoutParams) linearLayout.getLayoutParams()).topMargin);
                firstLayout = false;
            }

            TextView barTitle = child.getToolbarTitle();
            float toolBarLineY = child.getToolBarLineLayout().getY();
            float barTitleY = barTitle.getY();

            // Goes from the sticky size at percentage 0 to baseTitleSize at 1, e.g. base 20 px and
            // sticky 30 px at 0.5 give 25 px.
            titleSize = (sticktTitleSize - baseTitleSize) * (1 - percentage) + baseTitleSize;

            // The top margin goes from startTopMargin at 0 to stickyY at 1, e.g. 100 and -40 at
            // 0.5 give 30.
            float realY = (percentage * (stickyY - startTopMargin) + startTopMargin);

            if (linearLayout != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.topMargin = (int) realY;
                linearLayout.setLayoutParams(layoutParams);
            }

            titleY = (barTitleY + toolBarLineY - titleStartY) * percentage + titleStartY;

            new StringBuilder("mViewDy - realY =").append(startTopMargin - realY);
            DebugLog.trace();
            if (title != null) {
                // The size is applied later from the title's message queue and reads titleSize at
                // that moment, so it uses the newest value.
                title.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                    }
                });
            }
            float barPaddingWidth = barTitle.getHeight() / 2f;
            float barOrigineY = linearLayout.getY();
            titleOffset = barPaddingWidth + toolBarLineY + baseTitleSize - barOrigineY;
            titleOffset = descriptionStartY + percentage * (titleOffset - descriptionStartY) + DensityUtil.dpToPx(context, 1);
            if (description != null) {
                description.post(new Runnable() {
                    @Override
                    public void run() {
                        // The description fades from fully opaque when expanded to invisible at
                        // full collapse.
                        description.setAlpha(1 - percentage);
                    }
                });
            }

            // A tolerance compare, since the float fraction may not land exactly on 1; only full
            // collapse swaps to the toolbar title.
            if (Math.abs(percentage - 1) < 0.00001) {
                new StringBuilder("onDependentViewChanged mPercenttage =").append(percentage);
                DebugLog.trace();
                CharSequence title1 = child.getTitle().getText();
                child.getToolbarTitle().setText(title1);
                child.getTitle().setVisibility(View.GONE);
                child.getToolbarTitle().setVisibility(View.VISIBLE);
            } else {
                child.getTitle().setVisibility(View.VISIBLE);
                child.getToolbarTitle().setVisibility(View.GONE);
            }

            child.setY(newY);
            child.postInvalidate();
        }
        return true;
    }

    /**
     * Empty override: nothing is consumed from a nested pre-scroll, and the consumed array is left
     * unchanged.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
    }
}
