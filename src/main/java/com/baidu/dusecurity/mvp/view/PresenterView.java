/*
 * Plain View base that fetches its presenter from Presenters by context and XML id during
 * construction. The presenter is attached to this view while the view is in a window and detached
 * when it leaves. Subclasses read it through getPresenter.
 */
package com.baidu.dusecurity.mvp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.dusecurity.mvp.Presenters;
import com.baidu.dusecurity.mvp.presenter.Presenter;

public abstract class PresenterView extends View implements HasContext {
    private final Presenter presenter;

    public PresenterView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PresenterView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // This lookup depends on the super constructor having applied android:id; a view without
        // one passes View.NO_ID.
        this.presenter = Presenters.getPresenter(context, getId());
    }

    public Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The attach is skipped for layout-editor previews only; detach below has no such check.
        if (!isInEditMode()) {
            this.presenter.attachView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the attach done in onAttachedToWindow.
        this.presenter.detachView();
    }
}
