package com.baidu.dusecurity.module.trojan.view.anima;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class TrojanHomepageAnimLayout$2
  extends AnimatorListenerAdapter
{
  final TrojanHomepageAnimLayout layout;
  
  TrojanHomepageAnimLayout$2(TrojanHomepageAnimLayout layout)
  {
    this.layout = layout;
  }
  
  @Override
  public final void onAnimationStart(Animator animator)
  {
    // The beacon state is applied as the intro begins, so it is shown while the dial animates.
    layout.stateAnimator.applyState(layout.state);
    super.onAnimationStart(animator);
  }
  
  @Override
  public final void onAnimationEnd(Animator animator)
  {
    layout.setClickableState(true);
    // At the end of the intro the ring is hidden (GONE) and the homepage button is shown in its
    // place, then starts rotating with fade.
    layout.ringBtn.setVisibility(8);
    layout.homepageBtn.setVisibility(0);
    layout.startRotateAnimation(true);
    super.onAnimationEnd(animator);
  }
}
