/*
 * Binder callback that delivers risk changes as Risk objects. A caller implements Stub and passes
 * its binder, and the other side wraps it with asInterface and calls onRiskChanged. The Risk
 * travels as a presence int followed by its parcelled fields, so null also crosses the process
 * boundary.
 */
package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hears every change of the engine's risk lists (called from the :antivirus process).
 */
public interface RiskChangeListener extends IInterface {
    void onRiskChanged(Risk risk) throws RemoteException;

    abstract class Stub extends Binder implements RiskChangeListener {
        /**
         * Stub and proxy must carry the identical string, because enforceInterface rejects a
         * transaction whose token differs.
         */
        private static final String DESCRIPTOR = "com.baidu.xsecurity.core.antivirus.RiskChangeListener";
        static final int TRANSACTION_onRiskChanged = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RiskChangeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof RiskChangeListener) {
                return (RiskChangeListener) iin;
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
                case TRANSACTION_onRiskChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 means the caller passed null; otherwise Risk.CREATOR rebuilds
                    // the object from the fields that follow, in the order writeToParcel wrote
                    // them.
                    Risk risk = data.readInt() != 0 ? (Risk) Risk.CREATOR.createFromParcel(data) : null;
                    // Calls from another process are dispatched on one of this process's Binder
                    // threads, so an implementation must not assume the main thread.
                    onRiskChanged(risk);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements RiskChangeListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onRiskChanged(Risk risk) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 flag lets the stub tell null apart from a Risk; writeToParcel and
                    // Risk.CREATOR must stay in step for the fields after it.
                    if (risk != null) {
                        data.writeInt(1);
                        risk.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 means a blocking call: the caller waits until the listener's
                    // onRiskChanged returns, and an exception the listener reports comes back
                    // through readException.
                    remote.transact(TRANSACTION_onRiskChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
