package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of the engine (virus library) sub-service (id 2).
 */
public interface IUpdateService extends IInterface {
    int checkUpdate(boolean manual) throws RemoteException;

    String getVersion() throws RemoteException;

    abstract class Stub extends Binder implements IUpdateService {
        private static final String DESCRIPTOR = "com.baidu.xsecurity.core.antivirus.IUpdateService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUpdateService asInterface(IBinder binder) {
            return binder == null ? null : (IUpdateService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
