/*
 * Binder query that asks whether a package name is whitelisted. The side that owns the list
 * implements RiskFilterStub, and the other side calls it through asInterface. The name goes out as
 * a Parcel string and the boolean comes back as an int, so each query blocks until the answer
 * arrives.
 */
package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Tells the engine which installed packages are whitelisted (their risks are muted); called
 * from the :antivirus process into the app's.
 */
public interface RiskFilter extends IInterface {
    boolean isWhitelisted(String packageName) throws RemoteException;

    abstract class RiskFilterStub extends Binder implements RiskFilter {
        private static final String DESCRIPTOR = "com.baidu.xsecurity.core.antivirus.RiskFilter";
        /**
         * With a single call its code is the first user transaction; stub and proxy must agree on
         * it.
         */
        static final int TRANSACTION_isWhitelisted = IBinder.FIRST_CALL_TRANSACTION + 0;

        public RiskFilterStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RiskFilter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof RiskFilter) {
                return (RiskFilter) iin;
            }
            // When the binder belongs to another process, the Proxy marshals every query; callers
            // in the same process get the stub and call isWhitelisted directly.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isWhitelisted: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null name written by the proxy reads back as null, so an isWhitelisted
                    // implementation must accept null.
                    String packageName = data.readString();
                    boolean result = isWhitelisted(packageName);
                    reply.writeNoException();
                    // The boolean goes out as 1 or 0, and the proxy treats any non-zero int as
                    // true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements RiskFilter {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isWhitelisted(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Blocks the calling thread until the remote answer; a RemoteException from a
                    // dead process reaches the caller, and the parcels are still recycled.
                    remote.transact(TRANSACTION_isWhitelisted, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
