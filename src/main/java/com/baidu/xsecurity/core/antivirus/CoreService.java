package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of the listener sub-service (id 0).
 */
public interface CoreService extends IInterface {
    boolean registerRiskChangeListener(RiskChangeListener listener) throws RemoteException;

    boolean unregisterRiskChangeListener(RiskChangeListener listener) throws RemoteException;

    void setRiskFilter(RiskFilter filter) throws RemoteException;

    abstract class CoreServiceStub extends Binder implements CoreService {
        private static final String DESCRIPTOR = "com.baidu.xsecurity.core.antivirus.CoreService";

        public CoreServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CoreService asInterface(IBinder binder) {
            return binder == null ? null : (CoreService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
