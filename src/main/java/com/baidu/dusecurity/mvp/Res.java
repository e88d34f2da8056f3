/*
 * Re-exports two generated resource constants, the base view id and the base layout, grouped into
 * nested holder classes.
 */
package com.baidu.dusecurity.mvp;

import com.baidu.dusecurity.hydrogen.R;

/**
 * 对R文件的补充，将R文件分类.
 */
public final class Res {

  /**
   * 将R文件下id分类.
   */
  public static final class IdRes {

    public static final int view_base = R.id.view_base;
  }

  /**
   * 将R文件中layout分类.
   */
  public static final class LayoutRes {

    public static final int view_base = R.layout.view_base;
  }
}
