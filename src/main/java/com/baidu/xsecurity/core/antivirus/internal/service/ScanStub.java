/*
 * Service-side IScanService that turns remote scan requests into calls on the ScanManager for the
 * application context. Scans are submitted with an optional file list, which startScan leaves
 * null. The id submitScan returns is what ScanClient uses as the key for its observers.
 */
package com.baidu.xsecurity.core.antivirus.internal.service;

import android.content.Context;

import com.baidu.xsecurity.core.antivirus.AVScanListener;
import com.baidu.xsecurity.core.antivirus.IScanService;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.RiskFilter;
import com.baidu.xsecurity.core.antivirus.internal.ScanManager;

import java.util.List;

public final class ScanStub extends IScanService.Stub {
    private Context context;

    public ScanStub(Context context) {
        this.context = context.getApplicationContext();
    }

    public final void registerListener(RiskFilter riskFilter) {
    }

    public final int startScan(int mode, AVScanListener listener) {
        // Makes the same submitScan call ScanClient triggers through scanFiles with a null list.
        return ScanManager.getInstance(this.context).submitScan(null, listener, mode);
    }

    @Override
    public final int scanFiles(List files, AVScanListener listener, int mode) {
        return ScanManager.getInstance(this.context).submitScan(files, listener, mode);
    }

    public final void setMode(int scanId) {
        // Cancels the ScanManager task with the given id.
        ScanManager.getInstance(this.context).cancelTask(scanId);
    }

    @Override
    public final boolean handleRiskOptions(Risk risk, boolean ignore, boolean notify) {
        return ScanManager.getInstance(this.context).setRiskIgnored(risk, ignore, notify);
    }

    @Override
    public final boolean handleRisk(Risk risk, boolean flag) {
        // Only the risk is passed on; the boolean argument plays no part.
        return ScanManager.getInstance(this.context).removeRisk(risk);
    }

    public final boolean isEnabled(int scanType) {
        return ScanManager.getInstance(this.context).isScanAllowed(scanType);
    }

    @Override
    public final boolean isReady() {
        // Ready means ScanManager has no running tasks; ScanClient.isReady relays this value while
        // connected.
        return ScanManager.getInstance(this.context).runningTasks.isEmpty();
    }
}
