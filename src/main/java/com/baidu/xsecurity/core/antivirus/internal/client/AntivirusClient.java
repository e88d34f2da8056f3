/*
 * Client-side proxy that reads risk data from the remote service, reached through the binder
 * AntivirusManager fetches under id 3 and wrapped by CacheStub.asInterface. The first constructed
 * instance becomes the shared one returned by getInstance and copy, and both return null until
 * some instance has been constructed. Remote failures are caught and turned into fallback values:
 * 0 for the count and null for the list.
 */
package com.baidu.xsecurity.core.antivirus.internal.client;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.xsecurity.common.Copyable;
import com.baidu.xsecurity.core.antivirus.IgnoreRiskService;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.client.RiskRepository;
import com.baidu.xsecurity.core.antivirus.internal.service.CacheStub;

import java.util.List;

public final class AntivirusClient implements RiskRepository {
    private Context context;
    /**
     * Set only by the first constructor call; later constructions leave it, and their own context,
     * unchanged.
     */
    private static AntivirusClient instance = null;

    @Override
    public final Copyable copy() {
        return instance;
    }

    public AntivirusClient(Context context) {
        synchronized (this) {
            if (instance == null) {
                this.context = context;
                instance = this;
            }
        }
    }

    public static AntivirusClient getInstance() {
        return instance;
    }

    @Override
    public final int getIgnoredCount() {
        int count;
        try {
            // Asks for the count with result code 3 and filter 4; on the service side CacheStub
            // passes both to RiskUtils.countRisks over ScanManager's risk list.
            count = getRemoteService().getRiskCount(3, 4);
        } catch (RemoteException e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    @Override
    public final List getRisks(int resultCode) {
        List list;
        try {
            list = getRemoteService().getRisks(resultCode, 4);
        } catch (RemoteException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    private IgnoreRiskService getRemoteService() {
        // The binder is fetched again on every call rather than kept in a field.
        return CacheStub.asInterface(AntivirusManager.fetchBinder(this.context, 3));
    }
}
