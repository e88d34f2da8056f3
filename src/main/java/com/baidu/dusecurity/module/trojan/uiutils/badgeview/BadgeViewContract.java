/*
 * Badge view calls: hide for good, or toggle the temporary visibility gate.
 */
package com.baidu.dusecurity.module.trojan.uiutils.badgeview;

import com.baidu.dusecurity.mvp.view.HasContext;

public interface BadgeViewContract extends HasContext {
    public void hide();

    public void setBadgeTemporaryVisible(boolean visible);
}
