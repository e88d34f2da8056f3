package com.baidu.dusecurity.module.trojan.uiutils.headerview;

import com.baidu.dusecurity.mvp.view.HasContext;

/**
 * Header view calls: run an animator resource on the title, and set the title text.
 */
public interface HeaderViewContract extends HasContext {
    void playAnimation(int animatorId);

    void setViewText(String str);
}
