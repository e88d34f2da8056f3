/*
 * Service-side CoreService that forwards listener registration and the risk filter to the
 * ScanManager for the application context. It keeps no state of its own, and registration results
 * come straight from ScanManager.
 */
package com.baidu.xsecurity.core.antivirus.internal.service;

import android.content.Context;

import com.baidu.xsecurity.core.antivirus.CoreService;
import com.baidu.xsecurity.core.antivirus.RiskChangeListener;
import com.baidu.xsecurity.core.antivirus.RiskFilter;
import com.baidu.xsecurity.core.antivirus.internal.ScanManager;

public final class ListenerStub extends CoreService.CoreServiceStub {
    private Context context;

    public ListenerStub(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public final boolean registerRiskChangeListener(RiskChangeListener riskChangeListener) {
        // Returns whatever ScanManager.registerListener reports, so ScanManager decides how
        // duplicate or failed registrations are handled.
        return ScanManager.getInstance(this.context).registerListener(riskChangeListener);
    }

    @Override
    public final boolean unregisterRiskChangeListener(RiskChangeListener riskChangeListener) {
        return ScanManager.getInstance(this.context).unregisterListener(riskChangeListener);
    }

    @Override
    public final void setRiskFilter(RiskFilter riskFilter) {
        // Stores the filter in ScanManager's field named remoteService, replacing any earlier
        // value; null is stored as given.
        ScanManager.getInstance(this.context).remoteService = riskFilter;
    }
}
