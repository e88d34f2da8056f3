package com.baidu.dusecurity.module.notificationmanagement.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

final class TabFragmentRecord$3 extends AnimatorListenerAdapter {
    final TabFragmentRecord record;
    final View view;
    final float translation;

    TabFragmentRecord$3(TabFragmentRecord record, View view, float translation) {
        this.record = record;
        this.view = view;
        this.translation = translation;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        view.setClickable(false);
        record.recyclerView.setbInterferEvent(true);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.setClickable(true);
        record.recyclerView.setbInterferEvent(false);
        record.dataHolder.refresher.refresh();
        record.refreshList();
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(record.recyclerView, "TranslationX", new float[]{translation, 0.0F});
        set.setDuration(100L);
        set.playTogether(animator);
        set.start();
    }
}
