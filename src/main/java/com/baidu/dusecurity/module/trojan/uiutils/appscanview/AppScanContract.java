/*
 * Lists what a scan-progress view offers its presenter: animations that report their end through
 * an AppScanListener, setters for the type, content and risk-count text, and a switch for whether
 * the type line takes clicks. It extends HasContext so the presenter can reach resources.
 */
package com.baidu.dusecurity.module.trojan.uiutils.appscanview;

import android.text.SpannableString;

import com.baidu.dusecurity.mvp.view.HasContext;

public interface AppScanContract extends HasContext {

    void flyIn(AppScanPresenter.AppScanListener listener);

    void flyOut(AppScanPresenter.AppScanListener listener);

    void showWording(AppScanPresenter.AppScanListener listener);

    void hideWording(AppScanPresenter.AppScanListener listener);

    void playAnimation(int animatorId, AppScanPresenter.AppScanListener listener);

    void setScanningAppStateStaticText(SpannableString str);

    void setScanAppType(String content);

    void setScanAppType(SpannableString content);

    void setScanAppContent(String content);

    void setScanAppRiskCount(String riskCount);

    void setContentClickable(boolean clickable);
}
