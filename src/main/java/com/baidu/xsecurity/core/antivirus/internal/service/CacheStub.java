/*
 * Service-side IgnoreRiskService that answers risk count and list queries from ScanManager's risk
 * list. Both methods pass the result code and filter unchanged to RiskUtils and keep no state
 * beyond the application context.
 */
package com.baidu.xsecurity.core.antivirus.internal.service;

import android.content.Context;

import com.baidu.xsecurity.core.antivirus.IgnoreRiskService;
import com.baidu.xsecurity.core.antivirus.internal.ScanManager;
import com.baidu.xsecurity.core.antivirus.storage.RiskUtils;

import java.util.List;

public final class CacheStub extends IgnoreRiskService.IgnoreRiskServiceStub {
    private Context context;

    public CacheStub(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public final int getRiskCount(int resultCode, int filter) {
        return RiskUtils.countRisks(ScanManager.getInstance(this.context).risks, resultCode, filter);
    }

    @Override
    public final List getRisks(int resultCode, int filter) {
        return RiskUtils.filterRisks(ScanManager.getInstance(this.context).risks, resultCode, filter);
    }
}
