/*
 * Calls the moon-button presenter makes on its view: the two outline paths and the loading
 * progress.
 */
package com.baidu.dusecurity.module.trojan.uiutils.moonbtnview;

import android.graphics.Path;

import com.baidu.dusecurity.mvp.view.HasContext;

public interface MoonButtonContract extends HasContext {
    void setProgress(float progress);

    void setFirstPath(Path p);

    void setSecondPath(Path p);
}
