/*
 * Binder interface with a single call, handleCommand(command, data), between processes of the app.
 * Stub is the service side and turns incoming transaction 1 into a handleCommand call. Proxy is
 * the client side and packs the two strings into a parcel. asInterface picks the right object: the
 * Stub itself when the binder is in the same process, otherwise a Proxy around the remote binder.
 * The interface descriptor string must be the same on both sides, because writeInterfaceToken and
 * enforceInterface check it.
 */
package com.baidu.dusecurity.processseshost;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMainProcessService extends IInterface {

    abstract class Stub extends Binder implements IMainProcessService {

        private static final class Proxy implements IMainProcessService {
            private IBinder remote;

            Proxy(IBinder paramIBinder) {
                this.remote = paramIBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void handleCommand(String command, String data) throws RemoteException {
                // Both parcels come from the Parcel pool, and the finally block returns them even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token is checked by enforceInterface in onTransact; a mismatch fails the
                    // call there.
                    _data.writeInterfaceToken("com.baidu.dusecurity.processseshost.IMainProcessService");
                    _data.writeString(command);
                    _data.writeString(data);
                    // Flags 0 makes this a two-way call, so the caller blocks until the service's
                    // handleCommand returns.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the service side wrote into the reply; on success the
                    // service writes no exception.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // attachInterface registers this object under the descriptor, so queryLocalInterface
            // in the same process returns the Stub itself.
            attachInterface(this, "com.baidu.dusecurity.processseshost.IMainProcessService");
        }

        public static IMainProcessService asInterface(IBinder binder) {
            IMainProcessService service;
            if (binder == null) {
                service = null;
            } else {
                // A non-null local interface means the binder lives in this process, and calls
                // then go straight to the object without parceling.
                IInterface localIInterface = binder.queryLocalInterface("com.baidu.dusecurity.processseshost.IMainProcessService");
                if (localIInterface != null && localIInterface instanceof IMainProcessService) {
                    service = (IMainProcessService) localIInterface;
                } else {
                    service = new Proxy(binder);
                }
            }
            return service;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays true for the two codes handled here; any other code is passed to Binder, which
            // decides whether it is handled.
            boolean handled = true;
            switch (code) {
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                // INTERFACE_TRANSACTION answers descriptor queries.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.baidu.dusecurity.processseshost.IMainProcessService");
                    break;
                case 1:
                    // enforceInterface reads the token written by the Proxy, so it must come
                    // before the two string reads.
                    data.enforceInterface("com.baidu.dusecurity.processseshost.IMainProcessService");
                    // The strings are read in the order the Proxy wrote them, command first and
                    // data second.
                    handleCommand(data.readString(), data.readString());
                    reply.writeNoException();
            }
            return handled;
        }
    }

    void handleCommand(String command, String data) throws RemoteException;
}
