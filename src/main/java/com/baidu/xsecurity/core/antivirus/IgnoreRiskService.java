package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract of the risk cache sub-service (id 3).
 */
public interface IgnoreRiskService extends IInterface {
    int getRiskCount(int resultCode, int filter) throws RemoteException;

    List getRisks(int resultCode, int filter) throws RemoteException;

    abstract class IgnoreRiskServiceStub extends Binder implements IgnoreRiskService {
        private static final String DESCRIPTOR = "com.baidu.xsecurity.core.antivirus.IgnoreRiskService";

        public IgnoreRiskServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IgnoreRiskService asInterface(IBinder binder) {
            return binder == null ? null : (IgnoreRiskService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
