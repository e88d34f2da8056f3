/*
 * View side of the sliding menu: opening, locking and closing the drawer, and receiving the
 * clicked menu views.
 */
package com.baidu.dusecurity.module.trojan.view.slidingmenupage;

import android.view.View;

import com.baidu.dusecurity.mvp.view.HasContext;

public interface SlidingMenuContract extends HasContext {
    void setMenuOpen(boolean open);

    void setDrawerLocked(boolean locked);

    void setClickItemView(View view);

    void setMenuExtendImgBtnClickView(View view);

    void setMenuExtendItemClickView(View view);
}
