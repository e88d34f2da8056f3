package com.baidu.dusecurity.mvp.presenter;

import com.baidu.dusecurity.mvp.view.HasContext;

/**
 * Presenter基类
 */
public interface Presenter {
  /**
   * 关联HasContext以便使用resources等字段
   *
   * @param view presenter关联目标
   */
  void attachView(HasContext view);

  /**
   * 取消关联目标.
   */
  void detachView();
}
