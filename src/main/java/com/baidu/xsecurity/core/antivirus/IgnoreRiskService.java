/*
 * Defines a Binder contract with two calls that read risk counts and risk lists across processes,
 * plus its server-side stub and client-side proxy. asInterface gives a caller in the same process
 * the stub itself, so calls run directly. Any other caller gets a Proxy, which writes the
 * interface token and two ints into a Parcel, makes a blocking transact and reads the reply. The
 * stub's onTransact reads the same ints in the same order and dispatches to the abstract methods a
 * subclass implements.
 */
package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract of the risk cache sub-service (id 3).
 */
public interface IgnoreRiskService extends IInterface {
    int getRiskCount(int resultCode, int filter) throws RemoteException;

    List getRisks(int resultCode, int filter) throws RemoteException;

    abstract class IgnoreRiskServiceStub extends Binder implements IgnoreRiskService {
        /**
         * The proxy writes this token first and the stub's enforceInterface checks it, so both
         * ends must carry the identical string; INTERFACE_TRANSACTION also reports it.
         */
        private static final String DESCRIPTOR = "com.baidu.xsecurity.core.antivirus.IgnoreRiskService";
        /**
         * Transaction codes are positional and the proxy and stub must agree on them, so a new
         * call takes the next offset rather than renumbering these.
         */
        static final int TRANSACTION_getRiskCount = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getRisks = IBinder.FIRST_CALL_TRANSACTION + 1;

        public IgnoreRiskServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * queryLocalInterface returns the stub only when the binder lives in this process, which
         * skips marshalling; a null binder yields null instead of a Proxy.
         */
        public static IgnoreRiskService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IgnoreRiskService) {
                return (IgnoreRiskService) iin;
            }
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
                case TRANSACTION_getRiskCount: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy.getRiskCount writes them, resultCode
                    // then filter; swapping either side swaps the values silently.
                    int resultCode = data.readInt();
                    int filter = data.readInt();
                    int result = getRiskCount(resultCode, filter);
                    // The no-exception marker must come before the result, because the proxy's
                    // readException consumes it before reading the int.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getRisks: {
                    data.enforceInterface(DESCRIPTOR);
                    int resultCode = data.readInt();
                    int filter = data.readInt();
                    List result = getRisks(resultCode, filter);
                    reply.writeNoException();
                    reply.writeList(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IgnoreRiskService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getRiskCount(int resultCode, int filter) throws RemoteException {
                // Both parcels come from the pool and go back in the finally block, also when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    data.writeInt(filter);
                    // Flag 0 makes a blocking two-way call, so the caller's thread waits for the
                    // remote getRiskCount.
                    remote.transact(TRANSACTION_getRiskCount, data, reply, 0);
                    // Rethrows an exception the remote side wrote in place of writeNoException,
                    // before any result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List getRisks(int resultCode, int filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    data.writeInt(filter);
                    remote.transact(TRANSACTION_getRisks, data, reply, 0);
                    reply.readException();
                    // The proxy's class loader is passed so that Parcelable elements of types in
                    // this package can be rebuilt.
                    return reply.readArrayList(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
