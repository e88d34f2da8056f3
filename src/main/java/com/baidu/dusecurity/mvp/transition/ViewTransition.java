package com.baidu.dusecurity.mvp.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewTreeObserver;

/**
 * <p>其关键作用：
 * <li>管理两个View的转场动画，具体可参考
 *    {@link View#getViewTreeObserver()}
 *    {@link android.view.ViewTreeObserver.OnPreDrawListener#onPreDraw()}
 * </li>
 *
 * <li>
 *    添加并完成并监听{@link ValueAnimator}动画（动画的帧数对应动画进度百分比）
 * </li>
 *
 * <p>也可用示意图表述：
 * <code>--------------------------------------------------
 * |起始   entering|     【转场动画】     ｜完成|现象
 * |view             /  \               toView|
 *         .────. |"!//////\\\\\\\\!. !_______|
 *      .;!:::"""'.;!:::;!!........|..!........|○】【
 *      !:::::::::!'::::!:::::......|..!........|  】【
 *      '`:::::::;'''~~~``''::::....|.:!........|  】【
 *        """"""                    |    '`::.  |  】【
 *                                  |       `:: |  】【
 * ----------------------------------------------------- </code>
 *
 *
 */
public abstract class ViewTransition implements ViewTreeObserver.OnPreDrawListener {
  /**
   * 转场出去的view（起始view）.
   */
  final View fromView;

  /**
   * 终点view.
   */
  final View toView;

  /**
   * 转场回调.
   */
  private final TransitionCallback callback;


  final FinishListener finishListener;

  ViewTransition(View from, View to, TransitionCallback callback,
      FinishListener finishListener) {
    this.fromView = from;
    this.toView = to;
    this.callback = callback;
    this.finishListener = finishListener;
  }

  /**
   * Called when the view tree is about to be drawn. At this point, all views in the tree
   * have been measured and given a frame. Clients can use this to adjust their scroll bounds
   * or even to request a new layout before drawing occurs.
   *
   * @return 不会终止draw进程
   */
  @Override
  public boolean onPreDraw() {
    //移除监听，只执行一次
    toView.getViewTreeObserver().removeOnPreDrawListener(this);

    //转场动画
    if (!runTransition(fromView, toView, callback, finishListener)) {
      // Default fade used when runTransition returns false: 50 ms, fromView alpha 1 to 0 and
      // toView 0 to 1.
      ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
      animator.setDuration(50);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float v = (float) animation.getAnimatedValue();
          // fromView is null on the first screen, when no view is being replaced.
          if (fromView != null) {
            fromView.setAlpha(1 - v);
          }
          toView.setAlpha(v);
        }
      });

      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          if (fromView != null) {
            ((ViewManager) fromView.getParent()).removeView(fromView);
          }
          // Completes the navigation step, which commits the new flow.
          finishListener.onFinish();
        }
      });
      animator.start();
    }

    // Returning true lets the current frame draw.
    return true;
  }

  /**
   * <p>
   * 实现了View间的转场动画，作为子类的抽象方法
   * <li>回调会实现其enter() or exit()，也即具体的动画，或者跟踪转场过程</li>
   * <li>动画结束会通过运行finishListener.onFinish(),结束转场</li>
   * </p>
   */
  protected abstract boolean runTransition(View fromView, View toView,
                                           TransitionCallback transition, FinishListener finish);

  public interface FinishListener {
    void onFinish();
  }
}
