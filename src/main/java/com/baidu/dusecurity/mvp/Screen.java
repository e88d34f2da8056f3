/*
 * Base for a screen: subclasses supply a layout id and create presenters per id, which are cached
 * after first use, and may override the empty lifecycle and back-press hooks.
 */
package com.baidu.dusecurity.mvp;

import android.util.SparseArray;

import com.baidu.dusecurity.mvp.presenter.Presenter;

/**
 * 定义了Screen中应当指定的界面框架、Screen Presenter(允许根据id获取Presenter)
 * 以及Screen的生命周期.
 */
public abstract class Screen {
  private final SparseArray<Presenter> presenters;

  final SparseArray savedStates;    //保存状态

  public Screen() {
    presenters = new SparseArray<>();
    savedStates = new SparseArray();
  }

  public abstract int getLayoutId();

  public abstract Presenter createPresenter(int id); //对于不同id生成不同类型的presenter

  public final Presenter getPresenter(int paramId) {
    // A null slot triggers creation, so if createPresenter returns null it is called again on each
    // lookup.
    if (presenters.get(paramId) == null) {
      presenters.put(paramId, createPresenter(paramId));
    }
    return presenters.get(paramId);
  }

  public boolean onBackPressed() {
    return false;
  }

  public void onCreate() {

  }

  public void onResume() {

  }

  public void onPause() {

  }

  public void onDestroy() {

  }

  public void onStop() {

  }
}
