package com.baidu.dusecurity.module.trojan.view.anima;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.baidu.dusecurity.module.trojan.HomepageAnimListener;
import com.baidu.dusecurity.module.trojan.view.ScanResultManager;

public final class TrojanHomepageAnimLayout$3
  extends AnimatorListenerAdapter
{
  final TrojanHomepageAnimLayout layout;
  final HomepageAnimListener listener;
  
  public TrojanHomepageAnimLayout$3(TrojanHomepageAnimLayout layout, HomepageAnimListener listener)
  {
    this.layout = layout;
    this.listener = listener;
  }
  
  @Override
  public final void onAnimationStart(Animator animator)
  {
    // After a finished scan the status moves on to its next state; otherwise it goes back to state
    // 0 and the dial is set to the end angle for the current state.
    if (layout.scanFinished)
    {
      ScanResultManager.getInstance().statusControl.changeState();
    }
    else
    {
      ScanResultManager.getInstance().statusControl.ChangeToState(0);
      if (layout.state == 2) {
        // 364 is one full turn past the intro's 4 degrees; 184 is the angle the intro animation
        // ends at.
        layout.rotatingView.setRotation(364.0F);
      } else {
        layout.rotatingView.setRotation(184.0F);
      }
    }
    layout.tipView.setVisibility(0);
    super.onAnimationStart(animator);
  }
  
  @Override
  public final void onAnimationEnd(Animator animator)
  {
    // The listener is only notified after a finished scan; with no listener, or while the scan is
    // unfinished, the button is made clickable again instead.
    if ((listener != null) && (layout.scanFinished))
    {
      TrojanHomepageAnimLayout.resetScale(layout);
      listener.onHomepageAnimEnd();
      layout.tipView.setVisibility(8);
      layout.homepageBtn.clearAnimation();
    }
    else
    {
      if (layout.state == 2) {
        layout.homepageBtn.clearAnimation();
      } else {
        layout.startRotateAnimation(false);
      }
      layout.setClickableState(true);
    }
    super.onAnimationEnd(animator);
  }
}
