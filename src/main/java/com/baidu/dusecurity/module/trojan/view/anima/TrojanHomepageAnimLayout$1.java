package com.baidu.dusecurity.module.trojan.view.anima;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class TrojanHomepageAnimLayout$1
  extends AnimatorListenerAdapter
{
  final TrojanHomepageAnimLayout layout;
  
  public TrojanHomepageAnimLayout$1(TrojanHomepageAnimLayout layout)
  {
    this.layout = layout;
  }
  
  @Override
  public final void onAnimationStart(Animator animator)
  {
    super.onAnimationStart(animator);
  }
  
  @Override
  public final void onAnimationEnd(Animator animator)
  {
    super.onAnimationEnd(animator);
    // Starts the intro animation only once this animator has finished, so the two run one after
    // the other.
    TrojanHomepageAnimLayout.playIntroAnimation(layout);
  }
}
