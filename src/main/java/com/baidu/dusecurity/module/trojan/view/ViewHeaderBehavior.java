/*
 * Animates TrojanFinishHeaderView inside a CoordinatorLayout as an AppBarLayout collapses.
 * onOffsetChanged turns the app bar's scroll offset into percenttage from 0 to 1. Each
 * dependent-view change then calls updateHeader, which uses the last stored fraction to move the
 * header's left margin, lower the title block's top margin, resize the title and fade the
 * description. When fully collapsed, the large title is hidden and its text is shown in the
 * toolbar title. The public isExpanded flag picks between this animation and a fixed layout with
 * fraction 0.
 */
package com.baidu.dusecurity.module.trojan.view;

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
import com.baidu.dusecurity.util.DensityUtil;
import com.baidu.sw.log.Logger;

public class ViewHeaderBehavior extends CoordinatorLayout.Behavior implements AppBarLayout.OnOffsetChangedListener {

    private static final String TAG = ViewHeaderBehavior.class.getSimpleName();
    // 控件最初的属性
    private float initialTopMargin = 0;
    /**
     * Snapshots of the title and description Y positions, taken on the first expanded update and
     * used as the animation start points.
     */
    private float mTitleY = 0;
    private float mDescriptionY = 0;
    //标题动画的X轴偏移量
    private int endMarginLeft;
    //标题动画起始margin
    private int startMarginLeft;
    private int endMarginRight;
    private int startMarginBottom;
    //AppBarLayout的偏移量百分比0~1
    private float percenttage = 0;
    //描述的y坐标
    private float descriptionOffsetY = 0;
    //标题变化的动画大小
    private float titleOffsetSize = 0;
    //HeaderLayout的Top到toolbar view的Y轴上粘连所移动的距离
    private float mViewDy = 0;
    /**
     * Ensures the start positions and top margin are captured only once, from the first expanded
     * layout.
     */
    private boolean isFirstLayout = true;
    //HeaderLayout处与展开状态
    public boolean isExpanded = true;
    private Context context;

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The cast requires this behavior to be attached only to a TrojanFinishHeaderView.
        // Returning true tells the CoordinatorLayout that the child was changed.
        return updateHeader((TrojanFinishHeaderView) child, dependency);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only an AppBarLayout qualifies, which lets applyMargins cast the dependency.
        return (dependency instanceof AppBarLayout);
    }

    /**
     * Empty, so nothing is consumed and the pre-scroll goes to the other nested-scroll handlers.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {

    }


    /**
     * The (Context, AttributeSet) signature lets the behavior be created from a layout_behavior
     * attribute in XML.
     */
    public ViewHeaderBehavior(Context context, AttributeSet attrs) {
        super();
        this.context = context;

    }

    public final boolean updateHeader(TrojanFinishHeaderView child, View dependency) {

        //标题动画的横向起点位置
        if (startMarginLeft == 0) {
            // 0 is treated as "not loaded", so a dimension that resolves to 0 is read again on
            // every call.
            startMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_left);
        }
        if (endMarginLeft == 0) {
            endMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_left);
        }
        if (startMarginBottom == 0) {
            startMarginBottom = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);
        }
        //标题右边距
        if (endMarginRight == 0) {
            endMarginRight = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_right);
        }

        //toolbar view根据AppBarLayout的偏移量距Top的距离
        float headerTopPadding = child.getTop() + context.getResources().getDimensionPixelOffset(R.dimen.status_bar_height);
        //根据设计定下的title粘连效果
        float appbarLayoutStickyOffet = -context.getResources().getDimensionPixelOffset(R.dimen.trojan_sticky_offset);

        //控制小title展开的偏移量。
        if (isExpanded) {
            //展开的时候根据percent移动
            applyMargins(percenttage, child, dependency);
        } else {
            //非展开的时候按百分比0处理，显示下面的标题
            applyMargins(0F, child, dependency);
            // In the collapsed-mode branch the large title is always shown and the toolbar title
            // is hidden, with no animation.
            child.setY(headerTopPadding);
            CharSequence tempTitle = child.getTitle().getText();
            child.getToolbarTitle().setText(tempTitle);
            child.getTitle().setVisibility(View.VISIBLE);
            child.getToolbarTitle().setVisibility(View.GONE);
        }


        //展开状态时的处理
        if (isExpanded) {

            final TextView tempTitle = child.getTitle();
            final TextView tempDescription = child.getDescription();

            //缩小所用的动画数值
            float animationTitleSizeValueHead = context.getResources().getDimension(R.dimen.trojan_sticky_title_size);

            //toolbar title相对于上面平移的距离
            LinearLayout tempParent = (LinearLayout) tempTitle.getParent();
            tempParent.getParent();

            //下面居左边的初始位置
            if (isFirstLayout) {
                Logger.debug();
                isFirstLayout = false;
                // Read after the first layout so the values reflect the actual positions rather
                // than zero.
                mTitleY = tempTitle.getY();

                mDescriptionY = tempDescription.getY();
                // Requires the title's parent LinearLayout to sit inside a FrameLayout.
                initialTopMargin = ((FrameLayout.LayoutParams) tempParent.getLayoutParams()).topMargin;
            }

            //根据百分比百分百渐变为特定大小
            TextView toolbarTitle = child.getToolbarTitle();

            //原始的字体大小
            float startSize = toolbarTitle.getTextSize();

            mViewDy = toolbarTitle.getY();
            //消失的skyline顶部LinearLayout
            LinearLayout layoutStickyIndicator = child.getToolBarLineLayout();
            float stickyTitleHeight = layoutStickyIndicator.getY();
            //children indicator
            float childGuidLine = mViewDy;


            float titleSizeOffset = animationTitleSizeValueHead - startSize;
            // With toolbar size 48px and a dimen of 64px: fraction 0 gives 64, 0.5 gives 56 and 1
            // gives 48. The title grows from the toolbar size into the dimen size as the bar
            // expands.
            titleOffsetSize = startSize + titleSizeOffset * (1 - percenttage);

            //计算画着topmaring偏移量初始值
            float realY = initialTopMargin + (appbarLayoutStickyOffet - initialTopMargin) * percenttage;

            if (tempParent != null) {
                FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) tempParent.getLayoutParams());
                // The cast to int truncates toward zero, so 65.9 becomes 65.
                params.topMargin = (int) (realY);
                tempParent.setLayoutParams(params);
            }

            mViewDy = (stickyTitleHeight + childGuidLine - mTitleY) * percenttage + mTitleY;
            new StringBuilder("mViewDy - realY =").append(initialTopMargin - realY);
            Logger.debug();

            if (tempTitle != null) {
                //通过post()设置标题字体大小
                tempTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        tempTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleOffsetSize);
                    }
                });
            }
            //描述到title的中间的偏移量值
            descriptionOffsetY = toolbarTitle.getHeight() / 2.0F + stickyTitleHeight + startSize - tempParent.getY() - mDescriptionY;
            //按百分比计算描述最终的y坐标
            descriptionOffsetY = descriptionOffsetY * percenttage + mDescriptionY + DensityUtil.dpToPx(context, 1.0F);

            //描述的变化
            if (tempDescription != null) {
                //通过post()设置描述的透明度
                tempDescription.post(new Runnable() {
                    @Override
                    public void run() {

                        // The fraction is also read when the runnable runs: 0 leaves the view
                        // opaque and 1 makes it fully transparent.
                        tempDescription.setAlpha(1 - percenttage);
                    }
                });
            }


            // A tolerance of 0.00001 treats float results within that distance of 1 as fully
            // collapsed.
            if (Math.abs(percenttage - 1) < 0.00001) {
                new StringBuilder("onDependentViewChanged mPercenttage =").append(percenttage);
                Logger.debug();
                //完全收起时，把标题文字同步到toolbar标题并切换显示
                CharSequence tempTitle1 = child.getTitle().getText();
                child.getToolbarTitle().setText(tempTitle1);
                child.getTitle().setVisibility(View.GONE);
                child.getToolbarTitle().setVisibility(View.VISIBLE);
            } else {
                child.getTitle().setVisibility(View.VISIBLE);
                child.getToolbarTitle().setVisibility(View.GONE);
            }
            //HeaderLayout的top要与action bar的bottom大体重合
            child.setY(headerTopPadding);
        }
        return true;
    }

    private void applyMargins(float fraction, TrojanFinishHeaderView child, View dependency) {

        final int range = ((AppBarLayout) dependency).getTotalScrollRange();

        // Calculate the horizontal offset
        final int distanceX = (int) (endMarginLeft * fraction);

        // Update the header's layout
        final View imageView = child;

        // A behavior's child sits directly in the CoordinatorLayout, so its layout params have
        // this type.
        CoordinatorLayout.LayoutParams mlp = (CoordinatorLayout.LayoutParams) imageView.getLayoutParams();
        mlp.leftMargin = distanceX + startMarginLeft;
        mlp.rightMargin = endMarginRight;
        imageView.setLayoutParams(mlp);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        //百分比
        final int range = appBarLayout.getTotalScrollRange();
        final int absVerticalOffset = Math.abs(verticalOffset);

        // An offset of -150 with a range of 300 gives 0.5. If the range is 0, the float division
        // yields NaN or Infinity instead of throwing.
        percenttage = (float) absVerticalOffset / (float) range;
        new StringBuilder("onOffsetChanged mPercenttage =").append(percenttage);
        Logger.debug();
    }

}
