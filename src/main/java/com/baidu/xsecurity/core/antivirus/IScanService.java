/*
 * Declares the calls a client makes into the scanning process: start a scan over a list with a
 * progress listener, act on a reported Risk, query readiness and set a mode. Proxy methods write
 * arguments into a Parcel under per-method transaction codes. Stub.onTransact reads them back in
 * the same order, calls the local implementation and writes the result. Risk objects travel as a
 * 1/0 presence flag followed by their own fields, and the listener travels as a binder, so the
 * service can report back through AVScanListener.
 */
package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract of the scan sub-service (id 1).
 */
public interface IScanService extends IInterface {
    /**
     * files is a raw List, so its elements must be types that Parcel.writeValue supports, or
     * writeList throws while marshalling.
     */
    int scanFiles(List files, AVScanListener listener, int mode) throws RemoteException;

    boolean handleRiskOptions(Risk risk, boolean ignore, boolean notify) throws RemoteException;

    boolean handleRisk(Risk risk, boolean flag) throws RemoteException;

    boolean isReady() throws RemoteException;

    void setMode(int scanId) throws RemoteException;

    abstract class Stub extends Binder implements IScanService {
        private static final String DESCRIPTOR = "com.baidu.xsecurity.core.antivirus.IScanService";
        /**
         * Codes come from declaration order; a new call must take a new offset at the end rather
         * than shift existing ones.
         */
        static final int TRANSACTION_scanFiles = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_handleRiskOptions = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_handleRisk = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setMode = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScanService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IScanService) {
                return (IScanService) iin;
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
                case TRANSACTION_scanFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    // readArrayList builds a new ArrayList and resolves any Parcelable elements
                    // with this class's loader; element order is kept from the sender's writeList.
                    List files = data.readArrayList(getClass().getClassLoader());
                    // AVScanListener.Stub.asInterface yields null for a null binder, the local
                    // object for an in-process caller, and a Proxy otherwise.
                    AVScanListener listener = AVScanListener.Stub.asInterface(data.readStrongBinder());
                    int mode = data.readInt();
                    int result = scanFiles(files, listener, mode);
                    reply.writeNoException();
                    // The int result is the only payload after the exception header, and it is
                    // what Proxy.scanFiles returns.
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_handleRiskOptions: {
                    data.enforceInterface(DESCRIPTOR);
                    // A Risk is present only if the leading int is nonzero; ignore and notify
                    // follow as 1/0 ints in that order, matching Proxy.handleRiskOptions.
                    Risk risk = data.readInt() != 0 ? (Risk) Risk.CREATOR.createFromParcel(data) : null;
                    boolean ignore = data.readInt() != 0;
                    boolean notify = data.readInt() != 0;
                    boolean result = handleRiskOptions(risk, ignore, notify);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_handleRisk: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same presence-flag layout as handleRiskOptions, but with one trailing flag.
                    Risk risk = data.readInt() != 0 ? (Risk) Risk.CREATOR.createFromParcel(data) : null;
                    boolean flag = data.readInt() != 0;
                    boolean result = handleRisk(risk, flag);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing is read after the token; the boolean result goes back as 1 or 0.
                    boolean result = isReady();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int is handed straight to setMode, and the reply carries only the
                    // exception header.
                    setMode(data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IScanService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int scanFiles(List files, AVScanListener listener, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeList writes the size, then each element; a null list is written as a
                    // null marker and comes back as null from readArrayList.
                    data.writeList(files);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // mode is written last, after the listener binder, matching the read order in
                    // onTransact.
                    data.writeInt(mode);
                    remote.transact(TRANSACTION_scanFiles, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean handleRiskOptions(Risk risk, boolean ignore, boolean notify) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null risk is sent as a lone 0, so the receiver skips Risk.CREATOR.
                    if (risk != null) {
                        data.writeInt(1);
                        risk.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // ignore goes before notify on the wire; swapping these two writes would swap
                    // the flags at the receiver.
                    data.writeInt(ignore ? 1 : 0);
                    data.writeInt(notify ? 1 : 0);
                    remote.transact(TRANSACTION_handleRiskOptions, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean handleRisk(Risk risk, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (risk != null) {
                        data.writeInt(1);
                        risk.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(flag ? 1 : 0);
                    remote.transact(TRANSACTION_handleRisk, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isReady, data, reply, 0);
                    reply.readException();
                    // True only when the remote returned a nonzero int.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMode(int scanId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(scanId);
                    remote.transact(TRANSACTION_setMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
