/*
 * Drives a collapsing header above a ListView inside a StickyLayout. The layout calls isListAtTop
 * to decide whether the header may take touch events back. It reports each height change to
 * onHeaderHeightUpdate, which turns the height into a collapse fraction from 0 to 1. That fraction
 * shrinks the main title, fades the description and slides the title block, and near the minimum
 * height the compact header title replaces the main title. stickyOffset is measured on the first
 * update that finds it unset and is reused afterwards.
 */
package com.baidu.dusecurity.module.permission.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.ui.UiUtils;

public final class StickyHeaderController implements StickyLayout.OnGiveUpTouchEventListener, StickyLayout.OnHeaderHeightUpdateListener {
    private ListView listView;
    private LinearLayout titleLayout;
    /**
     * Main title's window y minus the status bar height; recomputed only while it is not positive.
     */
    private float stickyOffset;
    private int miniHeight;
    private StickyLayout stickyLayout;
    private View headerTitle;
    private TextView mainTitle;
    private TextView desTitle;
    private Context context;

    /**
     * 构造方法
     * @param activity activity
     */
    public StickyHeaderController(Activity activity) {
        // 1.初始化控件
        context = activity.getApplicationContext();

        // 2.获取StickyLayout，并设置回调监听
        listView = (ListView) activity.findViewById(R.id.sticky_list_view);
        stickyLayout = (StickyLayout) activity.findViewById(R.id.sticky_layout);
        mainTitle = (TextView) activity.findViewById(R.id.sticky_main_title);
        headerTitle = activity.findViewById(R.id.sticky_header_title);
        desTitle = (TextView) activity.findViewById(R.id.sticky_des_title);
        titleLayout = (LinearLayout) stickyLayout.findViewById(R.id.sticky_title_layout);

        stickyLayout.setOnGiveUpTouchEventListener(this);
        stickyLayout.setSticky(true);
        // Pixel size of the minimum height; also used as the threshold for swapping the titles.
        miniHeight = context.getResources().getDimensionPixelOffset(R.dimen.sticky_mini_height);
        stickyLayout.setMinHeight(miniHeight);
        stickyLayout.setOnHeaderHeightUpdateListener(this);

        stickyLayout.setExpandHeight(80);

    }



    @Override
    public boolean isListAtTop() {
        // 只有list当前可见的第一个条目是第0个 并且 其顶部完全显示时返回true，否则返回false
        boolean result = false;
        // 可见view部分是否是第一个view
        if (listView.getFirstVisiblePosition() == 0) {
            // First visible child; null when the list is empty, which leaves the result false.
            View topChildView = listView.getChildAt(0);
            if (topChildView != null) {
                result = topChildView.getTop() >= 0;
            }
        }
        return result;
    }


    @Override
    public void onHeaderHeightUpdate(int headerHeight, int percent) {
        // 收缩的比例：(headerHeight - percent) / (headerHeight - miniHeight)
        float percent2 = (float) (headerHeight - percent) / (headerHeight - miniHeight);

        //缩放的比例
        int fromSize = UiUtils.dimenToDp(context, R.dimen.sticky_from_size);
        int toSize = UiUtils.dimenToDp(context, R.dimen.sticky_to_size);
        //移动的X
        int fromX = UiUtils.dimenToDp(context, R.dimen.sticky_from_x);
        int toX = UiUtils.dimenToDp(context, R.dimen.sticky_to_x);
        //移动的Y

        int fromY = UiUtils.dimenToDp(context, R.dimen.sticky_from_y);
        int toY = UiUtils.dimenToDp(context, R.dimen.sticky_to_y);
        float abphalf = 1 - percent2;//透明度随收缩比例减小
        if (mainTitle != null) {
            // 缩放
            mainTitle.setPivotX(0);//设置缩放的x轴起点
            // Pivot at the bottom-left corner, so the title shrinks toward that corner.
            mainTitle.setPivotY(mainTitle.getMeasuredHeight());//设置缩放的y轴起点
            // Interpolates the scale from 1 to toSize/fromSize; with sizes 20 and 14, a fraction
            // of 0.5 gives 1 - 0.3 × 0.5 = 0.85.
            float scale = 1 - ((1 - ((float) toSize / fromSize)) * percent2);
            mainTitle.setScaleX(scale);
            mainTitle.setScaleY(scale);

        }
        if (desTitle != null) {
            desTitle.setAlpha(abphalf);
        }

        if (titleLayout != null) {
            // 移动位置：按收缩的比例平移
            int[] location = new int[2];
            if (stickyOffset <= 0) {
                mainTitle.getLocationOnScreen(location);
                mainTitle.getLocationInWindow(location);

                //将控件的坐标减去状态栏的高度
                int top = location[1];
                // System status bar height, or 0 when the resource is not found.
                int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                int statusbarHeight = 0;
                if (id > 0) {
                    statusbarHeight = context.getResources().getDimensionPixelSize(id);
                }
                stickyOffset = top - statusbarHeight;
            }

            float transx = toX * percent2;
            // At full collapse the block moves up by the whole stickyOffset; x is converted from
            // dp, while y is already in pixels.
            float transy = -stickyOffset * percent2;
            titleLayout.setTranslationX((int) DensityUtil.dpToPx(context, transx));
            titleLayout.setTranslationY(transy);

            // 接近最小高度时只显示头部标题
            if (percent <= miniHeight + (int) DensityUtil.dpToPx(context, 4.5f)) {
                mainTitle.setVisibility(View.GONE);
                headerTitle.setVisibility(View.VISIBLE);
            } else {
                mainTitle.setVisibility(View.VISIBLE);
                headerTitle.setVisibility(View.GONE);

            }

        }

    }

}
