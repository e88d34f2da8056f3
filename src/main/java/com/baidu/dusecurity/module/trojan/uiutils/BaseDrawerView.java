/*
 * Provides a DrawerLayout base that looks up its presenter by context and view id when it is
 * built. It binds itself to that presenter when attached to a window and unbinds when detached.
 * Binding is skipped in the layout editor, but unbinding is not.
 */
package com.baidu.dusecurity.module.trojan.uiutils;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

import com.baidu.dusecurity.mvp.Presenters;
import com.baidu.dusecurity.mvp.presenter.Presenter;
import com.baidu.dusecurity.mvp.view.HasContext;

/**
 * Base viewgroup class which already connect to its own presenter
 *
 */
public class BaseDrawerView extends DrawerLayout implements HasContext {

    private final Presenter presenter;

    public BaseDrawerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseDrawerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The super constructor has already read the id from the layout attributes, so getId()
        // yields that id, or NO_ID when none is set.
        presenter = Presenters.getPresenter(context, getId());
    }

    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView();
    }
}
