/*
 * Owns the drag rules for a header that shrinks and grows above a scrolling list. onLayout records
 * the header's first non-zero height, and touch handling stays off until then.
 * onInterceptTouchEvent decides when a vertical drag is taken from the children. onTouchEvent
 * turns each move into a call to setHeaderHeight, which clamps the height, resizes the header and
 * notifies the listener. lastY is shared between the two touch methods.
 */
package com.baidu.dusecurity.module.permission.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical layout of a header (first child) above the content (second child). While sticky,
 * dragging up shrinks the header down to the min height before the list scrolls; dragging down with
 * the list at its top grows it back, up to the expand height beyond its original height, and a
 * release above the original height springs back. Every height change is reported.
 */
public class StickyLayout extends LinearLayout {

    /**
     * Asked only on downward drags. Without this listener, a downward drag is never taken from the
     * list.
     */
    public interface OnGiveUpTouchEventListener {
        boolean isListAtTop();
    }

    public interface OnHeaderHeightUpdateListener {
        /**
         * Called only when the clamped height really changes; the first argument always receives
         * the original header height.
         */
        void onHeaderHeightUpdate(int headerHeight, int currentHeight);
    }

    private View header;
    /**
     * Stays -1 until a layout pass sees the header with a non-zero height. Until then both touch
     * methods pass events through untouched.
     */
    private int originalHeaderHeight = -1;
    /**
     * Current header height in pixels, always kept between minHeight and originalHeaderHeight +
     * expandHeight once set.
     */
    private int headerHeight = -1;
    private int minHeight = 0;
    private int expandHeight = 0;
    private boolean sticky = true;
    /**
     * Last y used for incremental moves. The intercept path leaves it at the down position, so the
     * first move handled in onTouchEvent applies the whole distance dragged so far.
     */
    private float lastY;
    /**
     * Start of the gesture; the slop test measures the total distance from here rather than the
     * distance per event.
     */
    private float downY;
    private final int touchSlop;
    private OnGiveUpTouchEventListener giveUpTouchEventListener;
    private OnHeaderHeightUpdateListener headerHeightUpdateListener;

    public StickyLayout(Context context) {
        this(context, null);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
        giveUpTouchEventListener = listener;
    }

    public void setOnHeaderHeightUpdateListener(OnHeaderHeightUpdateListener listener) {
        headerHeightUpdateListener = listener;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setExpandHeight(int expandHeight) {
        this.expandHeight = expandHeight;
    }

    public int getOriginalHeaderHeight() {
        return originalHeaderHeight;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first child becomes the header the first time layout runs with children, and it is
        // never replaced afterwards.
        if (header == null && getChildCount() > 0) {
            header = getChildAt(0);
        }
        // The original height is captured only once, so later resizes through setHeaderHeight
        // never change the clamp base.
        if (header != null && originalHeaderHeight < 0 && header.getHeight() > 0) {
            originalHeaderHeight = header.getHeight();
            headerHeight = originalHeaderHeight;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!sticky || originalHeaderHeight <= 0) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Small movements stay with the children, so taps and clicks inside the list still
                // work.
                if (Math.abs(dy) > touchSlop) {
                    // up while the header can still shrink, or down while the list shows its top
                    if (dy < 0 && headerHeight > minHeight) {
                        return true;
                    }
                    if (dy > 0 && giveUpTouchEventListener != null && giveUpTouchEventListener.isListAtTop()) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sticky || originalHeaderHeight <= 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Returning true keeps the rest of the gesture coming here when no child consumed
                // the down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // The move is added to the current height, so dragging down grows the header and
                // dragging up shrinks it. For example, a 12.7 px move adds 12.
                setHeaderHeight(headerHeight + (int) (y - lastY));
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an over-expanded header springs back. A header shrunk below its original
                // height stays where it was released.
                if (headerHeight > originalHeaderHeight) {
                    setHeaderHeight(originalHeaderHeight);
                }
                return true;
            default:
                return true;
        }
    }

    private void setHeaderHeight(int height) {
        // Clamps to [minHeight, original + expand]. With min 80, original 300 and expand 100, a
        // request of 450 becomes 400 and a request of 50 becomes 80.
        int bounded = Math.max(minHeight, Math.min(height, originalHeaderHeight + expandHeight));
        // Returning early on an unchanged height avoids a relayout and a duplicate listener call
        // while the drag sits at a limit.
        if (header == null || bounded == headerHeight) {
            return;
        }
        headerHeight = bounded;
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = bounded;
        // Setting the params again is what makes the parent lay out the header at its new height.
        header.setLayoutParams(params);
        if (headerHeightUpdateListener != null) {
            headerHeightUpdateListener.onHeaderHeightUpdate(originalHeaderHeight, bounded);
        }
    }
}
