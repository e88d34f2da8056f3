/*
 * Base LinearLayout that looks up its presenter by context and view id once, at construction. It
 * binds the presenter to its own window lifecycle: it attaches itself as the presenter's view when
 * added to a window and detaches on removal. Subclasses get the presenter through getPresenter.
 */
package com.baidu.dusecurity.mvp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.dusecurity.mvp.Presenters;
import com.baidu.dusecurity.mvp.presenter.Presenter;

public abstract class PresenterLinearLayout extends LinearLayout implements HasContext {
    private final Presenter presenter;

    public PresenterLinearLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PresenterLinearLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // getId() already holds the android:id read from the XML attributes by the super
        // constructor; a layout without an id looks up the presenter with View.NO_ID.
        this.presenter = Presenters.getPresenter(context, getId());
    }

    public Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout editor preview skips attachView, but detachView below runs in every case.
        if (!isInEditMode()) {
            this.presenter.attachView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after super so the presenter lets go of the view once the layout has left the
        // window.
        this.presenter.detachView();
    }
}
