/*
 * Replaces the current Flow by running navigation steps: goTo and goToWithTransition each build a
 * step, record it as pending and run it at once. A step computes the new Flow, a single screen on
 * a cleared stack, and hands its top screen and transition to the registered listener, passing
 * itself as the finish callback. The current flow is swapped only when the listener reports
 * completion through onFinish, so flow still holds the old stack while a transition is in flight.
 */
package com.baidu.dusecurity.mvp;

import android.util.SparseArray;

import com.baidu.dusecurity.mvp.transition.TransitionCallback;
import com.baidu.dusecurity.mvp.transition.ViewTransition;
import com.baidu.dusecurity.mvp.util.Preconditions;

import java.lang.ref.WeakReference;

/**
 * 用来更改当前的{@link Screen}.
 */
public final class Navigator {
  public WeakReference host;

  /**
   * 当前Flow.
   */
  Flow flow;

  private final SparseArray savedStates;

  NavigationStep pending;

  public Navigator(Flow initialFlow) {
    flow = initialFlow;
    savedStates = new SparseArray();
    host = new WeakReference(null);
  }

  public interface TransitionListener {

    void onTransition(Screen screen, TransitionCallback transition,
        ViewTransition.FinishListener finish);
  }

  /**
   * The host {@link TransitionListener} is where the implementation of the actual view
   * transitions goes.
   */
  public TransitionListener listener = null;

  /**
   * 转换到一个Screen没有附加转场动画.
   */
  public void goTo(Screen screen) {
    transitionTo(new ImmediateNavigation(screen));
  }

  /**
   * 转换到一个Screen附加转场动画.
   */
  public void goToWithTransition(Screen screen, TransitionCallback transition) {
    // Requires an existing screen or a pending step; a Navigator whose initial Flow is empty fails
    // here until goTo has run once.
    Preconditions.checkState(flow.stack.size() > 0 || pending != null,
        "Use startWith(Screen) to show your first Screen.");
    transitionTo(new ForwardNavigation(screen, transition));
  }

  private void transitionTo(NavigationStep transition) {
    pending = transition;
    transition.run();
  }

  /**
   * NavigationStep
   * <p/> 这个Step包含：
   * <li>计算新的堆栈</li>
   * <li>转换动画</li>
   * <li>等待onFinish回调</li>
   */
  private abstract class NavigationStep implements ViewTransition.FinishListener {
    /**
     * A reference to the next step, if any.
     */
    private NavigationStep next;

    private boolean finished;

    private Flow newFlow;

    /**
     * Builds the new flow and shows it.
     */
    protected abstract void run();

    protected final void showFlow(Flow newFlow) {
      // The listener must be set before any navigation, which ScreenContainer.init does; otherwise
      // this throws before the flow is touched.
      Preconditions.checkState(listener != null,
              "OnTransitionListener is null. Be sure to call setListener(OnTransitionListener).");
      this.newFlow = newFlow;
      listener.onTransition(newFlow.peek().screen, newFlow.peek().transition, this);
    }

    @Override
    public final void onFinish() {
      // A step may finish only once; a second onFinish call throws instead of reapplying the flow.
      Preconditions.checkState(!finished, "onFinish already called for this transition");
      if (newFlow != null) {
        flow = newFlow;
      }

      finished = true;

      // If another step is chained after this one, it becomes pending and runs right after the
      // flow swap.
      if (next != null) {
        pending = next;
        pending.run();
      }
    }
  }

  /**
   * NavigationStep的子类之一，实现run()
   */
  private final class ForwardNavigation extends NavigationStep {
    private final Screen screen;
    private final TransitionCallback transition;

    private ForwardNavigation(Screen newScreen, TransitionCallback newTransition) {
      this.screen = newScreen;
      this.transition = newTransition;
    }

    @Override
    public void run() {
      Flow newFlow = flow.toBuilder().clear().push(screen, transition).build();
      showFlow(newFlow);
    }
  }

  /**
   * NavigationStep的子类之一，实现run()
   */
  private final class ImmediateNavigation extends NavigationStep {
    private final Screen screen;

    private ImmediateNavigation(Screen newScreen) {
      this.screen = newScreen;
    }

    @Override
    public void run() {
      // A null transition makes EnterTransition skip the callback, so ViewTransition falls back to
      // its short cross-fade.
      Flow newFlow = flow.toBuilder().clear().push(screen, null).build();
      showFlow(newFlow);
    }
  }
}
