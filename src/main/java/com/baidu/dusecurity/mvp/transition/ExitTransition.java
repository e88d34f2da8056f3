package com.baidu.dusecurity.mvp.transition;

import android.view.View;

/**
 * 出去需要使用的窗口动画
 */
public final class ExitTransition extends ViewTransition {
  public ExitTransition(View from, View to, FinishListener finishListener) {
    // No callback is passed, so the callback stored in the base class is null.
    super(from, to, null, finishListener);
  }

  /**
   * 根据用户选择的具体动画实现并启动（CallBack会调用完成）
   *
   * @param fromView       起始view
   * @param toView         终止view
   * @param transition     转换的过程回录（用起始view及终止view初始化），若无人监听，则结束转换过程
   * @param finishListener 完成监听，即监听转换过程结束会通知谁，或者。。。转换的终点
   * @return 是否完成
   */
  @Override
  protected boolean runTransition(View fromView, View toView, TransitionCallback transition,
      FinishListener finishListener) {
    // Returns false when no callback exists or it declines, which makes the base class run its
    // default fade.
    return transition != null && transition.exit(fromView, toView, finishListener);
  }
}
