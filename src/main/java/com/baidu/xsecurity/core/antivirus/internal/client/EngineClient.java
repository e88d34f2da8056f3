/*
 * Client-side proxy for virus-database updates and version queries, talking to the service behind
 * the binder fetched under id 2 and wrapped by EngineStub.asInterface. As in the other clients,
 * the first constructed instance is kept as the shared one for getInstance and copy. A
 * RemoteException yields 4 for an update request and null for a version query.
 */
package com.baidu.xsecurity.core.antivirus.internal.client;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.xsecurity.common.Copyable;
import com.baidu.xsecurity.core.antivirus.IUpdateService;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.client.ScanResultProvider;
import com.baidu.xsecurity.core.antivirus.internal.service.EngineStub;

public final class EngineClient implements ScanResultProvider {
    private Context context;
    private static EngineClient instance = null;

    @Override
    public final Copyable copy() {
        return instance;
    }

    public EngineClient(Context context) {
        synchronized (this) {
            if (instance == null) {
                this.context = context;
                instance = this;
            }
        }
    }

    public static EngineClient getInstance() {
        return instance;
    }

    @Override
    public final int updateVirusDb(boolean clear) {
        int result;
        try {
            // Returns the service's code unchanged: in EngineStub, 1 means updates are not
            // allowed, 2 the library check returned 1, 4 it returned -1, 3 any other check result,
            // and 5 another update is marked running.
            result = getRemoteService().checkUpdate(clear);
        } catch (RemoteException e) {
            e.printStackTrace();
            // The same value EngineStub returns when the library check gives -1, so callers see
            // both cases as 4.
            result = 4;
        }
        return result;
    }

    @Override
    public final String getDbVersion() {
        String version;
        try {
            version = getRemoteService().getVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            version = null;
        }
        return version;
    }

    private IUpdateService getRemoteService() {
        return EngineStub.asInterface(AntivirusManager.fetchBinder(this.context, 2));
    }
}
