/*
 * Lays out children left to right and wraps to a new row when the next child, with its horizontal
 * margins, would exceed the width inside the padding. onMeasure runs the wrapping pass to size the
 * layout from the widest row and the summed row heights. onLayout repeats the pass with the final
 * width, storing children per row in rows and each row's height in rowHeights, then places rows
 * top to bottom. The LayoutParams overrides give every child margins, which both passes read.
 */
package com.baidu.dusecurity.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>自动换行FlowLayout</p>
 */
public class FlowLayout extends ViewGroup {

    /**
     * Rebuilt from scratch on each onLayout call; index i of rows matches index i of rowHeights.
     */
    private List<List<View>> rows = new ArrayList<List<View>>();

    private List<Integer> rowHeights = new ArrayList<Integer>();

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int tempWidth = 0;
        int tempHeight = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children are measured with this layout's own specs; measureChild takes off this
            // view's padding, not the child margins.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Every child has MarginLayoutParams, which the generateLayoutParams overrides supply.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Example: with 100 px available and children 40, 50 and 30 px wide (margins included)
            // and 20, 30, 25 high, the first two share a row of width 90 and height 30, and the
            // third starts a new row, giving width 90 and height 55. A child wider than the space
            // still gets a row of its own.
            if (tempWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, tempWidth);
                height += tempHeight;
                tempWidth = childWidth;
                tempHeight = childHeight;
            } else {
                tempHeight = Math.max(tempHeight, childHeight);
                tempWidth += childWidth;
            }
            // The last row has no following child to close it, so it is added here. With no
            // children the loop never runs and the size is the padding alone.
            if (i == childCount - 1) {
                width = Math.max(tempWidth, width);
                height += tempHeight;
            }
        }

        // EXACTLY specs keep the parent's size; otherwise the content size plus padding is used,
        // even beyond an AT_MOST limit.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : width + getPaddingLeft() + getPaddingRight(),
                (heightMode == MeasureSpec.EXACTLY) ? heightSize : height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Cleared first so repeated layouts do not append to the rows from the previous pass.
        rows.clear();
        rowHeights.clear();

        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineViews = new ArrayList<View>();
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // When the first child alone is too wide, this adds an empty row of height 0 before
            // it, which takes no space.
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                rowHeights.add(lineHeight);
                rows.add(lineViews);
                lineWidth = 0;
                // The new row's height starts at this child's height with margins, and the max
                // below keeps the tallest.
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                lineViews = new ArrayList<View>();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            lineViews.add(child);
        }
        // Closes the last row; with no children this adds one empty row of height 0.
        rowHeights.add(lineHeight);
        rows.add(lineViews);

        int left2 = getPaddingLeft();
        int top2 = getPaddingTop();

        int lineNum = rows.size();
        for (int i = 0; i < lineNum; i++) {
            lineViews = rows.get(i);
            lineHeight = rowHeights.get(i);

            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);

                // GONE children still took width in the grouping pass above but are not placed
                // here and do not advance left2.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int leftChild = left2 + lp.leftMargin;
                int topChild = top2 + lp.topMargin;
                int rightChild = leftChild + child.getMeasuredWidth();
                int bottomChild = topChild + child.getMeasuredHeight();

                child.layout(leftChild, topChild, rightChild, bottomChild);
                left2 += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            left2 = getPaddingLeft();
            // Each row restarts at the left padding and moves down by the tallest child of the row
            // above, margins included.
            top2 += lineHeight;
        }
    }

    /**
     * XML attributes produce MarginLayoutParams, so layout_margin values are read.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Params that fail this check are converted by ViewGroup through
     * generateLayoutParams(LayoutParams), so the margin casts above hold.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

}
