/*
 * Gives every callback of AVScanListener.Stub an empty body, so a subclass overrides only the
 * events it needs. The status-change, count-change and virus-found callbacks are final, so no
 * subclass can handle them.
 */
package com.baidu.xsecurity.core.antivirus.internal;

import com.baidu.xsecurity.core.antivirus.AVScanListener;
import com.baidu.xsecurity.core.antivirus.Risk;

public abstract class ScanListenerAdapter extends AVScanListener.Stub {
    @Override
    public void onScanProgressUpdated(int sessionId, int progress) {
    }

    public final void onScanStatusChanged(int sessionId, int status) {
    }

    @Override
    public void onScanCancelled(int sessionId) {
    }

    @Override
    public final void onScanCountChanged(int sessionId, int count) {
    }

    @Override
    public final void onVirusFound(int sessionId, String path) {
    }

    @Override
    public void onScanStarted(int sessionId) {
    }

    @Override
    public void onScanFinished(int sessionId) {
    }

    @Override
    public void onRiskFound(int sessionId, Risk risk) {
    }

    @Override
    public void onScanError(int sessionId, String errorMessage) {
    }
}
