package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract of the scan sub-service (id 1).
 */
public interface IScanService extends IInterface {
    void registerListener(RiskFilter filter) throws RemoteException;

    int startScan(int mode, AVScanListener listener) throws RemoteException;

    int scanFiles(List files, AVScanListener listener, int mode) throws RemoteException;

    void setMode(int id) throws RemoteException;

    boolean handleRiskOptions(Risk risk, boolean ignore, boolean notify) throws RemoteException;

    boolean handleRisk(Risk risk, boolean flag) throws RemoteException;

    boolean isEnabled(int mode) throws RemoteException;

    boolean isReady() throws RemoteException;

    abstract class Stub extends Binder implements IScanService {
        private static final String DESCRIPTOR = "com.baidu.xsecurity.core.antivirus.IScanService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScanService asInterface(IBinder binder) {
            return binder == null ? null : (IScanService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
