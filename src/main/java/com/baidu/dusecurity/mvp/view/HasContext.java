/*
 * Declares getContext, which Android View subclasses already provide, so presenters can reach a
 * view's Context.
 */
package com.baidu.dusecurity.mvp.view;

import android.content.Context;

public interface HasContext {
    Context getContext();
}
