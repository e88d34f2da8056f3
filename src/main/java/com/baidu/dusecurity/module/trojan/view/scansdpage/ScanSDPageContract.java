/*
 * Lists the calls a presenter makes on the SD-card scan page: header and content text, progress
 * visibility, scanned risks, background changes, header show and hide animations, error display
 * and the scan-finished and cancel events; ScanSDPageView implements it.
 */
package com.baidu.dusecurity.module.trojan.view.scansdpage;

import com.baidu.dusecurity.module.trojan.ScanProgressListener;
import com.baidu.dusecurity.mvp.view.HasContext;
import com.baidu.xsecurity.core.antivirus.Risk;

public interface ScanSDPageContract extends HasContext {

    void setHeaderWordingView(String string);

    void setScanningContent(String string);

    void setScanningContextType(int status);

    void setProgressViewVisible(int status);

    void setEnumFileContent(String string);

    void addScannedRisk(Risk risk);

    void onScanFinishedDelayed();

    void onCancelClicked();

    void setScanError(int code);

    void setScanningPageBackground(int transID);

    void setScanningPageBackgroundWithAnimation(int transID);

    void playHeaderShowAnimation();

    void playHeaderHideAnimation(ScanProgressListener listener);

    void setBodyStaticViewVisible(int animatorID);


}
