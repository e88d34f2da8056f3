/*
 * Shows a snackbar-style bar with a message and an optional action, queued and timed through
 * ToastManager. make finds a parent, inflates the bar and sets the text. show then registers
 * managerCallback with the manager under its lock. The manager answers through that callback,
 * which posts show, dismiss or pause messages to one static main-thread handler. That handler
 * attaches the view, animates it in or out and reports back through onShown or onDismissed. Swipes
 * and touches pause and resume the timeout through the same callback. dispatchDismiss ends a
 * record early.
 */
package com.baidu.dusecurity.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SwipeDismissBehavior;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.dusecurity.StyleableAttrs;
import com.baidu.dusecurity.hydrogen.R;

public final class SnackbarEx {
    /**
     * Called from dismiss() before the bar is removed from its parent.
     */
    public DismissCallback dismissCallback = null;
    /**
     * Set to Snackbar.LENGTH_SHORT by make and handed to the manager's record by show().
     */
    private int duration;
    private StateCallback stateCallback;
    private final Context context;
    public final SnackbarLayout view;
    /**
     * Parent chosen by findSuitableParent; the bar is added to and removed from this group.
     */
    final ViewGroup parentView;
    /**
     * ToastManager calls these methods; each one only posts a message, so the view work always
     * runs on the main looper, whatever thread the call came from.
     */
    final ToastManager.ToastCallback managerCallback = new ToastManager.ToastCallback() {
        @Override
        public final void show() {
            handler.sendMessage(handler.obtainMessage(0, SnackbarEx.this));
        }

        @Override
        public final void dismiss(int event) {
            handler.sendMessage(handler.obtainMessage(1, event, 0, SnackbarEx.this));
        }

        @Override
        public final void pause() {
            handler.sendMessage(handler.obtainMessage(2, SnackbarEx.this));
        }
    };

    /**
     * Shared by every instance; what 0 (show), 1 (dismiss with event in arg1) or 2 (pause) selects
     * below, and message.obj carries the target snackbar.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message message) {
            boolean handled = false;
            switch (message.what) {
                case 0:
                    final SnackbarEx snackbar = (SnackbarEx) message.obj;
                    // A null parent means the bar is not attached yet, so the swipe behavior is
                    // installed only once and the view is added only once.
                    if (snackbar.view.getParent() == null) {
                        ViewGroup.LayoutParams lp = snackbar.view.getLayoutParams();
                        // The layout params come from inflating against parentView, so they are
                        // CoordinatorLayout params only when the parent is a CoordinatorLayout;
                        // other parents get no swipe-to-dismiss.
                        if (lp instanceof CoordinatorLayout.LayoutParams) {
                            SnackbarSwipeBehavior behavior = snackbar.new SnackbarSwipeBehavior();
                            // Measured as fractions of the bar's width: it stays opaque for the
                            // first 10% of a swipe and is fully transparent at 60%.
                            behavior.setStartAlphaSwipeDistance(0.1F);
                            behavior.setEndAlphaSwipeDistance(0.6F);
                            behavior.setSwipeDirection(0);
                            behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
                                public final void onDismiss(View view) {
                                    // Event 0 marks a dismissal by swipe.
                                    snackbar.dispatchDismiss(0);
                                }

                                public final void onDragStateChanged(int state) {
                                    // Drag state 0 is idle, so the timeout resumes; 1 (dragging)
                                    // and 2 (settling) pause it while the finger or fling moves
                                    // the bar.
                                    switch (state) {
                                        case 0:
                                            ToastManager.getInstance().onResumed(snackbar.managerCallback);
                                            break;
                                        case 1:
                                        case 2:
                                            ToastManager.getInstance().onPaused(snackbar.managerCallback);
                                    }
                                }
                            });
                            ((CoordinatorLayout.LayoutParams) lp).setBehavior(behavior);
                        }
                        snackbar.parentView.addView(snackbar.view);
                    }
                    // animateIn starts from the view's height, so it has to wait for the first
                    // layout; the one-shot listener removes itself after starting the animation.
                    if (ViewCompat.isLaidOut(snackbar.view)) {
                        snackbar.animateIn();
                    } else {
                        snackbar.view.setOnLayoutChangeListener(new SnackbarLayout.LayoutChangeListener() {
                            public final void onLayoutChanged() {
                                snackbar.animateIn();
                                snackbar.view.setOnLayoutChangeListener(null);
                            }
                        });
                    }
                    handled = true;
                    break;
                case 1:
                    final SnackbarEx snackbar1 = (SnackbarEx) message.obj;
                    final int event = message.arg1;
                    if (snackbar1.view.getVisibility() == View.VISIBLE) {
                        ViewGroup.LayoutParams lp = snackbar1.view.getLayoutParams();
                        // A non-zero drag state means the swipe is already moving the bar, so the
                        // slide-out animation is skipped.
                        boolean isSwipe = false;
                        if (lp instanceof CoordinatorLayout.LayoutParams) {
                            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) lp;
                            CoordinatorLayout.Behavior swipeDismissBehavior = layoutParams.getBehavior();
                            if (swipeDismissBehavior instanceof SwipeDismissBehavior) {
                                int state = ((SwipeDismissBehavior) swipeDismissBehavior).getDragState();
                                isSwipe = state != 0;
                            }
                        }
                        if (!isSwipe) {
                            if (Build.VERSION.SDK_INT >= 14) {
                                // Slides down by its own height over 250 ms and only calls
                                // dismiss() once the animation ends, so the view stays attached
                                // until then.
                                ViewCompat.animate(snackbar1.view).translationY(snackbar1.view.getHeight()).setInterpolator(AnimationInterpolators.DECELERATE).setDuration(250L).setListener(new ViewPropertyAnimatorListenerAdapter() {
                                    public final void onAnimationStart(View view) {
                                        SnackbarLayout layout = snackbar1.view;
                                        ViewCompat.setAlpha(layout.messageView, 1.0F);
                                        // The text fades out in 180 ms, faster than the 250 ms
                                        // slide.
                                        ViewCompat.animate(layout.messageView).alpha(0.0F).setDuration(180L).setStartDelay(0L).start();
                                        // A hidden action view is left as it is.
                                        if (layout.actionView.getVisibility() == View.VISIBLE) {
                                            ViewCompat.setAlpha(layout.actionView, 1.0F);
                                            ViewCompat.animate(layout.actionView).alpha(0.0F).setDuration(180L).setStartDelay(0L).start();
                                        }
                                    }

                                    public final void onAnimationEnd(View view) {
                                        snackbar1.dismiss();
                                    }
                                }).start();
                            } else {
                                Animation animation = AnimationUtils.loadAnimation(snackbar1.view.getContext(), R.anim.snackbar_out);
                                animation.setInterpolator(AnimationInterpolators.DECELERATE);
                                animation.setDuration(250L);

                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    public final void onAnimationStart(Animation animation) {
                                    }

                                    public final void onAnimationEnd(Animation animation) {
                                        snackbar1.dismiss();
                                    }

                                    public final void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                snackbar1.view.startAnimation(animation);
                            }
                        } else {
                            snackbar1.dismiss();
                        }
                    } else {
                        // An invisible bar has nothing to animate and is removed at once.
                        snackbar1.dismiss();
                    }
                    handled = true;
                    break;
                case 2:
                    SnackbarEx snackbar2 = (SnackbarEx) message.obj;
                    // This case hides and detaches the view and reports it to ToastManager as
                    // dismissed.
                    snackbar2.view.setVisibility(View.INVISIBLE);
                    snackbar2.parentView.removeView(snackbar2.view);
                    ToastManager.getInstance().onDismissed(snackbar2.managerCallback);
                    handled = true;
            }
            return handled;
        }
    });

    /**
     * Inflates with parentView as the root only to get matching layout params; with attachToRoot
     * false the view stays detached until the handler adds it.
     */
    private SnackbarEx(ViewGroup view) {
        this.parentView = view;
        this.context = parentView.getContext();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        SnackbarLayout bar = (SnackbarLayout) inflater.inflate(R.layout.layout_snackbar_ex, this.parentView, false);
        this.view = bar;
    }

    /**
     * Returns a bar with a short duration that is not shown until show() is called.
     */
    public static SnackbarEx make(View view, CharSequence text) {
        ViewGroup parent = findSuitableParent(view);
        SnackbarEx snackbar = new SnackbarEx(parent);
        snackbar.view.getMessageView().setText(text);
        snackbar.duration = Snackbar.LENGTH_SHORT;
        return snackbar;
    }

    public static SnackbarEx make(View view) {
        // Uses a fixed string resource as the message.
        return make(view, view.getResources().getText(R.string.ignore_list_exception_rollback_failed));
    }

    /**
     * Walks up from the view and returns the first CoordinatorLayout found. A FrameLayout with id
     * 16908290 is returned at once. Otherwise the highest FrameLayout passed is kept in bestParent
     * and returned on reaching the root, or null when there was none.
     */
    private static ViewGroup findSuitableParent(View view) {
        View current = view;
        ViewGroup bestParent = null;
        while (!(current instanceof CoordinatorLayout)) {
            if ((current instanceof FrameLayout)) {
                if (current.getId() == 16908290) {
                    return (ViewGroup) current;
                }
                bestParent = (ViewGroup) current;
            }

            // A null start view ends the walk on the first pass and returns null.
            if (current != null) {
                ViewParent parent = current.getParent();
                current = (parent instanceof View) ? (View) parent : null;
            }

            if (current == null) {
                return bestParent;
            }
        }
        return (ViewGroup) current;
    }

    /**
     * The action shows only when the text is non-empty and the listener is non-null; otherwise it
     * is GONE with no click handler. The animations skip it then, and so does its width check in
     * onMeasure.
     */
    public final SnackbarEx setAction(CharSequence text, final View.OnClickListener listener) {
        TextView tv = this.view.getActionView();
        if (!TextUtils.isEmpty(text) && listener != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
            tv.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    listener.onClick(view);
                    // Event 1 marks a dismissal through the action, sent after the caller's
                    // listener has run.
                    dispatchDismiss(1);
                }
            });
        } else {
            tv.setVisibility(View.GONE);
            tv.setOnClickListener(null);
        }
        return this;
    }

    public final void show() {
        ToastManager manager = ToastManager.getInstance();
        int duration = this.duration;
        ToastManager.ToastCallback callback = this.managerCallback;
        synchronized (manager.lock) {
            // Everything runs under manager.lock so the current and next records cannot change
            // mid-decision.
            if (manager.isCurrent(callback)) {
                // Already showing: take the new duration and restart its timeout
                manager.currentRecord.duration = duration;
                manager.handler.removeCallbacksAndMessages(manager.currentRecord);
                manager.scheduleTimeout(manager.currentRecord);
            } else {
                if (manager.isNext(callback)) {
                    manager.nextRecord.duration = duration;
                } else {
                    manager.nextRecord = new ToastManager.ToastRecord(duration, callback);
                }
                // Event 4 asks the current bar to leave. showNext is called here only when no
                // current record exists or that dismissal returns false; on success the new record
                // waits in nextRecord.
                if (manager.currentRecord == null || !ToastManager.dismissRecord(manager.currentRecord, 4)) {
                    manager.currentRecord = null;
                    manager.showNext();
                }
            }
        }
    }

    /**
     * Does nothing when the bar is neither the current nor the queued record.
     */
    private void dispatchDismiss(int event) {
        ToastManager manager = ToastManager.getInstance();
        ToastManager.ToastCallback callback = this.managerCallback;
        synchronized (manager.lock) {
            if (manager.isCurrent(callback)) {
                ToastManager.dismissRecord(manager.currentRecord, event);
            } else if (manager.isNext(callback)) {
                ToastManager.dismissRecord(manager.nextRecord, event);
            }
        }
    }

    final void animateIn() {
        // API 14 and later use property animation; older levels fall back to the
        // R.anim.snackbar_in view animation with the same 250 ms and interpolator.
        if (Build.VERSION.SDK_INT >= 14) {
            // Starts one full height below its resting place, so a 56 px bar moves from 56 to 0.
            ViewCompat.setTranslationY(this.view, this.view.getHeight());
            ViewCompat.animate(this.view).translationY(0.0F).setInterpolator(AnimationInterpolators.DECELERATE).setDuration(250L).setListener(new ViewPropertyAnimatorListenerAdapter() {
                public final void onAnimationStart(View view) {
                    SnackbarLayout layout = SnackbarEx.this.view;
                    // The text fades in over 180 ms after a 70 ms delay, ending at 250 ms together
                    // with the slide.
                    ViewCompat.setAlpha(layout.messageView, 0.0F);
                    ViewCompat.animate(layout.messageView).alpha(1.0F).setDuration(180L).setStartDelay(70L).start();
                    if (layout.actionView.getVisibility() == View.VISIBLE) {
                        ViewCompat.setAlpha(layout.actionView, 0.0F);
                        ViewCompat.animate(layout.actionView).alpha(1.0F).setDuration(180L).setStartDelay(70L).start();
                    }
                }

                public final void onAnimationEnd(View view) {
                    if (SnackbarEx.this.stateCallback != null) {
                        StateCallback callback = SnackbarEx.this.stateCallback;
                    }
                    // The manager is told the bar is on screen only after the animation ends.
                    ToastManager.getInstance().onShown(managerCallback);
                }
            }).start();
        } else {
            Animation animation = AnimationUtils.loadAnimation(this.view.getContext(), R.anim.snackbar_in);
            animation.setInterpolator(AnimationInterpolators.DECELERATE);
            animation.setDuration(250L);

            animation.setAnimationListener(new Animation.AnimationListener() {
                public final void onAnimationStart(Animation animation) {
                }

                public final void onAnimationEnd(Animation animation) {
                    if (SnackbarEx.this.stateCallback != null) {
                        StateCallback callback = SnackbarEx.this.stateCallback;
                    }
                    ToastManager.getInstance().onShown(managerCallback);
                }

                public final void onAnimationRepeat(Animation animation) {
                }
            });
            this.view.startAnimation(animation);
        }
    }

    /**
     * Runs the dismiss callback, detaches the view and then reports the dismissal to ToastManager.
     */
    final void dismiss() {
        if (this.dismissCallback != null) {
            DismissCallback callback = this.dismissCallback;
            this.view.getActionView().getTag();
            callback.onDismissed();
        }
        this.parentView.removeView(this.view);
        ToastManager.getInstance().onDismissed(this.managerCallback);
    }

    /**
     * Bar layout that caps its width and switches between a one-row and a stacked arrangement of
     * message and action.
     */
    public static class SnackbarLayout extends LinearLayout {

        /**
         * Read from attribute index 0; the default -1, or any value that is not positive, means no
         * cap.
         */
        private int maxWidth;

        /**
         * Read from attribute index 2; the action is stacked under a multi-line message only when
         * it is wider than this.
         */
        private int maxInlineActionWidth;

        TextView messageView;

        TextView actionView;

        private LayoutChangeListener layoutChangeListener;

        public SnackbarLayout(Context context) {
            this(context, null);
        }

        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SnackbarLayoutStyleable.SnackbarLayout);
            this.maxWidth = a.getDimensionPixelSize(0, -1);
            this.maxInlineActionWidth = a.getDimensionPixelSize(2, -1);
            if (a.hasValue(1)) {
                ViewCompat.setElevation(this, a.getDimensionPixelSize(1, 0));
            }
            a.recycle();

            setClickable(true);

            // Adds the message and action children from the include layout to this bar.
            LayoutInflater.from(context).inflate(R.layout.layout_snackbar_include_ex, this);
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();

            // Both views are looked up here; onMeasure and the animations use them and expect them
            // to exist.
            this.messageView = ((TextView) findViewById(R.id.snackbar_text));
            this.actionView = ((TextView) findViewById(R.id.snackbar_action));
        }

        TextView getMessageView() {
            return this.messageView;
        }

        public TextView getActionView() {
            return this.actionView;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // A first measure wider than the cap is redone at exactly maxWidth. widthMeasureSpec
            // keeps that cap for the remeasure at the end.
            if ((this.maxWidth > 0) && (getMeasuredWidth() > this.maxWidth)) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxWidth, View.MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            int multiLineVPadding = getResources().getDimensionPixelSize(R.dimen.snackbar_ex_padding_vertical_2lines);
            int singleLineVPadding = getResources().getDimensionPixelSize(R.dimen.snackbar_ex_padding_vertical);
            // The message layout exists after the measure above, so its line count shows whether
            // the text wrapped.
            boolean isMultiLine = this.messageView.getLayout().getLineCount() > 1;

            boolean remeasure = false;
            // A wrapped message with a wide action is stacked vertically (orientation 1). With
            // padding resources of, say, 24 and 14 px, the message gets top 24 and bottom 24 - 14
            // = 10.
            if ((isMultiLine) && (this.maxInlineActionWidth > 0) && (this.actionView.getMeasuredWidth() > this.maxInlineActionWidth)) {
                if (updateLayout(1, multiLineVPadding, multiLineVPadding - singleLineVPadding)) {
                    remeasure = true;
                }
            } else {
                // Otherwise the row stays horizontal (orientation 0) with the same padding above
                // and below, chosen by line count.
                int i = isMultiLine ? multiLineVPadding : singleLineVPadding;
                if (updateLayout(0, i, i)) {
                    remeasure = true;
                }
            }
            // Measures a third time only when orientation or padding actually changed.
            if (remeasure)
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Fires only when the bounds changed, which is what lets the handler start animateIn
            // after the first layout.
            if ((changed) && (this.layoutChangeListener != null))
                this.layoutChangeListener.onLayoutChanged();
        }

        void setOnLayoutChangeListener(LayoutChangeListener listener) {
            this.layoutChangeListener = listener;
        }

        /**
         * Returns true when the orientation or the message's vertical padding had to change.
         */
        private boolean updateLayout(int layoutOrientation, int viewPaddingTop, int viewPaddingBottom) {
            boolean changed = false;
            if (layoutOrientation != getOrientation()) {
                setOrientation(layoutOrientation);
                changed = true;
            }
            if ((this.messageView.getPaddingTop() != viewPaddingTop) || (this.messageView.getPaddingBottom() != viewPaddingBottom)) {
                View textView = messageView;
                // Relative padding is kept relative so start and end padding survive right-to-left
                // layouts.
                if (ViewCompat.isPaddingRelative(textView))
                    ViewCompat.setPaddingRelative(textView, ViewCompat.getPaddingStart(textView), viewPaddingTop, ViewCompat.getPaddingEnd(textView), viewPaddingBottom);
                else
                    textView.setPadding(textView.getPaddingLeft(), viewPaddingTop, textView.getPaddingRight(), viewPaddingBottom);
                changed = true;
            }
            return changed;
        }

        interface LayoutChangeListener {
            void onLayoutChanged();
        }
    }

    /**
     * Inner class, so each instance is tied to one snackbar whose timeout it pauses and resumes.
     */
    final class SnackbarSwipeBehavior extends SwipeDismissBehavior {
        @Override
        public final boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
            return handleTouch(parent, (SnackbarLayout) child, event);
        }

        private boolean handleTouch(CoordinatorLayout parent, SnackbarLayout child, MotionEvent event) {
            // Touches outside the bar leave the timeout alone.
            boolean isInBoundsOfChild = parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY());
            if (isInBoundsOfChild) {
                switch (event.getActionMasked()) {
                    // Action 0 (down) pauses the timeout; 1 (up) and 3 (cancel) resume it.
                    case 0:
                        ToastManager.getInstance().onPaused(SnackbarEx.this.managerCallback);
                        break;
                    case 1:
                    case 3:
                        ToastManager.getInstance().onResumed(SnackbarEx.this.managerCallback);
                }
            }
            // Always delegates, so swipe dragging still works after the pause or resume.
            return super.onInterceptTouchEvent(parent, child, event);
        }
    }

    public static abstract class StateCallback {
    }

    public static interface DismissCallback {
        void onDismissed();
    }
}
