package com.baidu.dusecurity.module.trojan.view;

import android.view.animation.Animation;
import android.widget.ImageView;

public final class TrojanScanningLayout$2 implements Animation.AnimationListener {
    final TrojanScanningLayout layout;
    final ImageView view;
    final int contentHeight;
    final int visibleHeight;
    final int itemHeight;

    public TrojanScanningLayout$2(TrojanScanningLayout paramTrojanScanningLayout,
                           ImageView paramImageView, int paramInt1, int paramInt2, int paramInt3) {
        this.layout = paramTrojanScanningLayout;
        this.view = paramImageView;
        this.contentHeight = paramInt1;
        this.visibleHeight = paramInt2;
        this.itemHeight = paramInt3;
    }

    /**
     * 130 is View.FOCUS_DOWN, which jumps the log to the bottom as the entry's animation starts.
     */
    @Override
    public final void onAnimationStart(Animation paramAnimation) {
        this.layout.scrollView.fullScroll(130);//直接改部底
    }

    @Override
    public final void onAnimationRepeat(Animation paramAnimation) {
    }

    @Override
    public final void onAnimationEnd(Animation paramAnimation) {
        this.view.clearAnimation();
        this.layout.logContainer.clearAnimation();
        // The first row is dropped only once the content overflows the visible height by more than
        // three items. This keeps a short log intact and stops the list from growing without
        // bound.
        if (this.contentHeight - this.visibleHeight > this.itemHeight * 3) {
            this.layout.logContainer.removeViewAt(0);//滚过之后就删除第一个 首行
        }
    }
}
