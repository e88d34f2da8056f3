/*
 * Animation hooks between two views; ViewTransition falls back to its own fade when these return
 * false.
 */
package com.baidu.dusecurity.mvp.transition;

import android.view.View;

/**
 * 定义了Transition中从fromView到toView的动画回调接口.
 */
public interface TransitionCallback {
  boolean enter(View fromView, View toView, ViewTransition.FinishListener finish);

  boolean exit(View fromView, View toView, ViewTransition.FinishListener finish);
}
