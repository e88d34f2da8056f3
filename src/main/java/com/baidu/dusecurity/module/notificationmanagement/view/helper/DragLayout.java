/*
 * A RelativeLayout that lets the user drag its notificationView to the left with a ViewDragHelper,
 * fading that view out and the backgroundView in as it moves. Touches reach the helper through
 * onInterceptTouchEvent and onTouchEvent. DragCallback limits which child moves and how far. On
 * release it either asks the DismissListener to dismiss or slides the card back to restLeft, and
 * computeScroll drives that slide frame by frame. Both public view fields must be assigned before
 * the first drag, because the callbacks use them without a check.
 */
package com.baidu.dusecurity.module.notificationmanagement.view.helper;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.util.log.DebugLog;

public class DragLayout extends RelativeLayout {

    boolean canDragLeft = false;
    boolean canDragRight = true;

    public View notificationView;
    public View backgroundView;

    private ViewDragHelper dragHelper;

    private int restLeft;

    private int backgroundWidth;

    private int notificationWidth;

    private DismissListener dragListener;

    private boolean startFromRight = false;

    public DragLayout(Context context) {
        super(context);
        init();
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Neither flag is changed in the shown code, so this is true only for a positive
        // direction.
        return canDragRight && direction > 0 || canDragLeft && direction < 0;
    }

    public void setDragLayoutHolder(DismissListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Runs from every constructor; restLeft 0 is the x the card settles back to. A sensitivity of
     * 0.5 doubles the helper's touch slop, so a drag needs more travel before it starts.
     */
    private void init() {
        restLeft = 0;
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
        // Edge flags tracked by the drag helper
        dragHelper.setEdgeTrackingEnabled(startFromRight ? 1 : 2);
    }

    public final class DragCallback extends ViewDragHelper.Callback {

        @Override
        public final boolean tryCaptureView(View child, int pointerId) {
            return child == notificationView;
        }

        @Override
        public final void onEdgeDragStarted(int edgeFlags, int pointerId) {
            super.onEdgeDragStarted(edgeFlags, pointerId);
            // An edge drag captures the card even when the touch began outside it.
            dragHelper.captureChildView(notificationView, pointerId);
        }

        @Override
        public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            findViewById(R.id.notification_back_view_delete).setVisibility(VISIBLE);
            notificationWidth = notificationView.getWidth();
            backgroundWidth = backgroundView.getWidth();
            // Example: with a card 400 px wide, a background 200 px wide and left at -100, the
            // card alpha is 300/400 = 0.75 and the background alpha is 100/200 = 0.5. At left 0
            // the background is fully transparent.
            notificationView.setAlpha((float) (notificationWidth + left) / (float) notificationWidth);
            backgroundView.setAlpha((float) -left / (float) backgroundWidth);
            DragLayout.this.invalidate();
        }

        @Override
        public final int clampViewPositionHorizontal(View child, int left, int dx) {
            super.clampViewPositionHorizontal(child, left, dx);
            DebugLog.debug();
            // Positions right of rest clamp to 0, so the card only moves left; leftward travel has
            // no bound here.
            if (left >= 0) {
                return 0;
            }
            return left;
        }

        @Override
        public final int clampViewPositionVertical(View child, int top, int dy) {
            // The default callback returns 0, which keeps the card on its row.
            return super.clampViewPositionVertical(child, top, dy);
        }

        @Override
        public final void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            if (releasedChild == notificationView) {
                int absLeft = Math.abs(notificationView.getLeft());
                new StringBuilder("onViewReleased: ").append(absLeft).append("bgWidth: ")
                        .append(backgroundView.getWidth());
                DebugLog.debug();
                backgroundWidth = backgroundView.getWidth();
                // The dismiss threshold is the background width: with a 200 px background, a
                // release at left -250 requests dismiss, while a release at -150 slides the card
                // back.
                if (absLeft > backgroundWidth) {
                    if (dragListener != null) {
                        dragListener.onDismissRequested();
                    }
                } else {
                    // smoothSlideViewTo returns true while movement remains; the posted frame
                    // reaches computeScroll, which keeps the slide going.
                    if (dragHelper.smoothSlideViewTo(notificationView, restLeft, 0)) {
                        ViewCompat.postInvalidateOnAnimation(DragLayout.this);
                    }
                }
                DragLayout.this.invalidate();
            }
        }

        @Override
        public final int getViewHorizontalDragRange(View child) {
            // A zero range for other children stops the helper from dragging them horizontally.
            return notificationView == child ? child.getWidth() : 0;
        }

        @Override
        public final int getViewVerticalDragRange(View child) {
            return child.getHeight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true until the settle finishes, so each frame schedules the
        // next one.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
            DragLayout.this.invalidate();
        }
    }
}
