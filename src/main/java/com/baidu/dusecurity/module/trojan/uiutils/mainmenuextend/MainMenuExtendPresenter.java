/*
 * Presenter that only carries the click callback given at construction; MainMenuExtendView reads
 * its listener field directly on every tap.
 */
package com.baidu.dusecurity.module.trojan.uiutils.mainmenuextend;

import android.view.View;

import com.baidu.dusecurity.mvp.presenter.BasePresenter;

public final class MainMenuExtendPresenter extends BasePresenter {
    OnItemClickListener listener;

    public MainMenuExtendPresenter(OnItemClickListener onClickListener) {
        listener = onClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v);
    }
}
