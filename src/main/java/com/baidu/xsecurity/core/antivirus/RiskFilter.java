package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Tells the engine which installed packages are whitelisted (their risks are muted).
 */
public interface RiskFilter extends IInterface {
    boolean isWhitelisted(String packageName) throws RemoteException;

    abstract class RiskFilterStub extends Binder implements RiskFilter {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
