package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of the antivirus service: hands out the sub-service binders by id
 * (0 listener, 1 scan, 2 engine, 3 cache). Local only: the service runs in the caller's process.
 */
public interface AntivirusManager extends IInterface {
    IBinder getService(int id) throws RemoteException;

    abstract class AntivirusManagerStub extends Binder implements AntivirusManager {
        private static final String DESCRIPTOR = "com.baidu.xsecurity.core.antivirus.AntivirusManager";

        public AntivirusManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AntivirusManager asInterface(IBinder binder) {
            return binder == null ? null : (AntivirusManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
