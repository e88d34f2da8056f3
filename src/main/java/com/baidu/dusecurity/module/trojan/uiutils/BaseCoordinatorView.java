/*
 * Provides a CoordinatorLayout base that looks up its presenter by context and view id when it is
 * built. It binds itself to that presenter when attached to a window and unbinds when detached.
 * Binding is skipped in the layout editor, where isInEditMode is true, but unbinding always runs.
 */
package com.baidu.dusecurity.module.trojan.uiutils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

import com.baidu.dusecurity.mvp.Presenters;
import com.baidu.dusecurity.mvp.presenter.Presenter;
import com.baidu.dusecurity.mvp.view.HasContext;

/**
 * Base viewgroup class which already connect to its own presenter
 */
public abstract class BaseCoordinatorView extends CoordinatorLayout implements HasContext {

    private final Presenter presenter;

    public BaseCoordinatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCoordinatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The super constructor has already read the view id from the layout attributes, so
        // getId() returns that id, or NO_ID when the layout gives none.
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
