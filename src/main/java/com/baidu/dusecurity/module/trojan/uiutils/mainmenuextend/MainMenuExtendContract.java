/*
 * Marker contract for the menu extension view; adds nothing beyond HasContext.
 */
package com.baidu.dusecurity.module.trojan.uiutils.mainmenuextend;

import com.baidu.dusecurity.mvp.view.HasContext;

public interface MainMenuExtendContract extends HasContext{
}
