/*
 * Keeps one lazily created holder, using double-checked locking on the volatile instance. The
 * Navigator is built from a default Flow in the constructor. Because presenter is static,
 * getPresenter returns null until a holder has been constructed, and each new construction
 * replaces the Navigator.
 */
package com.baidu.dusecurity;

import com.baidu.dusecurity.mvp.Flow;
import com.baidu.dusecurity.mvp.Navigator;

public class MvpPresenterHolder {

    private static volatile MvpPresenterHolder instance;
    private static Navigator presenter;

    public MvpPresenterHolder() {
        presenter = new Navigator(Flow.newBuilder().build());
    }

    public static MvpPresenterHolder getInstance() {
        if (instance == null) {
            synchronized (MvpPresenterHolder.class) {
                if (instance == null) {
                    instance = new MvpPresenterHolder();
                }
            }
        }
        return instance;
    }

    public static Navigator getPresenter() {
        return presenter;
    }
}
