/*
 * State shared between the arrow view and its owner: ArrowView sets finished to true and calls the
 * optional FinishListener when its animation ends, reaching both through this presenter.
 */
package com.baidu.dusecurity.module.trojan.uiutils.arrowview;

import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;

public final class ArrowPresenter extends BasePresenter {
    public ArrowViewContract view;

    @Override
    public final void onAttached(HasContext contract) {
        view = (ArrowViewContract)contract;
    }

    public int state = 0;

    public boolean finished = true;

    FinishListener listener;

    public interface FinishListener {
        public void onFinished();
    }

    public ArrowPresenter(FinishListener listener) {
        this.listener = listener;
    }
}
