package com.baidu.xsecurity.core.antivirus.internal.service;

import android.content.Context;

import com.baidu.xsecurity.core.antivirus.AVScanListener;
import com.baidu.xsecurity.core.antivirus.IScanService;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.RiskFilter;
import com.baidu.xsecurity.core.antivirus.internal.ScanManager;

import java.util.List;

/**
 * Binder side of IScanService, delegating to the shared ScanManager.
 */
public final class ScanStub extends IScanService.Stub {
    private Context context;

    public ScanStub(Context context) {
        this.context = context.getApplicationContext();
    }

    public final void registerListener(RiskFilter riskFilter) {
    }

    public final int startScan(int i, AVScanListener aVScanListener) {
        // Null selects the manager's default file set; scanFiles passes an explicit list.
        return ScanManager.getInstance(this.context).submitScan(null, aVScanListener, i);
    }

    @Override
    public final int scanFiles(List list, AVScanListener aVScanListener, int i) {
        return ScanManager.getInstance(this.context).submitScan(list, aVScanListener, i);
    }

    public final void setMode(int i) {
        // Despite its name this cancels the task with that id.
        ScanManager.getInstance(this.context).cancelTask(i);
    }

    @Override
    public final boolean handleRiskOptions(Risk risk, boolean z, boolean z2) {
        return ScanManager.getInstance(this.context).setRiskIgnored(risk, z, z2);
    }

    @Override
    public final boolean handleRisk(Risk risk, boolean z) {
        // The boolean flag is ignored.
        return ScanManager.getInstance(this.context).removeRisk(risk);
    }

    public final boolean isEnabled(int i) {
        return ScanManager.getInstance(this.context).isScanAllowed(i);
    }

    @Override
    public final boolean isReady() {
        // Ready means no scan task is active.
        return ScanManager.getInstance(this.context).runningTasks.isEmpty();
    }
}
