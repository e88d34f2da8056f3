/*
 * Callbacks that SwipeDismissAnimator fires when a swipe item animation starts and when it ends.
 */
package com.baidu.dusecurity.module.notificationmanagement.view.helper;

public interface SwipeAnimationListener {

    void onSwipeStarted();

    void onSwipeFinished();

}
