/*
 * Defines a two-method binder interface and its hand-written marshalling: Stub receives
 * transactions on the service side and Proxy sends them from the client. asInterface returns the
 * local object when the binder lives in the same process and a Proxy otherwise, so callers use one
 * type either way. Both sides must agree on the descriptor string and on the transaction codes, 1
 * for reportEvent and 2 for getBinder.
 */
package com.baidu.bair.impl.svc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBairService extends IInterface {

    public void reportEvent(int brand, long path, boolean isCancel, float ratio
            , double fee, String crs) throws RemoteException;

    public IBinder getBinder() throws RemoteException;
    
    public static abstract class Stub extends Binder implements IBairService {
        public Stub() {
            // Registering the descriptor makes queryLocalInterface return this object to callers
            // in the same process.
            this.attachInterface(this, "com.baidu.bair.impl.svc.IBairService");
        }
        
        public static IBairService asInterface(IBinder iBinder) {
            IBairService obj;
            if (iBinder == null) {
                obj = null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.baidu.bair.impl.svc.IBairService");
                // A null or foreign local interface means the binder belongs to another process,
                // so calls are marshalled through Proxy.
                if (iInterface != null && iInterface instanceof IBairService) {
                    obj = (IBairService) iInterface;
                } else {
                    obj = new Proxy(iBinder);
                }
            }
            return obj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Arguments are read in the exact order Proxy writes them; the boolean
                    // travels as an int, nonzero meaning true.
                    data.enforceInterface("com.baidu.bair.impl.svc.IBairService");
                    this.reportEvent(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                {
                    // The reply carries the no-exception marker first and then the binder, the
                    // same order Proxy reads them back in.
                    data.enforceInterface("com.baidu.bair.impl.svc.IBairService");
                    IBinder binder = this.getBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                }
                // Answers the framework's descriptor query; this case does no interface token
                // check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.baidu.bair.impl.svc.IBairService");
                    return true;
                }
                default: {
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        
        private static final class Proxy implements IBairService {
            
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void reportEvent(int intValue, long longValue, boolean flag, float floatValue, double doubleValue, String stringValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.baidu.bair.impl.svc.IBairService");
                    data.writeInt(intValue);
                    data.writeLong(longValue);
                    // Booleans travel as 1 or 0 because Stub reads an int and tests it against
                    // zero.
                    data.writeInt(!flag ? 0: 1);
                    data.writeFloat(floatValue);
                    data.writeDouble(doubleValue);
                    data.writeString(stringValue);
                    // Flags 0 makes this a blocking call, and readException then rethrows any
                    // exception the service side wrote into the reply.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels come from a pool, so both are returned in finally even when the
                    // transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final IBinder getBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder result;
                try {
                    data.writeInterfaceToken("com.baidu.bair.impl.svc.IBairService");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
