package com.baidu.dusecurity.mvp.transition;

import android.view.View;

/**
 * 进入需要使用的窗口动画.
 */
public final class EnterTransition extends ViewTransition {

  /**
   * 构造函数有Callback对象，意味着一个EnterTransition对应一个来自上层的Callback.
   * EnterTransition也是将transition这个callback接力的最后队员.
   */
  public EnterTransition(View from, View to, TransitionCallback transition,
      FinishListener finishListener) {
    // Keeps the caller's callback so runTransition receives it on the first pre-draw.
    super(from, to, transition, finishListener);
  }

  /**
   * 根据用户选择的具体动画实现并启动（CallBack会调用完成）.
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
    // False when the callback is null or does not handle the enter, triggering the default fade.
    return transition != null && transition.enter(fromView, toView, finishListener);
  }
}
