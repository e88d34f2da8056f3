package com.baidu.dusecurity.module.trojan.view;

import android.view.MotionEvent;
import android.view.View;

public final class TrojanScanningLayout$1 implements View.OnTouchListener {
    final TrojanScanningLayout layout;

    public TrojanScanningLayout$1(TrojanScanningLayout paramTrojanScanningLayout) {
        this.layout = paramTrojanScanningLayout;
    }

    /**
     * Returning true consumes every touch, so views underneath get no events while this listener
     * is attached.
     */
    @Override
    public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        return true;
    }
}
