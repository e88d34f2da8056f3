/*
 * Plain RelativeLayout subclass used as the base root view; both constructors reach
 * RelativeLayout, the two-argument form passing defStyleAttr 0.
 */
package com.baidu.dusecurity.mvp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * View基类，最外层为RelativeLayout.
 */
public class BaseView extends RelativeLayout {

  public BaseView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
