/*
 * Defines the reverse Binder channel through which the side holding an AidlChannel calls back into
 * a registered client, with onReport and onRequest. An instance is handed over in
 * AidlChannel.register, and AidlChannel.Stub wraps the incoming binder in this Proxy unless it is
 * local. The Proxy writes the descriptor token, a transaction code and the arguments, and
 * Stub.onTransact reads them back in the same order and calls the abstract methods. This Stub has
 * no asInterface, and its Proxy is package-visible so AidlChannel can build one directly.
 */
package com.baidu.bair.impl.svc.bpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlChannelCallback extends IInterface {
    public static abstract class Stub extends Binder implements AidlChannelCallback {
        private static final String DESCRIPTOR = "com.baidu.bair.impl.svc.bpc.IAidlChannelCallback";
        static final int TRANSACTION_onReport = 1;
        static final int TRANSACTION_onRequest = 2;

        static final class Proxy implements AidlChannelCallback {

            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onReport(int t, long deviceId, boolean isDebug, float lat, double lng, String phoneNum) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(t);
                    _data.writeLong(deviceId);
                    _data.writeInt(isDebug ? 1 : 0);
                    _data.writeFloat(lat);
                    _data.writeDouble(lng);
                    _data.writeString(phoneNum);
                    this.remote.transact(TRANSACTION_onReport, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onRequest(BpcRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends a non-zero flag followed by the request's fields, or 0 for null; the
                    // call blocks until the client returns, and only an exception can come back,
                    // no value.
                    if(request != null) {
                        _data.writeInt(TRANSACTION_onReport);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Attaching the descriptor makes a local callback match AidlChannel.Stub's
         * queryLocalInterface check, so that callback is called directly rather than through
         * Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Unpacks each code in the order the Proxy wrote it before calling the implementation;
         * INTERFACE_TRANSACTION returns true at once, while unknown codes defer to Binder.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            BpcRequest resReport;

            switch(code) {
            case TRANSACTION_onReport:
                data.enforceInterface(DESCRIPTOR);
                onReport(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
                reply.writeNoException();
                break;
            case TRANSACTION_onRequest:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    resReport = (BpcRequest)BpcRequest.CREATOR.createFromParcel(data);
                } else {
                    resReport = null;
                }
                onRequest(resReport);
                reply.writeNoException();
                break;
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
            }
            return true;
        }
    }
    /**
     * Implemented by the client-side Stub subclass and invoked from the other process through
     * Proxy.
     */
    void onReport(int t, long deviceId, boolean isDebug, float lat, double lng, String phoneNum) throws RemoteException;
    void onRequest(BpcRequest request) throws RemoteException;
}
