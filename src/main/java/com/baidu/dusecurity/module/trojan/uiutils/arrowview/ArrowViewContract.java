/*
 * Presenter-facing arrow view calls: set drawing progress or play an animator resource.
 */
package com.baidu.dusecurity.module.trojan.uiutils.arrowview;

import com.baidu.dusecurity.mvp.view.HasContext;

public interface ArrowViewContract extends HasContext {

    public void setViewProgress(float progress);

    public void playAnimation(int res);
}
