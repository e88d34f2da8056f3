/*
 * Contract the finish page view fulfils for its presenter. It covers scan-outcome callbacks that
 * receive the presenter as a TrojanTag, edits to the risk list, refresh and navigation, and
 * queries for the risk count and page status.
 */
package com.baidu.dusecurity.module.trojan.view.finishpage;

import com.baidu.dusecurity.module.trojan.ScanProgressListener;
import com.baidu.dusecurity.module.trojan.TrojanTag;
import com.baidu.dusecurity.mvp.view.HasContext;
import com.baidu.xsecurity.core.antivirus.Risk;

public interface FinishPageCallback extends HasContext {

    void setState(Object extra);

    void onScanAppFinishHasRisk(TrojanTag riskResultItem);

    void onScanAppFinishNoRisk(TrojanTag riskResultItem);

    void onSdFinishHasRisk(TrojanTag riskResultItem);

    void onSdFinishNoRisk(TrojanTag riskResultItem);

    void onSdCancelFinishNoRisk(TrojanTag riskResultItem);

    void onCancelSdFinishHasRisk(TrojanTag riskResultItem);

    void showScanFinished();

    int getRiskCount();

    void addStateListener(TrojanTag riskResultItem);

    void refreshView();

    void reloadContent();

    void navigateToPage(ScanProgressListener progressListener);

    /**
     * FinishPagePresenter.handleCurrentPageStatus branches on this value: 1 or 3 hand navigation
     * back to the view, while 2, 4 or 5 go to the homepage.
     */
    int getCurrentPageStatus();

    void showRisk(Risk app);

    void resetView();

    void updateRiskView(Object extra);

    void removeRisk(Risk risk);

    void hideRisk(Object extra);
}
