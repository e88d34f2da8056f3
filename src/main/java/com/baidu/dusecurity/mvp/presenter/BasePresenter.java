/*
 * Tracks the attached view and its Resources in Optional holders: attaching an equal view again
 * does nothing, attaching a different one first fires onDetached, and detaching clears both
 * holders before onDetached runs.
 */
package com.baidu.dusecurity.mvp.presenter;

import com.baidu.dusecurity.mvp.util.Optional;
import com.baidu.dusecurity.mvp.util.Preconditions;
import com.baidu.dusecurity.mvp.view.HasContext;

/**
 * Presenter基类.
 */
public class BasePresenter implements Presenter {

  private Optional view;
  private Optional resources;

  public BasePresenter() {
    view = Optional.empty();
    resources = Optional.empty();
  }

  /**
   * 关联目标view.
   *
   * @param view 关联目标
   */
  @Override
  public final void attachView(HasContext view) {
    if (this.view.isPresent() && view.equals(Preconditions.checkNotNull(
        this.view.value, "value not present."))) {
      return;
    }
    if (this.view.isPresent()) {
      onDetached();
    }
    this.view = Optional.of(view);
    // Resources are kept only when the view has a context with non-null resources; otherwise the
    // holder is reset to empty.
    if (view.getContext() != null && view.getContext().getResources() != null) {
      this.resources = Optional.of(view.getContext().getResources());
    } else {
      this.resources = Optional.empty();
    }
    onAttached(view);
  }

  /**
   * 取消关联目标view.
   */
  @Override
  public final void detachView() {
    if (this.view.isPresent()) {
      this.view = Optional.empty();
      this.resources = Optional.empty();
      onDetached();
    }
  }

  public void onAttached(HasContext view) {

  }

  public void onDetached() {

  }
}
