/*
 * Carries scan-session callbacks over Binder. A caller implements Stub and hands its binder to
 * another process, which wraps that binder with asInterface into a Proxy. Each Proxy method writes
 * the session id and arguments into a Parcel under a fixed transaction code. Stub.onTransact reads
 * them back in the same order and invokes the local implementation. Every call uses flags 0, so
 * the sending thread blocks until the callback returns, and any exception the callback reported is
 * rethrown on the sending side. Both sides must agree on the descriptor, the code numbering and
 * the field order of each call.
 */
package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callbacks of one scan session, called from the :antivirus process into the caller's.
 */
public interface AVScanListener extends IInterface {
    void onScanProgressUpdated(int sessionId, int progress) throws RemoteException;

    void onScanCancelled(int sessionId) throws RemoteException;

    void onScanCountChanged(int sessionId, int count) throws RemoteException;

    /**
     * path can arrive as null, because a null string written by the sender is read back as null.
     */
    void onVirusFound(int sessionId, String path) throws RemoteException;

    void onScanStarted(int sessionId) throws RemoteException;

    void onScanFinished(int sessionId) throws RemoteException;

    /**
     * risk arrives null whenever the sender passed null, because a presence flag is marshalled
     * ahead of the object.
     */
    void onRiskFound(int sessionId, Risk risk) throws RemoteException;

    void onScanError(int sessionId, String errorMessage) throws RemoteException;

    abstract class Stub extends Binder implements AVScanListener {
        /**
         * Interface token written first into every request and checked by enforceInterface; both
         * processes must use the identical string, or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.baidu.xsecurity.core.antivirus.AVScanListener";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, e.g. onScanFinished
         * is FIRST_CALL_TRANSACTION + 5; renumbering or inserting a code breaks any peer built
         * with the old numbering, so new calls have to be appended.
         */
        static final int TRANSACTION_onScanProgressUpdated = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onScanCancelled = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onScanCountChanged = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onVirusFound = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onScanStarted = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onScanFinished = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onRiskFound = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onScanError = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a Proxy that marshals each call across processes.
         */
        public static AVScanListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AVScanListener) {
                return (AVScanListener) iin;
            }
            // Reached when queryLocalInterface finds no local AVScanListener, so every call has to
            // be serialized through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without a token check; this is how a
                // peer learns which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onScanProgressUpdated: {
                    // Throws SecurityException if the request was not written with the same
                    // descriptor, so a parcel built for another interface is never decoded as scan
                    // data.
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    int progress = data.readInt();
                    onScanProgressUpdated(sessionId, progress);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onScanCancelled: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    onScanCancelled(sessionId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onScanCountChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    int count = data.readInt();
                    onScanCountChanged(sessionId, count);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVirusFound: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    String path = data.readString();
                    onVirusFound(sessionId, path);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onScanStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    onScanStarted(sessionId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onScanFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    onScanFinished(sessionId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRiskFound: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    // A leading int of 1 means a Risk follows and 0 means null, mirroring the flag
                    // Proxy.onRiskFound writes; reading the object without that flag would
                    // misalign every later read from the parcel.
                    Risk risk = data.readInt() != 0 ? (Risk) Risk.CREATOR.createFromParcel(data) : null;
                    onRiskFound(sessionId, risk);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onScanError: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    String errorMessage = data.readString();
                    onScanError(sessionId, errorMessage);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling instead of being decoded
            // here.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side view of a remote listener. Every method builds a request parcel and sends it
         * with flags 0, so the calling thread waits for the remote implementation to finish, then
         * checks the reply for an exception.
         */
        static class Proxy implements AVScanListener {
            /**
             * Binder of the remote listener; asBinder returns it, so the same remote object can be
             * passed on to other calls.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onScanProgressUpdated(int sessionId, int progress) throws RemoteException {
                // Parcels come from a shared pool and must be recycled exactly once; the finally
                // block returns both even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sessionId);
                    data.writeInt(progress);
                    remote.transact(TRANSACTION_onScanProgressUpdated, data, reply, 0);
                    // Rethrows here any exception the remote onScanProgressUpdated reported
                    // through the reply; otherwise the reply carries nothing more, because the
                    // callback returns void.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScanCancelled(int sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sessionId);
                    remote.transact(TRANSACTION_onScanCancelled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScanCountChanged(int sessionId, int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sessionId);
                    data.writeInt(count);
                    remote.transact(TRANSACTION_onScanCountChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVirusFound(int sessionId, String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sessionId);
                    // writeString accepts null and the receiver's readString then yields null, so
                    // a missing path reaches onVirusFound as null instead of failing.
                    data.writeString(path);
                    remote.transact(TRANSACTION_onVirusFound, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScanStarted(int sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sessionId);
                    remote.transact(TRANSACTION_onScanStarted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScanFinished(int sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sessionId);
                    remote.transact(TRANSACTION_onScanFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRiskFound(int sessionId, Risk risk) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sessionId);
                    // Writes 1 followed by the Risk's own fields, or just 0 for null, so the
                    // receiver knows whether to call Risk.CREATOR.
                    if (risk != null) {
                        data.writeInt(1);
                        risk.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onRiskFound, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScanError(int sessionId, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sessionId);
                    // A null errorMessage is sent as a null string and arrives as null.
                    data.writeString(errorMessage);
                    remote.transact(TRANSACTION_onScanError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
