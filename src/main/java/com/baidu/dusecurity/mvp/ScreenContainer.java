/*
 * Connects an Activity to a Navigator: init sets the activity layout, keeps its BaseView as the
 * shared container and installs a ScreenSwitcher as the navigator's listener. On each transition
 * the switcher stores the outgoing view's hierarchy state into the old screen, inflates the new
 * screen's layout into the container and registers an EnterTransition that runs before the next
 * draw and later calls the navigator's finish listener. The container view is static, so it is
 * shared by every instance and by setBackground.
 */
package com.baidu.dusecurity.mvp;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.dusecurity.mvp.transition.EnterTransition;
import com.baidu.dusecurity.mvp.transition.TransitionCallback;
import com.baidu.dusecurity.mvp.transition.ViewTransition;

import java.lang.ref.WeakReference;

/**
 * 包含Screen的容器，内含用来处理Screen转换.
 */
public final class ScreenContainer {
  public static BaseView container;   //容纳Screen的view

  public Navigator navigator;        //对应的Navigator

  ViewGroup currentView;      //最近一次变换得到的view

  public Screen screen;               //对应的Screen

  public final Activity activity;    //容器的重要属性 activity

  public ScreenContainer(Activity activity) {
    this.activity = activity;
  }

  /**
   * Sets the activity's layout, takes the container view from it and routes the navigator's
   * transitions into this container.
   */
  public void init(int layoutId, int containerId, Navigator navigator) {
    // init must run before any navigation, since the switcher and setBackground read the container
    // set here and Navigator requires its listener.
    activity.setContentView(layoutId);
    container = (BaseView) activity.findViewById(containerId);
    this.navigator = navigator;
    navigator.listener = new ScreenSwitcher();
    navigator.host = new WeakReference(activity);
  }

  public Screen getScreen() {
    return screen;
  }

  public Navigator getRouter() {
    return navigator;
  }

  /**
   * 设置Screen对应的背景
   *
   * @param resId 背景资源的id
   */
  public static void setBackground(int resId) {
    View view = container;
    Context context = view.getContext();
    Drawable drawable;
    // Resources.getDrawable with a theme exists from API 21 and setBackground from API 16, so
    // older devices use the deprecated forms.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      drawable = context.getResources().getDrawable(resId, context.getTheme());
    } else {
      drawable = context.getResources().getDrawable(resId);
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackgroundDrawable(drawable);
    } else {
      view.setBackground(drawable);
    }
  }

  public final class ScreenSwitcher implements Navigator.TransitionListener {
    @Override
    public void onTransition(Screen screen, TransitionCallback transition,
                             ViewTransition.FinishListener finish) {
      //保存当前View的状态
      if (ScreenContainer.this.screen != null && currentView != null) {
        SparseArray<Parcelable> savedStates = new SparseArray<>();
        currentView.saveHierarchyState(savedStates);   //保存当前View状态到savedStates
        //将当前View状态保存到对应Screen
        currentView.saveHierarchyState(ScreenContainer.this.screen.savedStates);
      }

      ScreenContainer.this.screen = screen;              //将新的Screen设置为当前屏幕

      ViewGroup container = ScreenContainer.container;        //获取自身的容器view
      LayoutInflater inflater = LayoutInflater.from(container.getContext()); //根据Screen的layout id生成对应view
      // Inflating with attachToRoot false takes layout params from the container without adding
      // the view; addView below attaches it.
      ViewGroup incomingView = (ViewGroup) inflater.inflate(screen.getLayoutId(), container, false);

      // The previous view stays in the container until the fade fallback in ViewTransition removes
      // it, so both views exist during the animation; it is null for the first screen.
      ViewGroup outgoingView = currentView;
      container.addView(incomingView);
      incomingView.getViewTreeObserver()
              .addOnPreDrawListener(
                      new EnterTransition(outgoingView, incomingView, transition, finish));
      currentView = incomingView;
    }
  }
}
