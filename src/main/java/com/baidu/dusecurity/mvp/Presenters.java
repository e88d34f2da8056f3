/*
 * Finds the presenter for an id by unwrapping ContextWrapper layers until an Activity or a
 * non-wrapper context is reached, then asking that context's screen, returning null when it is not
 * a ScreenProvider.
 */
package com.baidu.dusecurity.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.baidu.dusecurity.mvp.presenter.Presenter;

/**
 * 关注Presenter的获取相关实现.
 */
public final class Presenters {
  /**
   * 根据Context和paramId获取对应Presenter.
   *
   * @param context context
   * @param paramId 获取Presenter的id
   * @return 获取Presenter
   */
  public static Presenter getPresenter(Context context, int paramId) {
    while (!(context instanceof Activity) && context instanceof ContextWrapper) {
      context = ((ContextWrapper) context).getBaseContext();  //向上查找Activity
    }
    return (context instanceof ScreenProvider) ?
        ((ScreenProvider) context).getScreen().getPresenter(paramId) : null;
  }
}
